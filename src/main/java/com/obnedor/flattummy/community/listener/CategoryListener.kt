/*
 * Callback interface for handing over a list of Category.
 */
package com.obnedor.flattummy.community.listener

import com.fenraria.thirtydayabchallengefree.model.community.Category

import java.util.ArrayList

interface CategoryListener {
    /**
     * The empty default body means implementers need not override it.
     */
    fun getCategoryResponse(arrayCategory: ArrayList<Category>) {

    }
}
