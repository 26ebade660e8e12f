/*
 * Holds one hashtag's text as a single mutable string, empty until set.
 */
package com.fenraria.thirtydayabchallengefree.model.community

class HashTag {
    var hashtag_data: String = ""
}
