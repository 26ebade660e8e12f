/*
 * Checks ReminderDetailActivity's water and steps history, which reads rows stored in
 * DatabaseHelper under dd-MMM-yyyy US-locale date keys. Each test inserts rows relative to today
 * or to the screen's displayed week start, opens the screen, and checks the summary labels, seek
 * bars, bar entries and colours, and the week moved by the previous and next buttons. Some tests
 * change the JVM default locale, so it is put back after each test. The last test checks
 * SwipeBackGesture and TransparentStatusNavigation on bare activities.
 */
package com.fenraria.thirtydayabchallengefree

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.model.WaterDetail
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.SwipeBackGesture
import com.fenraria.thirtydayabchallengefree.utility.TransparentStatusNavigation
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarDataSet
import com.r0adkll.slidr.widget.SliderPanel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Water and steps history (H12-H14) and the screen helpers (H15). */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = DatabaseHelper(app)
    /**
     * The US locale keeps month names in the form the database stores, whatever default locale a
     * test sets.
     */
    private val df = SimpleDateFormat("dd-MMM-yyyy", Locale.US)
    /**
     * Captured when the test instance is built, before any test changes the default locale.
     */
    private val locale = Locale.getDefault()

    /**
     * The default locale is JVM-wide, so a UK or JAPAN setting would otherwise carry into later
     * tests.
     */
    @After
    fun restoreLocale() = Locale.setDefault(locale)

    /**
     * Clones so the caller's Calendar is not moved. For example, day(-7, monday) is the Monday one
     * week earlier, formatted with the US pattern.
     */
    private fun day(offset: Int, from: Calendar = Calendar.getInstance()): String =
        df.format((from.clone() as Calendar).apply { add(Calendar.DATE, offset) }.time)

    private fun water(date: String, ml: Int) = db.insertWater(WaterDetail().apply {
        waterDate = date; everyDayWater = ml.toString(); waterQuntity = "250"; dailyWaterGoal = "8"; waterMonth = ""
    }, db.checkWaterInserted(date) != null, app)

    private fun open() = Robolectric.buildActivity(ReminderDetailActivity::class.java).setup().get()
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Each chart holds one data set, and its colours list lines up with the entries.
     */
    private fun set(chart: BarChart) = chart.data.getDataSetByIndex(0) as BarDataSet

    @Test
    fun h12_waterWeekMondayToSundayWithTodaysProgress() {
        Locale.setDefault(Locale.UK) // weeks start on Monday, so today is in the week shown
        val monday = Calendar.getInstance().apply { set(Calendar.DAY_OF_WEEK, Calendar.MONDAY) }
        // Finds today's offset from Monday. For example, a Wednesday gives 2.
        val todayIndex = (0..6).first { day(it, monday) == day(0) }
        // The met and short days are the next two weekdays, wrapped inside the same
        // Monday-to-Sunday week. For example, todayIndex 5 gives met 6 and short 0.
        val met = (todayIndex + 1) % 7
        val short = (todayIndex + 2) % 7
        water(day(0), 1000)
        water(day(met, monday), 2000)
        water(day(short, monday), 500)

        val a = open()
        assertEquals(day(0, monday), a.startPreviousWeekDate)
        assertEquals(day(6, monday), a.endPreviousWeekDate)
        // Today's 1000 ml against a 2.0 litre goal gives 1.0 of 2.0, which is 50%, and the seek
        // bar shows 50.
        assertEquals("1.0 / 2.0 LITER", text(a, R.id.txt_watercount))
        assertEquals("50.0% achieve", text(a, R.id.txt_detail_per))
        assertEquals(50, a.findViewById<SeekBar>(R.id.seekbar_water).progress)
        val bars = set(a.findViewById(R.id.chart))
        assertEquals(7, bars.entryCount)
        assertEquals(2000f, bars.getEntryForIndex(met).y)
        val blue = ContextCompat.getColor(a, R.color.blue)
        // Today's bar is blue even though it is under the goal. The met day is blue because it
        // reaches 2000, and the 500 ml day uses the plain bar colour.
        assertEquals(blue, bars.colors[todayIndex])
        assertEquals(blue, bars.colors[met])
        assertEquals(ContextCompat.getColor(a, R.color.chart_bar_color), bars.colors[short])

        a.findViewById<View>(R.id.img_preWeek).performClick()
        // The previous and next buttons move both week bounds by seven days.
        assertEquals(day(-7, monday), a.startPreviousWeekDate)
        assertEquals(day(-1, monday), a.endPreviousWeekDate)
        a.findViewById<View>(R.id.img_nextWeek).performClick()
        assertEquals(day(0, monday), a.startPreviousWeekDate)
        assertEquals(day(6, monday), a.endPreviousWeekDate)
    }

    @Test
    fun todaysWaterInFluidOunces() {
        Prefs(app).water_Unit = "fl oz"
        water(day(0), 1000)
        val a = open()
        // Fluid ounces are about ml / 29.57, so 1000 ml gives 33.8 and the 2000 ml goal gives
        // 67.6. The percentage does not depend on the unit.
        assertEquals("33.8 / 67.6 Fl oz", text(a, R.id.txt_watercount))
        assertEquals("50.0% achieve", text(a, R.id.txt_detail_per))
    }

    @Test
    fun h13_stepsWeekBarsAndSummary() {
        Locale.setDefault(Locale.JAPAN) // short month names unlike the stored US ones
        val a = open()
        // The displayed week start is parsed with the US pattern, so the walk rows are keyed to
        // the screen's own week and not to a date computed here.
        val start = df.parse(a.startPreviousWeekDate)!!
        val from = Calendar.getInstance().apply { time = start }
        db.insertOrUpdateWalk(day(-7, from), "6000", "8000")
        db.insertOrUpdateWalk(day(-6, from), "9000", "8000")
        db.insertOrUpdateWalk(day(-14, from), "9000", "8000")

        a.findViewById<View>(R.id.txt_steps).performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.lin_steps).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.lin_Water).visibility)
        // Switching to steps moves the start back seven days, to the week holding the 6000- and
        // 9000-step rows.
        assertEquals(day(-7, from), a.startPreviousWeekDate)
        val chart = a.findViewById<BarChart>(R.id.chart_steps)
        val bars = set(chart)
        // Only days with a stored row become bars. The 6000-of-8000 day is dark grey and the
        // 9000-of-8000 day is blue.
        assertEquals(2, bars.entryCount)
        val blue = ContextCompat.getColor(a, R.color.blue)
        assertEquals(listOf(ContextCompat.getColor(a, R.color.darkGrey), blue), bars.colors)
        // The x label is one of the US short weekday names, even with a Japanese default locale.
        assertTrue(chart.xAxis.getFormattedLabel(bars.getEntryForIndex(0).x) in DateFormatSymbols(Locale.US).shortWeekdays)
        assertEquals("AVERAGE 15000.0 STEPS", text(a, R.id.txt_stepscount))
        // 15000 steps against two goals of 8000 is 15000/16000 = 93.75%, shown as 93.8, and the
        // seek bar rounds it to 94.
        assertEquals("93.8% achieve", text(a, R.id.txt_detail_per_steps))
        assertEquals(94, a.findViewById<SeekBar>(R.id.seekbar_steps).progress)

        a.findViewById<View>(R.id.img_preWeek_stpes).performClick()
        // One week further back holds only the 9000-step row, which meets its goal, so there is a
        // single blue bar.
        assertEquals(listOf(blue), set(chart).colors)
        a.findViewById<View>(R.id.img_preWeek_stpes).performClick()
        // A week with no rows shows the zero texts and resets the seek bar.
        assertEquals("0 Steps", text(a, R.id.txt_stepscount))
        assertEquals("0% complete", text(a, R.id.txt_detail_per_steps))
        assertEquals(0, a.findViewById<SeekBar>(R.id.seekbar_steps).progress)
    }

    @Test
    fun h14_editGoalOpensGoalScreenAndRefreshesOnResult() {
        water(day(0), 500)
        val a = open()
        assertEquals("0.5 / 2.0 LITER", text(a, R.id.txt_watercount))
        a.findViewById<View>(R.id.txt_editGoal).performClick()
        val request = shadowOf(a).nextStartedActivityForResult
        // Request code 101 goes to the water goal screen. Any RESULT_OK for it re-reads today's
        // row, even with null data.
        assertEquals(101, request.requestCode)
        assertEquals(WaterSelectionActivity::class.java.name, request.intent.component!!.className)
        water(day(0), 1500)
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals("1.5 / 2.0 LITER", text(a, R.id.txt_watercount))

        a.findViewById<View>(R.id.txt_steps).performClick()
        a.findViewById<View>(R.id.txt_editGoal).performClick()
        // On the steps tab the same edit button opens the steps goal screen instead.
        assertEquals(StepsSelectionActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun h15_swipeBackAndTransparentNavigation() {
        val locked = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        SwipeBackGesture(locked, true)
        // SwipeBackGesture wraps the content in a SliderPanel, which becomes the decor view's
        // first child. Its lock state is read by reflection from the field isLocked.
        val panel = (locked.window.decorView as ViewGroup).getChildAt(0)
        assertTrue(panel is SliderPanel)
        assertEquals(true, ReflectionHelpers.getField<Boolean>(panel, "isLocked"))
        val free = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        SwipeBackGesture(free, false)
        assertEquals(false, ReflectionHelpers.getField<Boolean>((free.window.decorView as ViewGroup).getChildAt(0), "isLocked"))

        val bars = TransparentStatusNavigation(free)
        bars.setBottomNavTransparent()
        assertEquals(Color.TRANSPARENT, free.window.navigationBarColor)
        // In Kotlin the infix and binds tighter than !=, so this tests that the hide-navigation
        // layout flag is set.
        assertTrue(free.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION != 0)
        // The translucent navigation window flag must be cleared, with transparency coming from
        // the bar colour instead.
        assertEquals(0, free.window.attributes.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        assertTrue(bars.getstatusBarHeight() > 0)
    }
}
