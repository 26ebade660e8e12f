/*
 * Builds a rounded-rectangle outline for a view, with the bottom edge pushed past the view's
 * height by the radius so the bottom rounded corners fall outside it.
 */
package com.fenraria.thirtydayabchallengefree.Fragment

import android.graphics.Outline
import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider

import androidx.annotation.RequiresApi

class CurveOutlineProvider(private val curveRadius: Float) : ViewOutlineProvider() {
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun getOutline(view: View?, outline: Outline?) {
        if (outline != null) {
            outline.setRoundRect(0, 0, view!!.width, (view.height + curveRadius).toInt(), curveRadius)
        }
    }
}
