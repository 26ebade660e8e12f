/*
 * Drives the step-goal screen and the step-counting service under Robolectric, then checks what
 * ends up in Prefs, in the walk table and in the listener registered on MainActivity. The goal
 * test moves a real IndicatorSeekBar by dispatching touch events, so the bar must be laid out with
 * a non-zero width first. The counter test adds a fake TYPE_STEP_COUNTER sensor before starting
 * StepService and feeds it cumulative readings. The last test leaves the sensor out and checks
 * that the service stops.
 */
package com.fenraria.thirtydayabchallengefree

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.steps.StepService
import com.fenraria.thirtydayabchallengefree.steps.UpdateStepsListener
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.warkiz.widget.IndicatorSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Steps: the goal screen (I12) and the step counter (I13). */
@RunWith(RobolectricTestRunner::class)
class StepsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val pref = Prefs(app)
    /**
     * The walk row is inserted and read back under this day string, so both calls use the same
     * key.
     */
    private val today = SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(Date())

    /** Drags the seek bar's thumb to [fraction] of its track, as a finger would. */
    private fun IndicatorSeekBar.drag(fraction: Float) {
        // The touch x is placed on a track inset by 12dp on each side. For example, a 1000px-wide
        // bar at density 1 puts fraction 0.5 at 12 + 0.5 × 976 = 500px.
        val pad = 12 * resources.displayMetrics.density
        val x = pad + fraction * (width - 2 * pad)
        val t = SystemClock.uptimeMillis()
        // A DOWN and an UP at the same point and time form a tap, and the test expects the thumb
        // to land at that point.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, height / 2f, 0))
    }

    @Test
    fun i12_stepsGoalSavedAsPicked() {
        pref.stepsCount = "6000"
        var a = Robolectric.buildActivity(StepsSelectionActivity::class.java).setup().get()
        val txt = a.findViewById<TextView>(R.id.txt_steps)
        assertEquals("progress: 6000", txt.text.toString())
        // saved unchanged when nothing is picked
        a.findViewById<TextView>(R.id.txt_StepGoal).performClick()
        assertEquals("6000", pref.stepsCount)
        val bar = a.findViewById<IndicatorSeekBar>(R.id.step_progress)
        assertTrue(bar.width > 0)
        // 0.6121 of the 0..20000 range is about 12242, which snaps down to 12000.
        bar.drag(0.6121f)
        // The picked goal only reaches Prefs when the goal label is clicked.
        a.findViewById<TextView>(R.id.txt_StepGoal).performClick()
        // 0..20000 snapped to steps of 500
        assertEquals("12000", pref.stepsCount)
        // A fresh activity must read the saved 12000 back into the bar.
        a = Robolectric.buildActivity(StepsSelectionActivity::class.java).setup().get()
        assertEquals(12000, a.findViewById<IndicatorSeekBar>(R.id.step_progress).progress)
        a.findViewById<android.view.View>(R.id.imbtnClose).performClick()
        // Closing the screen hands RESULT_OK back to the caller and finishes the activity.
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
    }

    @Test
    fun i13_stepSensorCountsTodaysStepsIntoWalkRowAndListener() {
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)
        // Without this sensor the service stops itself, as the last test shows.
        shadowOf(sensors).addSensor(counter)
        pref.stepsCount = "8000"
        val seen = mutableListOf<Int>()
        MainActivity.setListener(object : UpdateStepsListener {
            override fun onStepsChanged(todaySteps: Int) { seen += todaySteps }
        })
        val db = DatabaseHelper(app)
        // Today's row already holds 100 steps against an 8000 goal, and the sensor readings are
        // added on top of the 100.
        db.insertOrUpdateWalk(today, "100", "8000")
        Robolectric.buildService(StepService::class.java).create().startCommand(0, 1)
        val send = { steps: Float -> shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter).setValues(floatArrayOf(steps)).build()) }
        send(5000f) // first reading: the sensor's count since boot is no step of today
        send(5040f)
        send(5100f)
        send(30f) // after a reboot the sensor counts from 0
        // Trace of the readings: 5000 sets the baseline and reports the stored 100. Then 5040 adds
        // 40 (140) and 5100 adds 60 (200). Finally 30 is below the baseline, so it counts as 30
        // new steps (230).
        assertEquals(listOf(100, 140, 200, 230), seen)
        val row = db.getAllWalkDataDateWise(today)!!
        // totalSteps keeps the goal of 8000 rather than a running sum.
        assertEquals(listOf("230", "8000"), listOf(row.todaySteps, row.totalSteps))
    }

    @Test
    fun i13_serviceStopsWithoutStepSensor() {
        // No step counter sensor is registered in this test.
        val service = Robolectric.buildService(StepService::class.java).create().startCommand(0, 1).get()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
