/*
 * Labels chart axis values with short weekday names, counting each value as whole days back from
 * today, truncated.
 */
package com.fenraria.thirtydayabchallengefree

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import org.joda.time.LocalDate

object ReminderDateFormatter : IAxisValueFormatter {
    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        return LocalDate.now().minusDays(value.toInt()).toString("EEE")
    }
}
