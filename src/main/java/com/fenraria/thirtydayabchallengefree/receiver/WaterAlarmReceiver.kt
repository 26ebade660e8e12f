/*
 * Target of the repeating water alarm that WaterNotificationActivity1 sets. While the reminder is
 * on and the time lies between wake-up (Prefs endTime) and bedtime (Prefs startTime), it posts a
 * drink-water notification that opens UpdateWaterActivity to log a glass.
 */
package com.fenraria.thirtydayabchallengefree.receiver

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.UpdateWaterActivity
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import java.util.Calendar

class WaterAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val pref = Prefs(context)
        if (pref.waternotification == 0) return
        val now = Calendar.getInstance()
        if (!isAwake(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE), pref.getEndTime(), pref.getStartTime())) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, context.getString(R.string.water_reminder),
                NotificationManager.IMPORTANCE_DEFAULT))
        }
        val open = Intent(context, UpdateWaterActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(context.getString(R.string.water_reminder))
            .setContentText(context.getString(R.string.water_reminder_text))
            .setSmallIcon(R.drawable.ic_notifications_black_24dp)
            .setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, open, PendingIntent.FLAG_UPDATE_CURRENT))
            .setAutoCancel(true)
            .build()
        manager.notify(NOTIFICATION_ID, notification)
    }

    companion object {
        const val CHANNEL_ID = "water_reminder"
        const val NOTIFICATION_ID = 3

        /** Minutes since midnight of an "H:MM" text. */
        private fun minutes(time: String): Int {
            val parts = time.trim().split(":")
            return parts[0].toInt() * 60 + parts[1].toInt()
        }

        /** Whether [now] (minutes since midnight) is from wake-up until bedtime; a bedtime after midnight wraps. */
        fun isAwake(now: Int, wakeUp: String, bedtime: String): Boolean {
            val wake = minutes(wakeUp)
            val bed = minutes(bedtime)
            return if (wake <= bed) now in wake until bed else now >= wake || now < bed
        }
    }
}
