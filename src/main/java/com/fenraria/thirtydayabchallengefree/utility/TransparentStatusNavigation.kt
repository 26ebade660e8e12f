/*
 * Makes an Activity's system bars transparent and lets its content draw behind them, using a
 * different method on each API level. On KitKat it sets translucent window flags; on Lollipop and
 * later it clears those flags and paints the bars transparent. Transperant does this for both bars
 * and returns the status bar height in pixels, so callers can pad content that now sits under it.
 * setBottomNavTransparent does the same for the navigation bar only, and getstatusBarHeight
 * measures the bar without touching the window. All flag changes go through setWindowFlag.
 */
package com.fenraria.thirtydayabchallengefree.utility

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * Function: TransparentStatusNavigation for set transparent bar
 * Parameter: act
 */
class TransparentStatusNavigation(val act:Activity) {

    fun Transperant(): Int {
        // KitKat has no API for bar colors, so on API 19–20 the see-through look comes only from
        // the translucent flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                true
            )
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This assignment replaces any UI flags set earlier. The two LAYOUT flags extend
            // content under both bars, and LAYOUT_STABLE keeps the insets steady when the bars
            // show or hide.
            act.window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A bar color is used only when the matching translucent flag is off, so both flags
            // are cleared before the colors are set.
            setWindowFlag(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                false
            )
            act.window.statusBarColor = Color.TRANSPARENT
            act.window.navigationBarColor = Color.TRANSPARENT
        }
        // getIdentifier returns 0 when the platform has no such dimen, which sends control to the
        // fallback.
        var resourceId: Int =
            act.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            act.resources.getDimensionPixelSize(resourceId)
        } else {
            // The fallback scales 24 dp (on M and later) or 25 dp by density and rounds up. For
            // example, 24 at density 2.75 gives 66 px, and 25 at 1.5 gives 37.5, rounded to 38 px.
            var height = 25

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                height = 24
            } else {
                height = 25
            }
            height = Math.ceil(height * act.resources.getDisplayMetrics().density.toDouble()).toInt()
            height
        }
    }

    fun setBottomNavTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                true
            )
        }
        // lay content out behind the navigation bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Leaving out LAYOUT_FULLSCREEN keeps content below the status bar.
            act.window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, false)
            act.window.navigationBarColor = Color.TRANSPARENT
        }


    }

    /**
     * Uses the same lookup and dp fallback as the end of Transperant, so both return the same
     * height on a given device.
     */
    fun  getstatusBarHeight():Int {
        var resourceId: Int =
            act.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            act.resources.getDimensionPixelSize(resourceId)
        } else {
            var height = 25

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                height = 24
            } else {
                height = 25
            }
            height = Math.ceil(height * act.resources.getDisplayMetrics().density.toDouble()).toInt()
            height
        }
    }

    /**
     * true ORs the bits in; false ANDs with their inverse, so only those bits are cleared. For
     * example, flags 0b1100 with bits 0b0100 turned off gives 0b1000.
     */
    fun setWindowFlag(bits: Int, on: Boolean) {
        val win = act.window
        val winParams = win.attributes
        if (on) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        // Writing the params back through the attributes setter is what makes the window apply the
        // new flags.
        win.attributes = winParams
    }

}
