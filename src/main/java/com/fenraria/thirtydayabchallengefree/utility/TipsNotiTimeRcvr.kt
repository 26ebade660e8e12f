/*
 * Posts a fixed tips notification each time the broadcast arrives. On Android O and later it first
 * registers a channel with lights and vibration and binds the notification to it; older versions
 * get the same notification without a channel. In both branches, tapping the notification opens
 * NotificationActivity through a PendingIntent. Each onReceive fetches the NotificationManager and
 * creates a Prefs instance, storing both in fields.
 */
package com.fenraria.thirtydayabchallengefree.utility

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.fenraria.thirtydayabchallengefree.NotificationActivity
import com.fenraria.thirtydayabchallengefree.R

/**
 * Function: receiver that posts the tips notification
 */
class TipsNotiTimeRcvr : BroadcastReceiver() {
    /**
     * Set at the end of every onReceive; because it is lateinit, reading it before the first
     * broadcast throws.
     */
    lateinit var pref: Prefs
    /**
     * Looked up again from the context on each onReceive, before either branch posts.
     */
    lateinit var mNotificationManager: NotificationManager
    @SuppressLint("NewApi")
    override fun onReceive(context: Context, intent: Intent) {
        mNotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // NotificationChannel exists only from O, so channel setup happens in this branch alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val notificationIntent: Intent =
                Intent(context, NotificationActivity::class.java)
            // If NotificationActivity is already in the task, the activities above it are cleared
            // instead of a second copy being stacked on top.
            notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            // Request code 0 with FLAG_UPDATE_CURRENT makes repeated broadcasts reuse one
            // PendingIntent, updating it rather than creating new ones.
            val pendingIntent: PendingIntent = PendingIntent.getActivity(
                context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT
            )
            val channelId = "my_channel_01"
            val channelName: CharSequence =  "Study Reminder"
            val importance: Int = NotificationManager.IMPORTANCE_DEFAULT
            val channel: NotificationChannel =  NotificationChannel(channelId, channelName, importance)
            channel.enableLights(true)
            channel.lightColor=Color.GREEN
            channel.enableVibration(true)
            channel.vibrationPattern =  longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)

            // Android applies lights and vibration only when a channel id is first created, so
            // later calls with the same id leave those settings as they were.
            mNotificationManager.createNotificationChannel(channel)
            // setChannelId below replaces the empty id passed to the constructor, so the
            // notification goes out on the channel registered above.
            var builder: NotificationCompat.Builder = NotificationCompat.Builder(context, "")
                .setContentTitle("Tips Notification")
                .setContentText("Time to study remember a little bit each day!")
                .setGroup("G1")
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_notifications_black_24dp)
                .setColor(context.getResources().getColor(R.color.black, null))
                .setChannelId(channelId)

            val notification = builder.build()

            // Id 1 is fixed, so each broadcast replaces the notification already showing instead
            // of adding another.
            mNotificationManager.notify(1, notification);
            this.pref = Prefs(context)

        }
        else{
            val notificationIntent: Intent =
                Intent(context, NotificationActivity::class.java)
            notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            val pendingIntent: PendingIntent = PendingIntent.getActivity(
                context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT
            )
            // Same content as the O branch but with no channel, since channels do not exist before
            // O. ContextCompat reads the colour here, as getColor(id, theme) exists only from API 23.
            var builder: NotificationCompat.Builder = NotificationCompat.Builder(context, "")
                .setContentTitle("Tips Notification")
                .setContentText("Time to study remember a little bit each day!")
                .setGroup("G1")
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_notifications_black_24dp)
                .setColor(ContextCompat.getColor(context, R.color.black))
            val notification = builder.build()
            mNotificationManager.notify(1, notification);
            this.pref = Prefs(context)
        }
    }
}
