/*
 * Lets the user switch daily workout reminders and tip reminders on or off and choose when each
 * fires, keeping the choices in Prefs and scheduling them through WrappedAlarmManager. onCreate
 * attaches the swipe-back gesture, then init binds the views, restores the toggle state, takes the
 * current clock time as the picker default and paints the stored times through
 * setNotificationTime. The toggle listeners are registered only after that, so the restore does
 * not fire them. Tapping a time opens a TimePickerDialog whose listener saves the hour and minute
 * and schedules a repeating alarm under the key "Notify" or "tipNotify". Toggling or cancelling
 * removes the alarm under the same key.
 */
package com.fenraria.thirtydayabchallengefree

import android.app.TimePickerDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.TextView
import android.widget.TimePicker
import android.widget.ToggleButton

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.fenraria.thirtydayabchallengefree.receiver.WrappedAlarmManager
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.r0adkll.slidr.Slidr
import com.r0adkll.slidr.model.SlidrConfig
import com.r0adkll.slidr.model.SlidrListener

import java.util.Calendar
import java.util.Locale

class NotificationActivity1: AppCompatActivity(),View.OnClickListener {
    /**
     * Hold the clock time read in init and serve only as the starting selection of both pickers;
     * picked times are never written back here, so the picker always opens at the time the screen
     * was created.
     */
    var hour = 0
    var min = 0
    /**
     * Shared by both pickers; each open replaces the previous dialog.
     */
    lateinit var timePickerDialog: TimePickerDialog
    var mAlarmManager: WrappedAlarmManager? = null
    var pref: Prefs? = null
    lateinit var toggleNotification:ToggleButton
    lateinit var toggleTipsNotification:ToggleButton
    lateinit var tvTime:TextView
    lateinit var tvTimeTips:TextView
    lateinit var ivBack:ImageButton
    lateinit var lblTimeTips:TextView
    lateinit var lblTime:TextView
    lateinit var actionbar_title:TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification2)
        //swiping the screen away acts as back navigation
        SwipeBackGestureNavigation()
        // Must follow setContentView, because init looks up views in that layout.
        init()
    }

    private fun init(){
        ivBack = findViewById(R.id.ivBack)
        toggleTipsNotification = findViewById(R.id.tgbtn_tipsnotification_tips)
        toggleNotification = findViewById(R.id.tgbtn_notification)
        tvTimeTips = findViewById(R.id.tv_time_tips)
        tvTime = findViewById(R.id.tv_time)
        lblTimeTips = findViewById(R.id.lbl_time_tips)
        lblTime = findViewById(R.id.lbl_time)
        tvTime.setOnClickListener(this)
        tvTimeTips.setOnClickListener(this)
        ivBack.setOnClickListener(this)

        pref = Prefs(this)
        //restore saved notification state and set up our alarm manager
        toggleNotification.isChecked = pref!!.isNotificationEnable()
        mAlarmManager = WrappedAlarmManager(this)
        // Current hour (0 to 23) and minute, used as the default selection in openTimePickerDialog
        // and openTipTimePickerDialog.
        val c = Calendar.getInstance()
        hour = c.get(Calendar.HOUR_OF_DAY)
        min = c.get(Calendar.MINUTE)
        setNotificationTime()
        // Registered after setNotificationTime, so the isChecked changes made there do not reach
        // these handlers.
        checkedChangeListner()
        // The autostart prompt runs only while this flag is set, and addAutoStartup clears it.
        if (pref!!.getAutostartcheck()) {
            addAutoStartup(this)
        }
    }

    //listen notification toggle button check status
    private fun checkedChangeListner() {
        // Both branches first remove the "Notify" alarm, so turning the toggle on only makes the
        // time clickable; no alarm exists until a time is confirmed in timePickerListener.
        toggleNotification.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    tvTime.isClickable = true
                    findViewById<ToggleButton>(R.id.tgbtn_notification).setBackgroundResource(R.drawable.btn_toggle_bg)
                    lblTime.setTextColor(ContextCompat.getColor(this@NotificationActivity1, R.color.darkGrey))
                    mAlarmManager!!.removeRepeatingAlarm(this@NotificationActivity1,"Notify")
                    pref!!.setNotification(0)
                    pref!!.setNotificationEnable(true)
                } else {
                    tvTime.isClickable = false
                    findViewById<ToggleButton>(R.id.tgbtn_notification).setBackgroundResource(R.drawable.btn_toggle_bg)
                    lblTime.setTextColor(ContextCompat.getColor(this@NotificationActivity1, R.color.darkGrey))
                    mAlarmManager!!.removeRepeatingAlarm(this@NotificationActivity1,"Notify")
                    pref!!.setNotification(1)
                    pref!!.setNotificationEnable(false)
                }
            }
        })
        // Mirrors the workout toggle for tips, acting on the "tipNotify" alarm and the tip prefs.
        toggleTipsNotification.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    tvTimeTips.isClickable = true
                    lblTimeTips.setTextColor(ContextCompat.getColor(this@NotificationActivity1, R.color.darkGrey))

                    mAlarmManager!!.removeRepeatingAlarm(this@NotificationActivity1,"tipNotify")
                    pref!!.setTipnotification(0)
                } else {
                    tvTimeTips.isClickable = false
                    lblTimeTips.setTextColor(ContextCompat.getColor(this@NotificationActivity1, R.color.darkGrey))
                    mAlarmManager!!.removeRepeatingAlarm(this@NotificationActivity1,"tipNotify")
                    pref!!.setTipnotification(0)
                }
            }
        })
    }

    /**
     * Only tvTime, tvTimeTips and ivBack get this listener in init, so v is one of those views.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.tv_time, R.id.lbl_time -> {
                //get time from user and schedule notification
                openTimePickerDialog("Notification")

            }
            R.id.tv_time_tips, R.id.lbl_time_tips -> {
                //get time from user and schedule notification
                openTipTimePickerDialog("TipNotification")

            }
            else -> System.out.print("x is neither 1 nor 2")
        }
    }

    //open time picker dialog to get time data
    fun openTimePickerDialog(notify: String) {
        // The final false shows a 12-hour picker, but the listener still receives hourOfDay as 0
        // to 23.
        timePickerDialog = TimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT, timePickerListener, hour, min, false)
        // When the stored state is still 0, that is the toggle was turned on but no time was
        // confirmed, cancelling unchecks the toggle. That fires the toggle listener's off branch,
        // which removes the alarm and stores the disabled state.
        timePickerDialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface) {
                if (pref!!.getNotification() == 0) {
                    findViewById<ToggleButton>(R.id.tgbtn_notification).isChecked = false
                    tvTime.isClickable = false
                }
            }
        })
        timePickerDialog.show()
    }

    //saves the picked workout notification time and schedules it
    internal var timePickerListener: TimePickerDialog.OnTimeSetListener = object : TimePickerDialog.OnTimeSetListener {
        override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
            //store time data
            tvTime.isClickable = true
            // The minute is padded by hand and the hour is not: 7 and 5 give "7:05", 18 and 30
            // give "18:30".
            var sDate: String
            if (minute < 10) {
                sDate = String.format(Locale.US, "%s:0%d", hourOfDay.toString(), minute)
                tvTime.text = sDate
            } else {
                sDate = String.format(Locale.US, "%s:%d", hourOfDay.toString(), minute)
                tvTime.text = sDate
            }
            // The time and the set state are stored before scheduleRepeatingAlarm is called with
            // the key the toggle listener removes.
            pref!!.setHour(hourOfDay)
            pref!!.setMinute(minute)
            pref!!.setNotification(1)
            //schedule new notification
            mAlarmManager!!.scheduleRepeatingAlarm(this@NotificationActivity1,"Notify")
        }
    }


    /**
     * Same flow as timePickerListener, but it writes the tip hour, minute and state and schedules
     * under "tipNotify".
     */
    internal var tiptimePickerListener: TimePickerDialog.OnTimeSetListener = object : TimePickerDialog.OnTimeSetListener {
        override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
            tvTimeTips.isClickable = true
            var sDate: String
            if (minute < 10) {
                sDate = String.format(Locale.US, "%s:0%d", hourOfDay.toString(), minute)
                tvTimeTips.text = sDate
            } else {
                sDate = String.format(Locale.US, "%s:%d", hourOfDay.toString(), minute)
                tvTimeTips.text = sDate
            }
            pref!!.setTiphour(hourOfDay)
            pref!!.setTipminute(minute)
            pref!!.setTipnotification(1)
            //schedule new notification
            mAlarmManager!!.scheduleRepeatingAlarm(this@NotificationActivity1,"tipNotify")
        }
    }

    //open time picker dialog to get time data
    fun openTipTimePickerDialog(notify: String) {
        // Same setup as openTimePickerDialog; only the listener and the cancel check differ.
        timePickerDialog = TimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT, tiptimePickerListener, hour, min, false)
        timePickerDialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface) {
                // A tip state of 0 on cancel means no tip time was confirmed, so the tips toggle
                // is unchecked again.
                if (pref!!.getTipnotification() == 0) {
                    findViewById<ToggleButton>(R.id.tgbtn_tipsnotification_tips).isChecked = false
                    tvTimeTips.isClickable = false
                }
            }
        })
        timePickerDialog.show()
    }

    //set time on component and update notification according to status it will be update.
    fun setNotificationTime() {
        // The workout side is decided by isNotificationEnable, and the tips side by a stored tip
        // state equal to 1; the two are restored independently.
        var sDate: String
        if (pref!!.isNotificationEnable()) {
            tvTime.isClickable = true
            // This is called before the listeners exist, so checking the toggle here does not
            // reschedule or clear anything.
            findViewById<ToggleButton>(R.id.tgbtn_notification).isChecked = true
            lblTime.setTextColor(ContextCompat.getColor(this@NotificationActivity1, R.color.darkGrey))
            // Stored values are formatted with %d and a manual zero pad, so hour 9 and minute 5
            // show as "9:05".
            if (pref!!.getMinute() < 10) {
                sDate = String.format(Locale.US, "%d:0%d", pref!!.getHour(), pref!!.getMinute())
                tvTime.text = sDate
            } else {
                sDate = String.format(Locale.US, "%d:%d", pref!!.getHour(), pref!!.getMinute())
                tvTime.text = sDate
            }
        } else {
            tvTime.isClickable = false
            findViewById<ToggleButton>(R.id.tgbtn_notification).isChecked = false
            lblTime.setTextColor(ContextCompat.getColor(this@NotificationActivity1, R.color.darkGrey))
            // When reminders are disabled, any leftover "Notify" alarm is removed each time the
            // screen opens.
            mAlarmManager!!.removeRepeatingAlarm(this@NotificationActivity1,"Notify")
        }
        if (pref!!.getTipnotification() == 1) {
            tvTimeTips.isClickable = true
            findViewById<ToggleButton>(R.id.tgbtn_tipsnotification_tips).isChecked = true
            // The enabled tips label uses text_pink and the disabled one uses textgrey, while the
            // workout label stays darkGrey in both states.
            lblTimeTips.setTextColor(ContextCompat.getColor(this@NotificationActivity1, R.color.text_pink))
            if (pref!!.getTipminute() < 10) {
                sDate = String.format(Locale.US, "%d:0%d", pref!!.getTiphour(), pref!!.getTipminute())
                tvTimeTips.text = sDate
            } else {
                sDate = String.format(Locale.US, "%d:%d", pref!!.getTiphour(), pref!!.getTipminute())
                tvTimeTips.text = sDate
            }
        } else {
            tvTimeTips.isClickable = false
            lblTimeTips.setTextColor(ContextCompat.getColor(this@NotificationActivity1, R.color.textgrey))
            // Any leftover "tipNotify" alarm is removed when tips are not in the set state.
            mAlarmManager!!.removeRepeatingAlarm(this@NotificationActivity1,"tipNotify")
        }
    }

    /**
     * Shows a dialog only when Build.MANUFACTURER exactly equals one of the five listed strings;
     * String.equals is case-sensitive, so other casings skip it. The dialog cannot be cancelled,
     * and OK opens that vendor's autostart settings screen.
     */
    private fun addAutoStartup(context: Context) {

        try {
            // Starts as an empty intent; its explicit component is chosen by manufacturer only
            // when OK is pressed.
            val intent = Intent()

            val manufacturer = Build.MANUFACTURER
            if (manufacturer.equals("xiaomi") ||
                    manufacturer.equals("oppo") || manufacturer.equals("vivo")
                    || manufacturer.equals("Letv") || manufacturer.equals("Honor")) {
                val builder = AlertDialog.Builder(context)
                builder.setMessage("For enable notification turn button on from the Autostart list.")
                        .setCancelable(false)
                        .setPositiveButton("OK", DialogInterface.OnClickListener { _, _ ->
                            //open the manufacturer's autostart settings screen
                            when (manufacturer) {
                                "xiaomi" -> intent.component = ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
                                "oppo" -> intent.component = ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")
                                "vivo" -> intent.component = ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")
                                "Letv" -> intent.component = ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")
                                "Honor" -> intent.component = ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")
                            }
                            context.startActivity(intent)
                        })
                val alert = builder.create()
                alert.setTitle("Permission For Notification")
                alert.show()
            }

            // The flag is cleared whether or not a dialog was shown, so the check in init runs
            // once until the flag is set again.
            pref!!.setAutostartcheck(false)

        } catch (e: Exception) {
            // Any exception thrown while building or showing the dialog is logged and the screen
            // carries on.
            Log.e("exc", e.toString())
        }

    }

    public override fun onPause() {
        super.onPause()
        // Passing 0 and 0 removes the transition animation as this screen leaves the foreground.
        this@NotificationActivity1.overridePendingTransition(0, 0)
    }

    /**
     * Attaches the Slidr swipe gesture; only onSlideClosed acts, calling onBackPressed so that a
     * full swipe closes the screen like the back button, and the other callbacks are empty.
     */
    fun SwipeBackGestureNavigation() {
        val config = SlidrConfig.Builder()
                .listener(object : SlidrListener{
                    override fun onSlideStateChanged(state: Int) {
                    }

                    override fun onSlideChange(percent: Float) {
                    }

                    override fun onSlideOpened() {
                    }

                    override fun onSlideClosed(): Boolean {
                        onBackPressed()
                        return true
                    }
                })
                .build()
        Slidr.attach(this,config)
    }
}
