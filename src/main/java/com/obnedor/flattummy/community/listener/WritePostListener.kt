/*
 * Callback interface for handing over a list of WritePost.
 */
package com.obnedor.flattummy.community.listener

import com.fenraria.thirtydayabchallengefree.model.community.WritePost

import java.util.ArrayList

interface WritePostListener {
    /**
     * The empty default body makes overriding optional, so unhandled responses are ignored.
     */
    fun getWritePostResponse(arrayWritePost: ArrayList<WritePost>) {

    }
}
