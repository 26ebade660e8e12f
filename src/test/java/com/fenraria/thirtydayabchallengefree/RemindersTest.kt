/*
 * Robolectric tests for the reminder screens and their alarms. The tests drive
 * NotificationActivity1 and the older NotificationActivity through their toggles and time pickers,
 * then read ShadowAlarmManager's scheduled alarms to check the receiver each alarm targets, its
 * type, its interval and its trigger time. Other tests schedule alarms through WrappedAlarmManager
 * by tag and fire them, then check the notification that gets posted. The screens read their state
 * from the same Prefs the tests write, so each test sets its prefs before opening a screen.
 */
package com.fenraria.thirtydayabchallengefree

import android.app.AlarmManager
import android.app.Dialog
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import android.widget.TimePicker
import android.widget.ToggleButton
import com.fenraria.thirtydayabchallengefree.receiver.WaterAlarmReceiver
import com.fenraria.thirtydayabchallengefree.receiver.WrappedAlarmManager
import com.fenraria.thirtydayabchallengefree.steps.StepService
import com.fenraria.thirtydayabchallengefree.utility.NotiTimeRcvr
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.TipsNotiTimeRcvr
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowBuild
import java.util.Calendar

/** Reminders and their alarms (H5-H11). */
@RunWith(RobolectricTestRunner::class)
class RemindersTest {
    /**
     * The application context that the screens, Prefs and the system services all share in these
     * tests.
     */
    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so every read wraps the current AlarmManager shadow; scheduledAlarms
     * reflects the alarms set at the moment of the read.
     */
    private val alarms: ShadowAlarmManager get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notes get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * Built on the same application context the activities use, so values written here are what a
     * screen reads when it is created, and values a screen saves can be read back here.
     */
    private val pref = Prefs(app)

    /**
     * Takes the component class name from the Intent saved inside the alarm's PendingIntent; the
     * !! fails the test if that Intent names no component.
     */
    private fun target(alarm: ShadowAlarmManager.ScheduledAlarm) = shadowOf(alarm.operation).savedIntent.component!!.className

    /**
     * Sets the autostart flag to false before building the screen, so the autostart prompt from
     * h5_autostartPromptOnceOnListedMakers does not open on top of it.
     */
    private fun openScreen(): NotificationActivity1 {
        pref.setAutostartcheck(false)
        return Robolectric.buildActivity(NotificationActivity1::class.java).setup().get()
    }

    /**
     * Clicking the label must open a TimePickerDialog, or the cast fails. The dialog's OK button
     * then fires its time listener, and idling the main looper runs any work that listener posted
     * before the test asserts.
     */
    private fun pick(a: NotificationActivity1, viewId: Int, hour: Int, minute: Int) {
        a.findViewById<TextView>(viewId).performClick()
        val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
        dialog.updateTime(hour, minute)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Gives today's hour:minute at zero seconds if that is still ahead, otherwise the same time
     * tomorrow. At 19:00, asking for 18:30 gives tomorrow at 18:30. Because the check is <=, a
     * time exactly equal to now also moves to tomorrow.
     */
    private fun expectedNext(hour: Int, minute: Int): Long {
        val c = Calendar.getInstance()
        val now = c.timeInMillis
        c.set(Calendar.HOUR_OF_DAY, hour); c.set(Calendar.MINUTE, minute); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0)
        if (c.timeInMillis <= now) c.add(Calendar.DATE, 1)
        return c.timeInMillis
    }

    @Test
    fun h5_screenShowsSavedRemindersAndRemovesDisabledAlarms() {
        // The workout reminder is stored as an enabled flag plus hour and minute, and the tips
        // reminder as a 1/0 flag plus its own hour and minute.
        pref.setNotificationEnable(true); pref.setHour(7); pref.setMinute(5)
        pref.setTipnotification(1); pref.setTiphour(21); pref.setTipminute(30)
        var a = openScreen()
        assertTrue(a.findViewById<ToggleButton>(R.id.tgbtn_notification).isChecked)
        // The hour is shown without padding and the minute with two digits, so 7 and 5 display as
        // "7:05".
        assertEquals("7:05", a.findViewById<TextView>(R.id.tv_time).text.toString())
        assertTrue(a.findViewById<ToggleButton>(R.id.tgbtn_tipsnotification_tips).isChecked)
        assertEquals("21:30", a.findViewById<TextView>(R.id.tv_time_tips).text.toString())

        // a reminder switched off earlier loses its alarm when the screen opens
        val wam = WrappedAlarmManager(app)
        // The tags "Notify" and "tipNotify" pick the workout alarm and the tips alarm; h9 and h10
        // fire the same two tags.
        wam.scheduleRepeatingAlarm(app, "Notify"); wam.scheduleRepeatingAlarm(app, "tipNotify")
        assertEquals(2, alarms.scheduledAlarms.size)
        pref.setNotificationEnable(false); pref.setTipnotification(0)
        a = openScreen()
        assertFalse(a.findViewById<ToggleButton>(R.id.tgbtn_notification).isChecked)
        // Reopening with both flags off must cancel both alarms set above, so opening the screen
        // does more than display the prefs.
        assertEquals(0, alarms.scheduledAlarms.size)
    }

    @Test
    fun h5_autostartPromptOnceOnListedMakers() {
        // Uses buildActivity directly rather than openScreen, so the autostart flag keeps its
        // default and the prompt appears for this maker.
        ShadowBuild.setManufacturer("xiaomi")
        val a = Robolectric.buildActivity(NotificationActivity1::class.java).setup().get()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            shadowOf(a).nextStartedActivity.component)
        // After the prompt is accepted the flag is false, and that is what keeps the prompt from
        // showing again.
        assertFalse(pref.getAutostartcheck())
    }

    @Test
    fun h6_h7_togglesAndTimesScheduleDailyAlarms() {
        val a = openScreen()
        a.findViewById<ToggleButton>(R.id.tgbtn_notification).performClick()
        assertTrue(pref.isNotificationEnable())
        pick(a, R.id.tv_time, 18, 30)
        assertEquals("18:30", a.findViewById<TextView>(R.id.tv_time).text.toString())
        assertEquals(18, pref.getHour()); assertEquals(30, pref.getMinute()); assertEquals(1, pref.getNotification())
        // single() fails on zero alarms and on two or more, so this check also shows that setting
        // a time replaces the alarm instead of adding a second one.
        var alarm = alarms.scheduledAlarms.single()
        assertEquals(NotiTimeRcvr::class.java.name, target(alarm))
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        // The alarm repeats once a day and wakes the device, starting from the next 18:30 as
        // worked out by expectedNext.
        assertEquals(expectedNext(18, 30), alarm.triggerAtTime)

        // switching the workout reminder off removes its alarm, and its label opens no picker
        a.findViewById<ToggleButton>(R.id.tgbtn_notification).performClick()
        assertFalse(pref.isNotificationEnable())
        assertTrue(alarms.scheduledAlarms.isEmpty())
        // performClick returns false when no click listener ran, which shows the label is inert
        // while the reminder is off.
        assertFalse(a.findViewById<TextView>(R.id.lbl_time).performClick())
        a.findViewById<ToggleButton>(R.id.tgbtn_notification).performClick()
        // Turning the toggle back on does not set an alarm by itself; only a picked time schedules
        // one.
        assertTrue(alarms.scheduledAlarms.isEmpty())

        val tips = a.findViewById<ToggleButton>(R.id.tgbtn_tipsnotification_tips)
        tips.performClick()
        pick(a, R.id.tv_time_tips, 6, 0)
        assertEquals("6:00", a.findViewById<TextView>(R.id.tv_time_tips).text.toString())
        assertEquals(1, pref.getTipnotification())
        // The workout flag stays 0 here, which shows the tips path writes only its own flag.
        assertEquals(0, pref.getNotification())
        alarm = alarms.scheduledAlarms.single()
        assertEquals(TipsNotiTimeRcvr::class.java.name, target(alarm))
        assertEquals(expectedNext(6, 0), alarm.triggerAtTime)
        // the tips toggle records the tips reminder, not the workout one, and removes its alarm
        tips.performClick()
        assertEquals(0, pref.getTipnotification())
        assertEquals(0, pref.getNotification())
        // Turning tips off cancels the tips alarm and leaves the workout flag untouched.
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertFalse(a.findViewById<TextView>(R.id.lbl_time_tips).performClick())
    }

    @Test
    fun h7_cancelWithoutTimeTurnsToggleOff() {
        val a = openScreen()
        val toggle = a.findViewById<ToggleButton>(R.id.tgbtn_notification)
        toggle.performClick()
        a.findViewById<TextView>(R.id.tv_time).performClick()
        (ShadowDialog.getLatestDialog() as Dialog).cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(toggle.isChecked)
        assertFalse(pref.isNotificationEnable())

        // with a time saved, switching tips on and then cancelling the workout picker leaves the workout toggle on
        toggle.performClick(); pick(a, R.id.tv_time, 8, 0)
        // Tips is switched on between the two pickers to check that the tips state does not decide
        // what a cancelled workout picker does.
        a.findViewById<ToggleButton>(R.id.tgbtn_tipsnotification_tips).performClick()
        a.findViewById<TextView>(R.id.tv_time).performClick()
        (ShadowDialog.getLatestDialog() as Dialog).cancel()
        shadowOf(Looper.getMainLooper()).idle()
        // Once a workout time has been saved, cancelling the picker keeps the toggle on.
        assertTrue(toggle.isChecked)
    }

    @Test
    fun h8_olderScreenSetsOneShotAlarms() {
        // The older screen picks times in a dialog sheet with a TimePicker and a done label,
        // instead of a TimePickerDialog.
        val a = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        a.findViewById<android.view.View>(R.id.relTimeNoti).performClick()
        var sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<TimePicker>(R.id.timepickerNoti).apply { hour = 9; minute = 5 }
        sheet.findViewById<TextView>(R.id.tvDone).performClick()
        // Neither part is padded on this screen, so 9 and 5 display as "9:5".
        assertEquals("9:5", a.findViewById<TextView>(R.id.txtNotiTime).text.toString())
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(NotiTimeRcvr::class.java.name, target(alarm))
        // An interval of 0 means a one-shot alarm rather than a repeating one.
        assertEquals(0L, alarm.interval)
        val c = Calendar.getInstance()
        c.timeInMillis = alarm.triggerAtTime
        assertEquals(9, c.get(Calendar.HOUR_OF_DAY)); assertEquals(5, c.get(Calendar.MINUTE))

        a.findViewById<android.view.View>(R.id.relTimeTipsNoti).performClick()
        sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<TimePicker>(R.id.timepickerTipsNoti).apply { hour = 20; minute = 15 }
        sheet.findViewById<TextView>(R.id.tvTipsDone).performClick()
        assertEquals("20:15", a.findViewById<TextView>(R.id.txtTipsNotiTime).text.toString())
        // Setting the tips time leaves the workout label alone, and both alarms exist side by
        // side.
        assertEquals("9:5", a.findViewById<TextView>(R.id.txtNotiTime).text.toString())
        assertEquals(listOf(NotiTimeRcvr::class.java.name, TipsNotiTimeRcvr::class.java.name),
            alarms.scheduledAlarms.map { target(it) }.sorted())

        // a time already gone today is set for tomorrow; switching a reminder off removes its alarm
        val past = Calendar.getInstance().apply { add(Calendar.MINUTE, -1) }
        for ((row, picker, done) in listOf(Triple(R.id.relTimeNoti, R.id.timepickerNoti, R.id.tvDone), Triple(R.id.relTimeTipsNoti, R.id.timepickerTipsNoti, R.id.tvTipsDone))) {
            a.findViewById<android.view.View>(row).performClick()
            sheet = ShadowDialog.getLatestDialog()
            sheet.findViewById<TimePicker>(picker).apply { hour = past.get(Calendar.HOUR_OF_DAY); minute = past.get(Calendar.MINUTE) }
            sheet.findViewById<TextView>(done).performClick()
        }
        assertTrue(alarms.scheduledAlarms.all { it.triggerAtTime > System.currentTimeMillis() })
        a.findViewById<android.view.View>(R.id.switchNoti).performClick()
        // switchNoti cancels only the workout alarm; the tips alarm stays.
        assertEquals(listOf(TipsNotiTimeRcvr::class.java.name), alarms.scheduledAlarms.map { target(it) })
        a.findViewById<android.view.View>(R.id.switchTipsNoti).performClick()
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    /**
     * Schedules the alarm for the tag, then fires it. single() requires that no other alarm is
     * pending, and idling lets the receiver's posted work finish before the notification is read.
     */
    private fun fire(tag: String) {
        WrappedAlarmManager(app).scheduleRepeatingAlarm(app, tag)
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun h9_workoutAlarmPostsReminderOpeningTheApp() {
        fire("Notify")
        val n = notes.allNotifications.single()
        assertEquals("Workout Reminder", shadowOf(n).contentTitle)
        assertEquals(NotiTimeRcvr.CHANNEL_ID, n.channelId)
        // Besides tagging the notification with CHANNEL_ID, the receiver must also have created
        // that channel in the NotificationManager.
        assertTrue(app.getSystemService(NotificationManager::class.java).getNotificationChannel(NotiTimeRcvr.CHANNEL_ID) != null)
        // Tapping the workout reminder opens SignUpActivity.
        assertEquals(SignUpActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun h10_tipsAlarmPostsTipsNotification() {
        fire("tipNotify")
        val n = notes.allNotifications.single()
        assertEquals("Tips Notification", shadowOf(n).contentTitle)
        // The tips notification uses a fixed channel id that is separate from
        // NotiTimeRcvr.CHANNEL_ID.
        assertEquals("my_channel_01", n.channelId)
        val open = shadowOf(n.contentIntent).savedIntent
        assertEquals(NotificationActivity::class.java.name, open.component!!.className)
        // The tips notification opens the older NotificationActivity with CLEAR_TOP set.
        assertTrue(open.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    @Test
    fun h11_waterAlarmRemovalAndWalkAlarm() {
        // the water reminder's alarm as WaterNotificationActivity1 sets it
        val water = PendingIntent.getBroadcast(app, 0, Intent(app, WaterAlarmReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
        // The alarm repeats every 3 600 000 ms, which is one hour.
        val am = app.getSystemService(AlarmManager::class.java)
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 3_600_000L, water)
        val wam = WrappedAlarmManager(app)
        // The removal has to match the PendingIntent built above (request code 0, an explicit
        // intent for WaterAlarmReceiver). The alarm is set again before the second method, so each
        // removal method is checked on its own.
        wam.removeWaterRepeatingAlarm(app)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 3_600_000L, water)
        wam.removeWaterRepeatingAlarmWater(app)
        assertTrue(alarms.scheduledAlarms.isEmpty())

        // The walk alarm is a service PendingIntent for StepService. It repeats daily from the
        // next midnight: at any moment after 00:00, expectedNext(0, 0) rolls to tomorrow's 00:00.
        wam.scheduleRepeatingAlarmForWalk(app)
        val walk = alarms.scheduledAlarms.single()
        assertTrue(shadowOf(walk.operation).isServiceIntent)
        assertEquals(StepService::class.java.name, target(walk))
        assertEquals(AlarmManager.INTERVAL_DAY, walk.interval)
        assertEquals(expectedNext(0, 0), walk.triggerAtTime)
    }

    @Test
    fun nextTimeIsTodayWhileAheadElseTomorrow() {
        // A fixed day 10 at 12:00:00.000, so the results do not depend on the clock.
        val now = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 10, 12, 0, 0); set(Calendar.MILLISECOND, 0) }
        val at = { h: Int, m: Int -> Calendar.getInstance().apply { timeInMillis = WrappedAlarmManager.nextTime(h, m, now) } }
        // 12:01 is still ahead, so it stays on day 10. 12:00 equals now, so it moves to day 11,
        // the same <= rule expectedNext uses. 07:30 has passed, so it is day 11 with the minute
        // kept at 30.
        assertEquals(10, at(12, 1).get(Calendar.DATE))
        assertEquals(11, at(12, 0).get(Calendar.DATE))
        assertEquals(11, at(7, 30).get(Calendar.DATE))
        assertEquals(30, at(7, 30).get(Calendar.MINUTE))
    }
}
