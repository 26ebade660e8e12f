/*
 * Receives today's step count from StepService; a screen that shows live steps registers itself
 * with MainActivity.setListener.
 */
package com.fenraria.thirtydayabchallengefree.steps

interface UpdateStepsListener {
    fun onStepsChanged(todaySteps: Int)
}
