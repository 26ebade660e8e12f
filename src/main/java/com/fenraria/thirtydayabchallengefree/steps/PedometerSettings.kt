/*
 * The step counter's own settings: the step-counter sensor's reading when StepService last
 * stored today's steps (-1 before the first reading).
 */
package com.fenraria.thirtydayabchallengefree.steps

import android.content.SharedPreferences

class PedometerSettings(private val settings: SharedPreferences) {
    var lastCounter: Long
        get() = settings.getLong("lastCounter", -1L)
        set(value) = settings.edit().putLong("lastCounter", value).apply()
}
