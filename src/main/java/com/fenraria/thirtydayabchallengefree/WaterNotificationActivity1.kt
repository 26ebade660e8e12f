/*
 * Shows a settings screen for repeating water reminders, with an on/off toggle, a wake-up time, a
 * bed time and a reminder interval, all persisted through Prefs. onCreate attaches swipe-back and
 * then calls init, which binds the views, loads stored state through setNotificationTime and only
 * after that registers the toggle listener. Each click sets notifyOn to record which value is
 * being edited, and the time picker listener or the interval bottom sheet writes the result to
 * both Prefs and the text views. Turning the toggle on or confirming an interval calls
 * setWaterNoti, which schedules a repeating RTC_WAKEUP broadcast to WaterAlarmReceiver, and
 * turning it off removes the alarm through WrappedAlarmManager.
 */
package com.fenraria.thirtydayabchallengefree

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TimePicker
import android.widget.ToggleButton

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.fenraria.thirtydayabchallengefree.receiver.WaterAlarmReceiver
import com.fenraria.thirtydayabchallengefree.receiver.WrappedAlarmManager
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.r0adkll.slidr.Slidr
import com.r0adkll.slidr.model.SlidrConfig
import com.r0adkll.slidr.model.SlidrListener

import java.util.Calendar
import java.util.Locale

/**
 * Implements View.OnClickListener, so a single onClick handles every row and text view click by
 * switching on the view id.
 */
class WaterNotificationActivity1 : AppCompatActivity(), View.OnClickListener {
    lateinit var wrappedAlarmManager: WrappedAlarmManager
    var pref: Prefs? = null
    /**
     * Selects which value the time picker result updates: 0 is the wake-up text, 1 is the bed-time
     * text, and any other value takes the interval branch in timePickerListener.
     */
    var notifyOn: Int = 0
    lateinit var tgbtn_notification_water: ToggleButton
    lateinit var tvTimeTips: TextView
    lateinit var lblTimeTips: TextView
    lateinit var tv_time_interval: TextView
    lateinit var tv_time_wakeup: TextView
    lateinit var tv_timeGo_bed: TextView
    lateinit var ivBack: ImageButton
    lateinit var actionbar_title: TextView
    lateinit var relTimeGobedNoti: RelativeLayout
    lateinit var relTimeInterval: RelativeLayout
    lateinit var relTimeWakeUpNoti: RelativeLayout
    lateinit var timePickerDialog: TimePickerDialog
    /**
     * Used to remove the alarm when the toggle turns off. setWaterNoti works through the separate
     * wrappedAlarmManager instead.
     */
    var mAlarmManager: WrappedAlarmManager? = null
    /**
     * Together with min, holds the clock time captured in init, and each time picker opens at that
     * time.
     */
    var hour = 0
    var min = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_waternotification)
        SwipeBackGestureNavigation()
        init()
    }

    private fun init() {

        ivBack = findViewById(R.id.ivBack)
        tgbtn_notification_water = findViewById(R.id.tgbtn_notification_water)
        tvTimeTips = findViewById(R.id.tv_time_tips)
        tv_time_wakeup = findViewById(R.id.tv_time_wakeup)
        lblTimeTips = findViewById(R.id.lbl_time_tips)
        tv_time_interval = findViewById(R.id.tv_time_interval)
        tv_timeGo_bed = findViewById(R.id.tv_timeGo_bed)
        relTimeGobedNoti = findViewById(R.id.relTimeGobedNoti)
        relTimeInterval = findViewById(R.id.relTimeInterval)
        relTimeWakeUpNoti = findViewById(R.id.relTimeWakeUpNoti)
        relTimeWakeUpNoti.setOnClickListener(this)
        tv_time_wakeup.setOnClickListener(this)
        tv_timeGo_bed.setOnClickListener(this)
        tv_time_interval.setOnClickListener(this)
        tvTimeTips.setOnClickListener(this)
        ivBack.setOnClickListener(this)
        relTimeGobedNoti.setOnClickListener(this)
        relTimeInterval.setOnClickListener(this)
        pref = Prefs(this)
        mAlarmManager = WrappedAlarmManager(this)

        val now = Calendar.getInstance();
        hour = now.get(Calendar.HOUR_OF_DAY);
        min = now.get(Calendar.MINUTE);

        // This second WrappedAlarmManager is the one setWaterNoti uses before it schedules.
        wrappedAlarmManager = WrappedAlarmManager(this)
        if (pref!!.waternotification == 1) {
            tgbtn_notification_water.isChecked = true
        } else {
            tgbtn_notification_water.isChecked = true

        }
        // setNotificationTime changes isChecked before checkedChangeListner registers the
        // listener, so loading stored state never resets prefs or reschedules the alarm.
        setNotificationTime()
        checkedChangeListner()
        //if autostart enable get from pref
        if (pref!!.autostartcheck) {
            addAutoStartup(this)
        }
    }


    private fun checkedChangeListner() {

        // Both branches reset the stored interval to 1 hour 0 minutes and show "01:00", so
        // flipping the toggle discards any interval chosen earlier. Turning it on therefore
        // schedules every 60 minutes, which is 3,600,000 ms.
        tgbtn_notification_water.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked) {
                tv_time_wakeup.isClickable = false
                tv_timeGo_bed.isClickable = false
                tv_time_interval.isClickable = false
                tv_time_wakeup.text = pref!!.getEndTime()
                tv_timeGo_bed.text = pref!!.getStartTime()
                tv_time_interval.text = "01:00"
                pref!!.setWaterminute(0)
                pref!!.setWaterhour(1)
                tgbtn_notification_water.setBackgroundResource(R.drawable.btn_toggle_bg)
                // Removes the repeating alarm before the stored flag drops to 0.
                mAlarmManager!!.removeWaterRepeatingAlarmWater(this@WaterNotificationActivity1)
                pref!!.setWaternotification(0)

            } else {
                tv_time_wakeup.text = pref!!.getEndTime()
                tv_timeGo_bed.text = pref!!.getStartTime()
                tv_time_interval.text = "01:00"
                pref!!.setWaterminute(0)
                pref!!.setWaterhour(1)
                tv_time_wakeup.isClickable = true
                tv_timeGo_bed.isClickable = true
                tv_time_interval.isClickable = true
                tgbtn_notification_water.setBackgroundResource(R.drawable.btn_toggle_bg)
                pref!!.setWaternotification(1)
                // Runs after the prefs writes above, so setWaterNoti reads hour 1 and minute 0.
                setWaterNoti()
            }
        })

    }


    override fun onClick(v: View?) {
        // Ids not matched here fall through to the else branch, which only prints.
        when (v!!.id) {
            R.id.ivBack -> this@WaterNotificationActivity1.finish()
            R.id.relTimeWakeUpNoti -> {
                notifyOn = 0
                openTimePickerDialog("WakeUp")
            }
            R.id.relTimeGobedNoti -> {
                notifyOn = 1
                openTimePickerDialog("GoBed");
            }

            R.id.relTimeInterval -> {
                notifyOn = 2
                openWaterDialog();
            }

            R.id.tv_time_wakeup -> {
                notifyOn = 0
                openTimePickerDialog("Notification")
            }
            else -> System.out.print("x is neither 1 nor 2")
        }
    }

    fun openTimePickerDialog(notify: String) {
        // Passing false for 24-hour view shows AM/PM in the picker, but onTimeSet still receives
        // hours from 0 to 23.
        timePickerDialog = TimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT, timePickerListener, hour, min, false)
        // On cancel, the toggle is forced off only while the stored flag is 0. Setting isChecked
        // to false when it is already false does not fire the change listener.
        timePickerDialog.setOnCancelListener { dialog ->
            if (pref!!.waternotification == 0) {
                tgbtn_notification_water.isChecked = false
                tv_time_wakeup.isClickable = false
            }
        }
        timePickerDialog.show()
    }

    internal var timePickerListener: TimePickerDialog.OnTimeSetListener = object : TimePickerDialog.OnTimeSetListener {

        override fun onTimeSet(view: TimePicker, hour: Int, minute: Int) {
            tv_time_wakeup.isClickable = true
            tv_timeGo_bed.isClickable = true
            tv_time_interval.isClickable = true
                   // notifyOn chooses the target: 0 updates the wake-up text and calls setEndTime,
                   // and 1 updates the bed-time text and calls setStartTime.
                   if (notifyOn == 0) {

                // Only the minute gets a leading zero, so 7:05 shows as "7:05" and 14:30 shows as
                // "14:30".
                if (minute < 10)
                    tv_time_wakeup.text = String.format(Locale.US, "%s:0%d", hour.toString(), minute)
                else
                    tv_time_wakeup.text = String.format(Locale.US, "%s:%d", hour.toString(), minute)
                // The trimmed display string is what gets stored, and setNotificationTime later
                // shows it unchanged.
                pref!!.setEndTime(tv_time_wakeup.text.toString().trim())
            } else if (notifyOn == 1) {
                if (minute < 10)
                    tv_timeGo_bed.text = String.format(Locale.US, "%s:0%d", hour.toString(), minute)
                else
                    tv_timeGo_bed.text = String.format(Locale.US, "%s:%d", hour.toString(), minute)
                pref!!.setStartTime(tv_timeGo_bed.text.toString().trim())
            } else {
                // Stores 0 hours and the picked minute as the interval, then schedules straight
                // away, with the first trigger at the current time.
                if (minute < 10)
                    tv_time_interval.text = String.format(Locale.US, "%s:0%d", hour, minute)
                else tv_time_interval.text = String.format(Locale.US, "%s:%d", hour, minute)
                pref!!.setWaterhour(0);
                pref!!.setWaterminute(minute);
                var hours = pref!!.getWaterhour();
                var minutes = pref!!.getWaterminute();
                var total = 0;
                if (hours != 0) {
                    total = hours * 60;
                }
                if (minutes != 0) {
                    total += minutes;
                }
                // For example, minute 45 gives a total of 45 minutes, so intervalMillis is
                // 2,700,000.
                var intervalMillis = total * 1 * 60 * 1000;
                Log.e("CLICK ,", total.toString());
                val calendar = Calendar.getInstance()
                val myIntent = Intent(this@WaterNotificationActivity1,WaterAlarmReceiver  ::class.java)
                // Request code 0 with the same receiver intent matches the PendingIntent used by
                // setWaterNoti. AlarmManager replaces an alarm that has an equal PendingIntent, so
                // only one repeating water alarm stays registered.
                val pendingIntent = PendingIntent.getBroadcast(this@WaterNotificationActivity1, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                val alarmManager = getSystemService(Context. ALARM_SERVICE) as AlarmManager;
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, intervalMillis.toLong(), pendingIntent);
            }
        }
    }

    /**
     * Syncs the screen with the stored flag. When the flag is 1, the rows become clickable and the
     * stored interval and times are shown. Any other value unchecks the toggle and removes the
     * alarm.
     */
    fun setNotificationTime() {
        if (pref!!.waternotification == 1) {
            tv_time_wakeup.isClickable = true
            tv_timeGo_bed.isClickable = true
            tv_time_interval.isClickable = true
            tgbtn_notification_water.isChecked = true
            // Pads each part below 10 separately: hour 1 and minute 0 show "01:00", hour 10 and
            // minute 2 show "10:02", and hour 12 and minute 30 show "12:30".
            if (pref!!.getWaterminute() < 10 && pref!!.getWaterhour() < 10)

                tv_time_interval.text = String.format(Locale.US, "0%d:0%d", pref!!.getWaterhour(), pref!!.getWaterminute())

            else if (pref!!.getWaterminute() < 10)
                tv_time_interval.text = String.format(Locale.US, "%d:0%d", pref!!.getWaterhour(), pref!!.getWaterminute())
            else if (pref!!.getWaterhour() < 10)
                tv_time_interval.text = String.format(Locale.US, "0%d:%d", pref!!.getWaterhour(), pref!!.getWaterminute())
            else
                tv_time_interval.text = String.format(Locale.US, "%d:%d", pref!!.getWaterhour(), pref!!.getWaterminute())
            tv_time_wakeup.text = pref!!.getEndTime()
            tv_timeGo_bed.text = pref!!.getStartTime()
        } else {
            tv_time_interval.isClickable = false
            tv_time_wakeup.isClickable = false
            tv_timeGo_bed.isClickable = false
            tgbtn_notification_water.isChecked = false
            mAlarmManager!!.removeWaterRepeatingAlarmWater(this@WaterNotificationActivity1)

        }
    }

    /**
     * Shows an autostart prompt only when Build.MANUFACTURER equals one of five hard-coded
     * strings. The check uses exact, case-sensitive equality, so other devices see nothing.
     */
    private fun addAutoStartup(context: Context) {
        try {
            val intent = Intent()
            val manufacturer = Build.MANUFACTURER
            // Each branch passes the same empty intent. AutoStartupOkListener fills in its
            // component only when OK is tapped.
            if (manufacturer == "xiaomi") {
                val builder = AlertDialog.Builder(context)
                builder.setMessage("For enable notification turn button on from the Autostart list.").setCancelable(false).setPositiveButton("OK", AutoStartupOkListener(manufacturer, intent, context))
                val alert = builder.create()
                alert.setTitle("Permission For Notification")
                alert.show()
            } else if (manufacturer == "oppo") {
                val builder = AlertDialog.Builder(context)
                builder.setMessage("For enable notification turn button on from the Autostart list.").setCancelable(false).setPositiveButton("OK", AutoStartupOkListener(manufacturer, intent, context))
                val alert = builder.create()
                alert.setTitle("Permission For Notification")
                alert.show()
            } else if (manufacturer == "vivo") {
                val builder = AlertDialog.Builder(context)
                builder.setMessage("For enable notification turn button on from the Autostart list.").setCancelable(false).setPositiveButton("OK", AutoStartupOkListener(manufacturer, intent, context))
                val alert = builder.create()
                alert.setTitle("Permission For Notification")
                alert.show()
            } else if (manufacturer == "Letv") {
                val builder = AlertDialog.Builder(context)
                builder.setMessage("For enable notification turn button on from the Autostart list.").setCancelable(false).setPositiveButton("OK", AutoStartupOkListener(manufacturer, intent, context))
                val alert = builder.create()
                alert.setTitle("Permission For Notification")
                alert.show()
            } else if (manufacturer == "Honor") {
                val builder = AlertDialog.Builder(context)
                builder.setMessage("For enable notification turn button on from the Autostart list.").setCancelable(false).setPositiveButton("OK", AutoStartupOkListener(manufacturer, intent, context))
                val alert = builder.create()
                alert.setTitle("Permission For Notification")
                alert.show()
            }
            // Cleared on every device, including those that got no dialog, so init shows the
            // prompt at most once until the pref is set again. Any exception in this block is
            // swallowed, and if one is thrown before this line the flag stays set.
            pref!!.setAutostartcheck(false)
        } catch (ignore: Exception) {
        }
    }

    // Opens the vendor's autostart settings screen for this app
    private class AutoStartupOkListener(
            private val manufacturer: String,
            private val intent: Intent,
            private val context: Context
    ) : DialogInterface.OnClickListener {
        /**
         * Chooses the target screen by the same exact manufacturer string that addAutoStartup
         * matched, then launches it from the stored context.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
            when (manufacturer) {
                "xiaomi" -> intent.component = ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
                "oppo" -> intent.component = ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")
                "vivo" -> intent.component = ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")
                "Letv" -> intent.component = ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")
                "Honor" -> intent.component = ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")
            }
            // Runs outside addAutoStartup's try block, so errors thrown while starting the
            // activity are not caught there.
            context.startActivity(intent)
        }
    }

    /**
     * The right picker holds an index from 0 to 3 that maps through minuteValues to minutes 0, 1, 2 or
     * 30. The left picker holds hours from 0 to 12 and starts at 1.
     */
    private fun openWaterDialog() {
        val inflater = LayoutInflater.from(this)
        // Inflates with no parent because the BottomSheetDialog becomes the view's container when
        // setContentView is called.
        val v = inflater.inflate(R.layout.dialog_weight, null, false)
        val npHours: NumberPicker
        val npMinutes: NumberPicker
        val tvCancel: TextView
        val tvDone: TextView
        val tvTitle: TextView
        npHours = v.findViewById(R.id.np_string1)
        npMinutes = v.findViewById(R.id.np_string2)
        tvTitle = v.findViewById(R.id.tv_flavor)
        tvTitle.text = resources.getString(R.string.time)
        npMinutes.setWrapSelectorWheel(true);
        // The parsed minuteValues strings become the stored minute, so they must stay numeric.
        val minuteValues = arrayOf("0", "1", "2", "30");
        npMinutes.setMinValue(0)
        npMinutes.setMaxValue(minuteValues.size - 1)
        npMinutes.setDisplayedValues(minuteValues);
        npMinutes.setValue(0);

        npHours.setWrapSelectorWheel(true);
        npHours.setMinValue(0);
        npHours.setMaxValue(12);
        // Opens at 1 hour and index 0 (0 minutes), so pressing Done without changes stores a
        // 60-minute interval.
        npHours.setValue(1);

        val dialog = BottomSheetDialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(v)
        // design_bottom_sheet is the Material sheet container. Making it transparent lets the
        // layout's own background show.
        dialog.window!!.findViewById<View>(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent)

        dialog.show()
        tvCancel = v.findViewById(R.id.tv_cancel)
        tvCancel.setOnClickListener { dialog.dismiss() }

        tvDone = v.findViewById(R.id.tv_done)
        tvDone.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {

                // Hours come straight from the picker, while minutes are the string at the
                // selected index. For example, index 3 gives "30".
                var hours = npHours.getValue()
                var minutes = minuteValues[npMinutes.getValue()]
                // 0 hours and 0 minutes is no interval: Done keeps the dialog open and changes
                // nothing.
                if (hours == 0 && Integer.parseInt(minutes) == 0) return
                // Prefs are written before the text is formatted because each format call reads
                // the values back from prefs.
                pref!!.setWaterhour(hours);
                pref!!.setWaterminute(Integer.parseInt(minutes));

                // Zero-pads each part below 10, so 1 hour and 0 minutes shows as "01:00".
                if (Integer.parseInt(minutes) < 10 && hours < 10)

                    tv_time_interval.text = String.format(Locale.US, "0%d:0%d", pref!!.getWaterhour(), pref!!.getWaterminute())

               else if (hours < 10)

                    tv_time_interval.text = String.format(Locale.US, "0%d:%d", pref!!.getWaterhour(), pref!!.getWaterminute())
                else if (Integer.parseInt(minutes) < 10)
                    tv_time_interval.text = String.format(Locale.US, "%d:0%d", pref!!.getWaterhour(), pref!!.getWaterminute())
                else
                    tv_time_interval.text = String.format(Locale.US, "%d:%d",  pref!!.getWaterhour(), pref!!.getWaterminute())

                // Reschedules with the new interval. For example, 0 hours and 30 minutes shows
                // "00:30" and repeats every 1,800,000 ms.
                setWaterNoti();
                dialog.dismiss()
            }
        })

    }

    /**
     * Converts the stored interval to minutes and schedules the repeating water alarm. Example:
     * hour 1 and minute 30 give 90 minutes, so intervalMillis is 5,400,000. The largest picker
     * values, 12 hours and 30 minutes, give 45,000,000 ms, which still fits in an Int. The interval
     * dialog accepts no 0 hours and 0 minutes.
     */
    fun setWaterNoti() {
        // Sets the stored flag to 1 whenever this runs, whatever state the toggle is in.
        pref!!.setWaternotification(1);
        var hours = pref!!.getWaterhour();
        var minutes = pref!!.getWaterminute();
        var total = 0;
        if (hours != 0) {
            total = hours * 60;
        }
        if (minutes != 0) {
            total += minutes;
        }
        Log.e("CLICKs ,", total.toString());
        val calendar = Calendar.getInstance()
        val myIntent = Intent(this,WaterAlarmReceiver ::class.java)
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and updates its extras
        // instead of creating a second one.
        val pendingIntent = PendingIntent.getBroadcast(this, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        var intervalMillis = total * 1 * 60 * 1000;
        Log.e("CLICKsCLICKCK ,", intervalMillis.toString());
        val alarmManager = getSystemService(Context. ALARM_SERVICE) as AlarmManager;
        // Runs before setRepeating, so the alarm is registered only after this removal call
        // returns.
        wrappedAlarmManager.removeWaterRepeatingAlarm(this)

        // The first trigger is the current time, so a reminder can fire right away. On newer
        // Android versions, setRepeating delivery is inexact.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, intervalMillis.toLong(), pendingIntent);

    }

    /**
     * Attaches the Slidr swipe-back gesture to this activity. Only onSlideClosed acts, and the
     * other callbacks are empty.
     */
    fun SwipeBackGestureNavigation() {

        val config = SlidrConfig.Builder().listener(
                object : SlidrListener {
                    override fun onSlideStateChanged(state: Int) {

                    }

                    override fun onSlideChange(percent: Float) {

                    }

                    override fun onSlideOpened() {
                    }

                    // Completing the swipe goes back as the back button does, and returning true
                    // reports that the close was handled.
                    override fun onSlideClosed(): Boolean {
                        this@WaterNotificationActivity1.onBackPressed()
                        return true
                    }

                }
        ).build()
        Slidr.attach(this, config)
    }
}
