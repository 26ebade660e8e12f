/*
 * Lets the user turn two daily reminders on or off and pick a time for each. onCreate builds the
 * Prefs store and wires every view through clickEvent. Each time row opens a bottom-sheet time
 * picker. Its Done button shows and saves the chosen time, turns it into the next matching moment
 * and passes it to startAlarm or startTipsAlarm. Those schedule a one-shot exact wake-up broadcast
 * only while notiChecked or tipsNotiChecked is true, so the switch listeners and the alarm methods
 * share these two flags.
 */
package com.fenraria.thirtydayabchallengefree

import android.annotation.TargetApi
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.fenraria.thirtydayabchallengefree.receiver.WrappedAlarmManager
import com.fenraria.thirtydayabchallengefree.utility.NotiTimeRcvr
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.TipsNotiTimeRcvr
import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlinx.android.synthetic.main.activity_notification.*

import java.util.Calendar

class NotificationActivity : AppCompatActivity() {

    /**
     * Set in onCreate before any listener can run, and written by the Done handlers with the
     * chosen times.
     */
    lateinit var pref: Prefs

    /**
     * Tracks the switch's on state for the alarm methods. Both flags start true to match the
     * switches set in onCreate.
     */
    var notiChecked: Boolean = true
    var tipsNotiChecked: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)

        pref = Prefs(this@NotificationActivity)

        // These are set before clickEvent attaches the listeners, so they fire no listener and
        // leave the flags unchanged.
        switchNoti.isChecked = true
        switchTipsNoti.isChecked = true

        clickEvent()
    }

    /**
     * TimePicker.hour and TimePicker.minute need API 23, and the listeners below read them.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun clickEvent() {

        ivBack.setOnClickListener {
            finish()
        }

        // Toggles the flag instead of reading isChecked, so it stays in step only because both
        // start true and the switch is set before this listener exists. Switching off removes the
        // alarm already set (WrappedAlarmManager's PendingIntent is the same as startAlarm's).
        switchNoti.setOnCheckedChangeListener { _, _ ->
            notiChecked = !notiChecked
            if (!notiChecked) WrappedAlarmManager(this).removeRepeatingAlarm(this, "Notify")

            // The toast shows the new flag as the text "true" or "false".
            Toast.makeText(applicationContext, "" + notiChecked, Toast.LENGTH_SHORT).show()
        }

        switchTipsNoti.setOnCheckedChangeListener { _, _ ->
            tipsNotiChecked = !tipsNotiChecked
            if (!tipsNotiChecked) WrappedAlarmManager(this).removeRepeatingAlarm(this, "tipNotify")

            Toast.makeText(applicationContext, "" + tipsNotiChecked, Toast.LENGTH_SHORT).show()
        }

        relTimeNoti.setOnClickListener {
            val view = LayoutInflater.from(this).inflate(R.layout.dialog_noti_picker, null)
            val timePicker = view.findViewById<TimePicker>(R.id.timepickerNoti)
            val tvDone = view.findViewById<TextView>(R.id.tvDone)
            val tvCancel = view.findViewById<TextView>(R.id.tvCancel)

            val dialog = BottomSheetDialog(this)

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.setContentView(view)
            // The sheet container is only in the window after setContentView, so its white
            // background has to be set after that call.
            dialog.window!!.findViewById<View>(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.white)
            dialog.show()

            tvDone.setOnClickListener {

                // The fields are not zero-padded, so 7:05 is shown and stored as "7:5". The hour
                // and minute are also saved as separate numbers.
                val notiCurrentTime = "" + timePicker.hour + ":" + timePicker.minute
                txtNotiTime.text = notiCurrentTime

                pref.setNotiTime(notiCurrentTime)
                pref.setNotiHour(timePicker.hour)
                pref.setNotiMin(timePicker.minute)

                // The picker reports hours on a 0-23 scale
                val calNoti = Calendar.getInstance()
                // Date, seconds and milliseconds stay those of now; a time already past today is
                // set for tomorrow.
                calNoti.set(Calendar.HOUR_OF_DAY, timePicker.hour)
                calNoti.set(Calendar.MINUTE, timePicker.minute)
                // At 21:30, picking 08:00 gives 08:00 today, which is already past, so the alarm
                // moves to 08:00 tomorrow. Picking 22:00 stays today.
                if (calNoti.before(Calendar.getInstance())) calNoti.add(Calendar.DATE, 1)

                startAlarm(calNoti)


                // The sheet closes only after the alarm has been passed on. Cancel closes it
                // without saving or scheduling anything.
                dialog.dismiss()
            }

            tvCancel.setOnClickListener {
                dialog.dismiss()
            }

        }

        relTimeTipsNoti.setOnClickListener {
            val view = LayoutInflater.from(this).inflate(R.layout.dialog_tips_noti_picker, null)
            val timePicker = view.findViewById<TimePicker>(R.id.timepickerTipsNoti)
            val tvDone = view.findViewById<TextView>(R.id.tvTipsDone)
            val tvCancel = view.findViewById<TextView>(R.id.tvTipsCancel)

            val dialog = BottomSheetDialog(this)

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.setContentView(view)
            dialog.window!!.findViewById<View>(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.white)
            dialog.show()

            tvDone.setOnClickListener {

                // This uses the same unpadded "h:m" text as the main reminder. For tips only this
                // text is saved, not the hour and minute separately.
                val notiTipsCurrentTime = "" + timePicker.hour + ":" + timePicker.minute
                txtTipsNotiTime.text = notiTipsCurrentTime

                pref.setTipsNotiTime(notiTipsCurrentTime)

                // The picker reports hours on a 0-23 scale
                val calTipsNoti = Calendar.getInstance()
                calTipsNoti.set(Calendar.HOUR_OF_DAY, timePicker.hour)
                calTipsNoti.set(Calendar.MINUTE, timePicker.minute)
                // A time earlier than now today moves to the same time tomorrow, as for the main
                // reminder.
                if (calTipsNoti.before(Calendar.getInstance())) calTipsNoti.add(Calendar.DATE, 1)

                startTipsAlarm(calTipsNoti)

                dialog.dismiss()
            }

            tvCancel.setOnClickListener {
                dialog.dismiss()
            }

        }
    }

    /**
     * Works like startAlarm but targets the tips receiver. When tipsNotiChecked is false the call
     * does nothing.
     */
    internal fun startTipsAlarm(calTipsNoti: Calendar) {
        if (tipsNotiChecked) {
            val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent: Intent = Intent(this, TipsNotiTimeRcvr::class.java)
            // Request code 1 is shared with startAlarm, but the two Intents name different
            // receiver classes. The two PendingIntents therefore stay distinct, and neither
            // replaces the other's alarm.
            val pendingIntent = PendingIntent.getBroadcast(this, 1, intent, 0)
            // setExact fires once at that wall-clock time and wakes the device. It does not repeat
            // by itself.
            alarmManager.setExact(
                AlarmManager.RTC_WAKEUP,
                calTipsNoti.getTimeInMillis(),
                pendingIntent
            )
        }
    }

    internal fun startAlarm(calNoti: Calendar) {
        // When unchecked, nothing is scheduled; switching off already removed any alarm set.
        if (notiChecked) {
            val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent: Intent = Intent(this, NotiTimeRcvr::class.java)
            // The same receiver and request code yield an equal PendingIntent each time. Picking a
            // new time therefore replaces the pending alarm instead of adding a second one.
            val pendingIntent = PendingIntent.getBroadcast(this, 1, intent, 0)
            alarmManager.setExact(
                AlarmManager.RTC_WAKEUP,
                calNoti.getTimeInMillis(),
                pendingIntent
            )
        }
    }

}
