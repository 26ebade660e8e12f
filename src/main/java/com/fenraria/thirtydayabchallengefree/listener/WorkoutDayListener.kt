/*
 * Told by CAWorkoutDay which day of a plan the user opened, before the rewarded ad is shown.
 * The body is empty so that implementers may call super.
 */
package com.fenraria.thirtydayabchallengefree.listener

interface WorkoutDayListener {
    fun getWorkoutVideoResponse(workoutname: String, workoutlevel: String, dayNo: Int) {
    }
}
