/*
 * Posts the workout reminder when its alarm arrives (NotificationActivity's one-shot alarm or the
 * daily "Notify" alarm of WrappedAlarmManager). Tapping it opens the app at SignUpActivity, which
 * forwards a signed-in user to MainActivity.
 */
package com.fenraria.thirtydayabchallengefree.utility

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.SignUpActivity

class NotiTimeRcvr : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26; creating one with an id that already
        // exists only updates it, so repeating this on each alarm keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Workout Reminder", NotificationManager.IMPORTANCE_DEFAULT))
        }
        // CLEAR_TOP brings an existing SignUpActivity forward and closes the activities above it
        // instead of stacking a new one.
        val open = Intent(context, SignUpActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent, replacing its extras
        // each time; auto-cancel dismisses the notification once it is tapped.
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle("Workout Reminder")
            .setContentText("Time for today's workout!")
            .setContentIntent(PendingIntent.getActivity(context, 1, open, PendingIntent.FLAG_UPDATE_CURRENT))
            .setSmallIcon(R.drawable.ic_notifications_black_24dp)
            .setColor(ContextCompat.getColor(context, R.color.black))
            .setAutoCancel(true)
        // The fixed id replaces a workout reminder still on screen rather than adding a second
        // one.
        manager.notify(NOTIFICATION_ID, builder.build())
    }

    companion object {
        const val CHANNEL_ID = "workout_reminder"
        /**
         * Kept apart from WaterAlarmReceiver's id 3, so both reminders can show at the same time.
         */
        const val NOTIFICATION_ID = 2
    }
}
