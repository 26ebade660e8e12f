/*
 * Attaches Slidr swipe-back dismissal to the given activity, locked at once when lock is true.
 */
package com.fenraria.thirtydayabchallengefree.utility

import android.app.Activity

import com.r0adkll.slidr.Slidr

class SwipeBackGesture(activity: Activity, lock: Boolean) {
    val activity: Activity

    init {
        this.activity = activity
        if (lock) {
            Slidr.attach(this.activity).lock()
        } else {
            Slidr.attach(this.activity)
        }
    }
}
