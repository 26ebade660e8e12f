/*
 * A progress photo: the cropped image's content URI text and the date it was taken.
 */
package com.fenraria.thirtydayabchallengefree.model

class ImageUpload(var imageData: String, var date: String)
