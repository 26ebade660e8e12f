/*
 * Detects horizontal flings on a view through a GestureDetector and calls onSwipeRight or
 * onSwipeLeft, which subclasses override as needed.
 */
package com.fenraria.thirtydayabchallengefree.utility

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/** Turns horizontal flings on a view into onSwipeRight()/onSwipeLeft() calls. */
open class OnSwipeTouchListener(context: Context) : View.OnTouchListener {

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Claiming the down event is needed, or GestureDetector drops the rest of the gesture and
        // never reports a fling.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (e1 == null) return false
            val diffX = e2.x - e1.x
            val diffY = e2.y - e1.y
            // A fling counts only if mostly horizontal, at least 100 px long and at least 100 px/s
            // fast; e.g. dx 150, dy 40, vx 300 is a right swipe.
            if (Math.abs(diffX) <= Math.abs(diffY) || Math.abs(diffX) < SWIPE_DISTANCE ||
                Math.abs(velocityX) < SWIPE_VELOCITY
            ) return false
            if (diffX > 0) onSwipeRight() else onSwipeLeft()
            return true
        }
    })

    override fun onTouch(v: View?, event: MotionEvent): Boolean = gestureDetector.onTouchEvent(event)

    open fun onSwipeRight() {}

    open fun onSwipeLeft() {}

    private companion object {
        const val SWIPE_DISTANCE = 100
        const val SWIPE_VELOCITY = 100
    }
}
