/*
 * Each run adds one to the activity's seconds and reformats the time, both on the UI thread.
 */
package com.fenraria.thirtydayabchallengefree

import java.util.TimerTask

class SecondsTimerTask(private val activity: StartDayWorkoutsActivity) : TimerTask() {
    override fun run() {
        activity.runOnUiThread {
            activity.seconds++
            activity.timeFormatted()
        }
    }

}
