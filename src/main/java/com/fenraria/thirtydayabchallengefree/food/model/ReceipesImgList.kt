/*
 * Keeps one process-wide, mutable list of image strings in a companion object.
 */
package com.fenraria.thirtydayabchallengefree.food.model

class ReceipesImgList {
    companion object {

        var arrReceipesImg: ArrayList<String> = ArrayList()
    }
}
