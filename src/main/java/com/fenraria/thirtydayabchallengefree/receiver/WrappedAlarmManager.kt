/*
 * The app's repeating alarms. The workout ("Notify") and tips ("tipNotify") reminders fire daily at
 * the time stored in Prefs, the water reminder's alarm (set by WaterNotificationActivity1) is
 * removed here, and the step counter's service is started again every day at midnight.
 */
package com.fenraria.thirtydayabchallengefree.receiver

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.fenraria.thirtydayabchallengefree.steps.StepService
import com.fenraria.thirtydayabchallengefree.utility.NotiTimeRcvr
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.TipsNotiTimeRcvr
import java.util.Calendar

class WrappedAlarmManager(context: Context) {
    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /** Daily alarm at pref hour/minute ("Notify") or tiphour/tipminute ("tipNotify"). */
    fun scheduleRepeatingAlarm(context: Context, tag: String) {
        val pref = Prefs(context)
        val trigger = if (tag == TIP_TAG) nextTime(pref.getTiphour(), pref.getTipminute())
        else nextTime(pref.getHour(), pref.getMinute())
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, trigger, AlarmManager.INTERVAL_DAY, reminderIntent(context, tag))
    }

    fun removeRepeatingAlarm(context: Context, tag: String) {
        alarmManager.cancel(reminderIntent(context, tag))
    }

    /** Cancels WaterNotificationActivity1's alarm: same receiver, request code 0. */
    fun removeWaterRepeatingAlarm(context: Context) {
        val intent = Intent(context, WaterAlarmReceiver::class.java)
        alarmManager.cancel(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
    }

    fun removeWaterRepeatingAlarmWater(context: Context) = removeWaterRepeatingAlarm(context)

    /** Starts the step counter's service daily from the next midnight on. */
    fun scheduleRepeatingAlarmForWalk(context: Context) {
        val operation = PendingIntent.getService(context, WALK_CODE, Intent(context, StepService::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTime(0, 0), AlarmManager.INTERVAL_DAY, operation)
    }

    // Request code 1 and the receiver match NotificationActivity's one-shot alarms, so each
    // reminder has one alarm whichever screen set it.
    private fun reminderIntent(context: Context, tag: String): PendingIntent {
        val receiver = if (tag == TIP_TAG) TipsNotiTimeRcvr::class.java else NotiTimeRcvr::class.java
        return PendingIntent.getBroadcast(context, 1, Intent(context, receiver), PendingIntent.FLAG_UPDATE_CURRENT)
    }

    companion object {
        const val TIP_TAG = "tipNotify"
        private const val WALK_CODE = 2

        /** The next moment at hour:minute: today while it is still ahead, else tomorrow. */
        fun nextTime(hour: Int, minute: Int, now: Calendar = Calendar.getInstance()): Long {
            val cal = now.clone() as Calendar
            cal.set(Calendar.HOUR_OF_DAY, hour)
            cal.set(Calendar.MINUTE, minute)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
            if (!cal.after(now)) cal.add(Calendar.DATE, 1)
            return cal.timeInMillis
        }
    }
}
