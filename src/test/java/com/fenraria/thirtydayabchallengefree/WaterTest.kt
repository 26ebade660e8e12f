/*
 * Tests the water feature end to end: the reminder settings and their repeating alarm, the goal
 * screen and its pickers, logging glasses, and the reminder notification. Each test signs a fresh
 * user into the Firebase fakes, so saved goals can be read back from the SignUp and Water maps of
 * the UserData document. The alarm and notification managers are checked through their shadows.
 * Dialog helpers set NumberPicker values directly and press tv_done. Every click idles the main
 * looper, so posted work has run before the asserts.
 */
package com.fenraria.thirtydayabchallengefree

import android.app.Activity
import android.app.AlarmManager
import android.app.Dialog
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.NumberPicker
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.model.WaterDetail
import com.fenraria.thirtydayabchallengefree.receiver.WaterAlarmReceiver
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Water: reminder settings and alarm (I1-I4), goal screen (I5-I8, I10), logging a glass (I9), the reminder (I11). */
@RunWith(RobolectricTestRunner::class)
class WaterTest {
    private val app = RuntimeEnvironment.getApplication()
    private val pref = Prefs(app)
    /**
     * A getter, so each use takes the shadow of the current AlarmManager; the same holds for the
     * NotificationManager below.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notes get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * The Water map is keyed by this day string, and the record's WaterDate must equal it.
     */
    private val today = SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(Date())
    private lateinit var uid: String

    @Before
    fun signIn() {
        FirebaseAuth.reset()
        FirebaseFirestore.reset()
        // A fresh account is created for each test, and its uid selects the UserData document read
        // by userDoc().
        uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword("w@example.com", "secret123").result!!.user.uid
        pref.setAutostartcheck(false)
    }

    /**
     * Runs everything queued on the main looper, so posted work settles before an assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun <T : Activity> start(c: Class<T>) = Robolectric.buildActivity(c).setup().get()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun dialog() = ShadowDialog.getLatestDialog()
    /**
     * Sets the wheel value directly; done() then saves whatever the pickers hold.
     */
    private fun Dialog.pick(id: Int, value: Int) { findViewById<NumberPicker>(id).value = value }
    /**
     * Returns the current values of the two-wheel picker, whole part first. For example, 6.8 fl oz
     * opens as [6, 8].
     */
    private fun Dialog.shown() = listOf(R.id.np_string1, R.id.np_string2).map { findViewById<NumberPicker>(it).value }
    private fun Dialog.done() = findViewById<View>(R.id.tv_done).performClick().also { idle() }
    private fun userDoc() = FirebaseFirestore.getInstance().collection("UserData").document(uid).get().result!!
    /**
     * Reads one profile-level setting from the SignUp map, such as WATER_UNIT, DailyWaterGoal or
     * WaterQuantity.
     */
    private fun signUp(key: String) = (userDoc().get("SignUp") as Map<*, *>)[key]
    /**
     * Returns today's entry of the Water map. The cast fails when no record for today exists.
     */
    private fun waterRecord() = (userDoc().get("Water") as Map<*, *>)[today] as Map<*, *>
    /**
     * single() fails unless exactly one alarm is scheduled, so scheduling again must not leave a
     * second alarm. The helper also checks the target receiver and request code 0.
     */
    private fun waterAlarm() = alarms.scheduledAlarms.single().also {
        assertEquals(WaterAlarmReceiver::class.java.name, shadowOf(it.operation).savedIntent.component!!.className)
        assertEquals(0, shadowOf(it.operation).requestCode)
    }
    /**
     * Hours are unpadded and minutes padded, as in 6:05 or 22:30, which is the form the time prefs
     * hold.
     */
    private fun hm(c: Calendar) = String.format(Locale.US, "%d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE))
    /**
     * Returns the clock time the given number of hours from now; negative values go back in time.
     */
    private fun fromNow(hours: Int) = hm(Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, hours) })

    @Test
    fun i1_settingsShowStoredReminderAndOffRemovesAlarm() {
        pref.setWaternotification(1); pref.setWaterhour(12); pref.setWaterminute(0); pref.setHour(8)
        // setEndTime holds the wake-up time and setStartTime the bedtime, as the text views below
        // show.
        pref.setEndTime("7:05"); pref.setStartTime("22:30")
        var a = start(WaterNotificationActivity1::class.java)
        assertTrue(a.findViewById<ToggleButton>(R.id.tgbtn_notification_water).isChecked)
        // the interval is padded by its own hour, not the workout reminder's
        assertEquals(listOf("12:00", "7:05", "22:30"), listOf(a.text(R.id.tv_time_interval), a.text(R.id.tv_time_wakeup), a.text(R.id.tv_timeGo_bed)))
        pref.setWaterhour(2); pref.setWaterminute(30)
        // Hours below 10 are zero-padded, so 2 and 30 read "02:30".
        assertEquals("02:30", start(WaterNotificationActivity1::class.java).text(R.id.tv_time_interval))

        // Confirming the interval schedules the alarm, so the next steps can show it being
        // removed.
        a.click(R.id.relTimeInterval); dialog().done()
        waterAlarm()
        pref.setWaternotification(0)
        // Opening the screen with the reminder saved as off cancels the alarm.
        a = start(WaterNotificationActivity1::class.java)
        assertFalse(a.findViewById<ToggleButton>(R.id.tgbtn_notification_water).isChecked)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun i2_toggleOffAndOn() {
        pref.setWaternotification(1); pref.setWaterhour(3); pref.setWaterminute(30)
        val a = start(WaterNotificationActivity1::class.java)
        a.click(R.id.relTimeInterval); dialog().done()
        // Toggling off cancels the alarm, and the interval text falls back to 01:00 instead of the
        // saved 3:30.
        a.click(R.id.tgbtn_notification_water)
        assertEquals(0, pref.waternotification)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertEquals("01:00", a.text(R.id.tv_time_interval))
        a.click(R.id.tgbtn_notification_water)
        assertEquals(1, pref.waternotification)
        // Toggling back on schedules the one-hour default: 60 × 60 × 1000 = 3,600,000 ms.
        assertEquals(3_600_000L, waterAlarm().interval)
    }

    @Test
    fun i3_wakeUpAndBedtimePicked() {
        pref.setWaternotification(1)
        val a = start(WaterNotificationActivity1::class.java)
        for ((id, h, m) in listOf(Triple(R.id.relTimeWakeUpNoti, 6, 5), Triple(R.id.relTimeGobedNoti, 22, 30))) {
            a.click(id)
            // Each row opens a TimePickerDialog, and its positive button saves the time.
            val d = dialog() as TimePickerDialog
            d.updateTime(h, m)
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        }
        // Minutes stay padded while hours do not.
        assertEquals("6:05", pref.getEndTime())
        assertEquals("22:30", pref.getStartTime())
        assertEquals("6:05", a.text(R.id.tv_time_wakeup))
    }

    @Test
    fun i4_intervalPickedSchedulesRepeatingAlarmFromNow() {
        val a = start(WaterNotificationActivity1::class.java)
        a.click(R.id.relTimeInterval)
        val d = dialog()
        assertEquals(app.getString(R.string.time), d.findViewById<TextView>(R.id.tv_flavor).text.toString())
        // no interval of 0 hours 0 minutes
        d.pick(R.id.np_string1, 0); d.pick(R.id.np_string2, 0); d.done()
        // A zero interval saves nothing and schedules nothing.
        assertTrue(alarms.scheduledAlarms.isEmpty())
        // The minutes wheel works by position: position 3 reads as 30, so 2 and 3 mean 2 h 30 min.
        d.pick(R.id.np_string1, 2); d.pick(R.id.np_string2, 3)
        // The click is bracketed in time so the first trigger can be checked to be now, not one
        // interval later.
        val before = System.currentTimeMillis()
        d.done()
        assertEquals(listOf(2, 30, 1), listOf(pref.getWaterhour(), pref.getWaterminute(), pref.waternotification))
        assertEquals("02:30", a.text(R.id.tv_time_interval))
        val alarm = waterAlarm()
        // 2 h 30 min is 150 minutes, or 9,000,000 ms between repeats.
        assertEquals(150 * 60_000L, alarm.interval)
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertTrue(alarm.triggerAtTime in before..System.currentTimeMillis())
    }

    @Test
    fun i5_goalScreenShowsGoalAndReturnsOk() {
        pref.water_Unit = "Liter"; pref.amountOfGlass = "250"; pref.numberOfGlass = "8"
        val a = start(WaterSelectionActivity::class.java)
        // In liter mode the amount gets " ml" appended and the count gets " glass".
        assertEquals(listOf("Liter", "250 ml", "8 glass"), listOf(a.text(R.id.txt_water_Unit), a.text(R.id.txt_glassAmount), a.text(R.id.txt_number_glass)))
        a.click(R.id.rel_Notification_water)
        // The notification row opens the reminder settings screen.
        assertEquals(WaterNotificationActivity1::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.click(R.id.imbtnClose)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
    }

    @Test
    fun i6_unitChangedShowsFlOzAndSyncs() {
        pref.amountOfGlass = "250"
        val a = start(WaterSelectionActivity::class.java)
        a.click(R.id.rel_water_unit)
        // Unit wheel position 1 is fl oz and position 0 is Liter.
        dialog().apply { pick(R.id.np_string, 1); done() }
        assertEquals("fl oz", pref.water_Unit)
        // The stored 250 ml is converted for display: 250 × 0.033814 ≈ 8.45, shown as 8.5.
        assertEquals("8.5 fl oz", a.text(R.id.txt_glassAmount))
        // The unit change is written to Firestore at once, without a save tap.
        assertEquals("fl oz", signUp("WATER_UNIT"))
        a.click(R.id.rel_water_unit)
        dialog().apply { pick(R.id.np_string, 0); done() }
        // Back in Liter the same 250 ml reads unchanged, so the pref was not rewritten in fl oz.
        assertEquals("250 ml", a.text(R.id.txt_glassAmount))
        assertEquals("Liter", signUp("WATER_UNIT"))
    }

    @Test
    fun i7_i8_glassSizeAndCountSavedToPrefsAndFirestore() {
        pref.water_Unit = "Liter"
        // The existing row for today carries a drunk amount and glass count that the Firestore
        // record must keep.
        DatabaseHelper(app).insertWater(WaterDetail().apply { waterDate = today; everyDayWater = "400"; alreadyDrinkGlass = "1" }, false, app)
        val a = start(WaterSelectionActivity::class.java)
        a.click(R.id.relAmountGlass)
        // Glass-size wheel position 4 gives 1000 ml, and count position 10 below gives 10 glasses.
        dialog().apply { pick(R.id.np_string, 4); done() }
        assertEquals("1000 ml", a.text(R.id.txt_glassAmount))
        a.click(R.id.relNumberGlass)
        dialog().apply { pick(R.id.np_string, 10); done() }
        assertEquals("10 glass", a.text(R.id.txt_number_glass))
        // Only this tap saves both picks to Prefs and Firestore and closes the screen.
        a.click(R.id.lin_waterGoal)
        assertEquals(listOf("1000", "10"), listOf(pref.amountOfGlass, pref.numberOfGlass))
        // The record uses the key WaterQuntity while SignUp uses WaterQuantity, so each assert
        // must use its own spelling.
        assertEquals(mapOf("EveryDayWater" to "400", "alreadyDrinkGlass" to "1", "DailyWaterGoal" to "10", "WaterQuntity" to "1000",
            "WaterDate" to today, "WaterMonth" to SimpleDateFormat("MMM-yyyy", Locale.US).format(Date())), waterRecord())
        assertEquals(listOf("10", "1000"), listOf(signUp("DailyWaterGoal"), signUp("WaterQuantity")))
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
    }

    @Test
    fun i7_flOzGlassIsStoredInMl() {
        pref.water_Unit = "fl oz"; pref.amountOfGlass = "200"
        val a = start(WaterSelectionActivity::class.java)
        // 200 × 0.033814 ≈ 6.76, shown as 6.8.
        assertEquals("6.8 fl oz", a.text(R.id.txt_glassAmount))
        a.click(R.id.relAmountGlass)
        // the picker opens on the amount shown, in fl oz
        dialog().apply { assertEquals(listOf(6, 8), shown()); pick(R.id.np_string1, 10); pick(R.id.np_string2, 5); done() }
        // Wheels 10 and 5 read as 10.5 fl oz.
        assertEquals("10.5 fl oz", a.text(R.id.txt_glassAmount))
        // reopened after a fractional pick
        a.click(R.id.relAmountGlass)
        dialog().apply { assertEquals(listOf(10, 5), shown()); pick(R.id.np_string1, 8); pick(R.id.np_string2, 0); done() }
        a.click(R.id.lin_waterGoal)
        // The amount is stored in ml: 8 / 0.033814 ≈ 236.59.
        assertEquals(8 / 0.033814, pref.amountOfGlass.toDouble(), 1e-6)
        assertEquals(pref.amountOfGlass, waterRecord()["WaterQuntity"])
        // No row for today exists, so the record starts at 0 drunk.
        assertEquals("0", waterRecord()["EveryDayWater"])
    }

    @Test
    fun i9_logGlassUpToTheGoal() {
        pref.amountOfGlass = "500"; pref.numberOfGlass = "4"
        val db = DatabaseHelper(app)
        // 1000 ml is already drunk against a goal of 4 × 500 = 2000 ml. This shows in liters as
        // 1.0 / 2.0 and as 50 on the bar.
        db.insertWater(WaterDetail().apply { waterDate = today; everyDayWater = "1000" }, false, app)
        val a = start(UpdateWaterActivity::class.java)
        assertEquals("1.0 / 2.0", a.text(R.id.txt_watercount))
        assertEquals(50, a.findViewById<SeekBar>(R.id.seekbar_water).progress)
        // One glass adds 500 ml to the row and syncs the record.
        a.click(R.id.txt_Water)
        assertEquals("1.5 / 2.0", a.text(R.id.txt_watercount))
        assertEquals("1500", db.checkWaterInserted(today)!!.everyDayWater)
        assertEquals(listOf("1500", "4", "500"), listOf("EveryDayWater", "DailyWaterGoal", "WaterQuntity").map { waterRecord()[it] })
        a.click(R.id.txt_Water)
        // The first of these two clicks reaches 2000 ml exactly.
        a.click(R.id.txt_Water)
        // the goal is reached: a further glass is neither shown nor stored
        assertEquals("2.0 / 2.0", a.text(R.id.txt_watercount))
        assertEquals(100, a.findViewById<SeekBar>(R.id.seekbar_water).progress)
        assertEquals("2000", db.checkWaterInserted(today)!!.everyDayWater)
        // Tapping the total opens the reminder detail screen.
        a.click(R.id.txt_watercount)
        assertEquals(ReminderDetailActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun i9_firstGlassOfTheDayInsertsRow() {
        pref.amountOfGlass = "250"; pref.numberOfGlass = "8"
        val a = start(UpdateWaterActivity::class.java)
        // With no row for today, the first glass inserts one using the glass size and count from
        // Prefs.
        a.click(R.id.txt_Water)
        // 250 ml is drunk against a goal of 8 × 250 = 2000 ml.
        assertEquals("0.25 / 2.0", a.text(R.id.txt_watercount))
        val row = DatabaseHelper(app).checkWaterInserted(today)!!
        assertEquals(listOf("250", "8", "250"), listOf(row.everyDayWater, row.dailyWaterGoal, row.waterQuntity))
    }

    @Test
    fun i11_reminderPostedOnlyWhileAwakeAndOn() {
        // A wake-up an hour ago and a bedtime in an hour put now inside the window.
        pref.setWaternotification(1); pref.setEndTime(fromNow(-1)); pref.setStartTime(fromNow(1))
        // An empty intent is enough for the receiver.
        WaterAlarmReceiver().onReceive(app, Intent())
        val n = notes.allNotifications.single()
        assertEquals(app.getString(R.string.water_reminder), shadowOf(n).contentTitle)
        assertEquals(UpdateWaterActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
        // Clears the first notification, so the empty check below covers only the next two calls.
        app.getSystemService(NotificationManager::class.java).cancelAll()
        // Now lies before wake-up, so nothing is posted.
        pref.setEndTime(fromNow(1)); pref.setStartTime(fromNow(2))
        WaterAlarmReceiver().onReceive(app, Intent())
        // Now is inside the window but the reminder is off, so nothing is posted either.
        pref.setEndTime(fromNow(-1)); pref.setStartTime(fromNow(1)); pref.setWaternotification(0)
        WaterAlarmReceiver().onReceive(app, Intent())
        assertTrue(notes.allNotifications.isEmpty())
    }

    @Test
    fun reminderWindowFromWakeUpToBedtime() {
        // now is in minutes after midnight, and wake and bed are H:MM strings with or without a
        // leading zero.
        val awake = { now: Int, wake: String, bed: String -> WaterAlarmReceiver.isAwake(now, wake, bed) }
        // The wake-up minute counts as awake (420 for "7:00"), while the bedtime minute does not
        // (1380 for "23:00").
        assertTrue(awake(7 * 60, "7:00", "23:00"))
        assertTrue(awake(22 * 60 + 59, "07:00", "23:00"))
        assertFalse(awake(23 * 60, "7:00", "23:00"))
        // 6:59 is minute 419, which is before 7:05 at minute 425.
        assertFalse(awake(6 * 60 + 59, "7:05", "23:00"))
        // a bedtime after midnight
        assertTrue(awake(60, "9:00", "1:30"))
        assertFalse(awake(2 * 60, "9:00", "1:30"))
    }
}
