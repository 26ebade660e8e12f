/*
 * Holds the state for a workout progress screen: typefaces, text and image views, line and bar
 * chart references, weight and workout lists, before and after photo URIs with their choice flags,
 * and the objects used to pick a date. The class registers itself as the listener for seek bars,
 * chart selection, clicks and wheel pickers. Date choice runs through dateSetListener, which
 * writes into cal and shows the result in txt_selected_date, so cal must be set before that dialog
 * can report a date.
 */
package com.fenraria.thirtydayabchallengefree.Fragment

import android.app.DatePickerDialog
import android.graphics.Typeface
import android.net.Uri
import android.view.View
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment

import com.aigestudio.wheelpicker.WheelPicker
import com.aminography.primecalendar.PrimeCalendar
import com.aminography.primecalendar.common.CalendarFactory
import com.aminography.primecalendar.common.CalendarType
import com.aminography.primedatepicker.PickType
import com.aminography.primedatepicker.fragment.PrimeDatePickerBottomSheet
import com.aminography.primedatepicker.monthview.PrimeMonthView
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.model.Weight
import com.fenraria.thirtydayabchallengefree.model.WorkoutDetails
import com.fenraria.thirtydayabchallengefree.utility.Config
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.ProgressDialogHelper
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.firebase.analytics.FirebaseAnalytics
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

class FragmentProgress : Fragment(),
    SeekBar.OnSeekBarChangeListener,
    OnChartValueSelectedListener, View.OnClickListener,
    WheelPicker.OnItemSelectedListener {
    /**
     * Every lateinit field here throws UninitializedPropertyAccessException if it is read before
     * it has been assigned.
     */
    lateinit var tfRegular: Typeface
    lateinit var strCurrentMonth: String
    lateinit var strMonth: String
    lateinit var tfLight: Typeface
    private var typeface: Typeface? = null
    lateinit var tv_cmonth: TextView
    lateinit var tv_cmonth_weight: TextView
    private var currentMonth = 0
    private var rateDay = 0
    lateinit var config: Config
    lateinit var pref: Prefs
    lateinit var db: DatabaseHelper
    lateinit var arrweight: ArrayList<Weight>
    var tempFileUri: Uri? = null
    var urlImageAfter: String? = null
    var urlImageBefore: String? = null
    private var uriImageBefore: Uri? = null
    private var uriImageAfter: Uri? = null
    private var isPhotoBChoose = false
    private var isPhotoAChoose = false
    private var CHOOSEFLAG = 0
    private var PERMISSION_STORAGE = 0
    var TAKEPHOTO = false
    private var todayMonth: Int = 0
    var mFirebaseAnalytics: FirebaseAnalytics? = null
    private var cal: Calendar? = null
    private var isFromLogin: Boolean = false
    lateinit var arrdates: ArrayList<Date>
    /**
     * Both bounds start at 0.0 and keep that value until code assigns them.
     */
    private var lowestdateWeight: Double = 0.0
    private var highestdateWeight: Double = 0.0

    lateinit var strfirstdate: String
    lateinit var strlastdate: String

    //weight unit
    lateinit var txt_weight_unit: TextView
    lateinit var progressDialogHelper: ProgressDialogHelper
    lateinit var txt_last_30_days: TextView
    lateinit var txt_before: TextView
    lateinit var txt_today_weight: TextView
    lateinit var txt_current_weight: TextView
    lateinit var txt_addWeight: TextView
    lateinit var txt_selected_date: TextView
    lateinit var txt_selected_weight: TextView
    lateinit var txt_after: TextView
    lateinit var txt_share: TextView
    lateinit var txt_save_to_photo: TextView
    private var tvX: TextView? = null
    private var tvY: TextView? = null

    var tag = 1
    lateinit var img_before: ImageView
    lateinit var img_after: ImageView

    lateinit var txt_totalWorkout: TextView
    lateinit var txtCalories: TextView
    private var totalWorkout = 0
    private var totalCalories = 0
    lateinit var lin_beforeImage: LinearLayout
    lateinit var lin_before_noimg: LinearLayout
    lateinit var lin_afterImage: LinearLayout
    lateinit var lin_after_noimg: LinearLayout
    lateinit var rel_chart: RelativeLayout
    lateinit var xAxis: XAxis
    lateinit var yAxis: YAxis

    /**
     * Index 0 is "Jan" and index 11 is "Dec", which matches the zero-based numbering of
     * Calendar.MONTH, so a month field can index this array directly.
     */
    protected val months = arrayOf(
        "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Okt", "Nov", "Dec"
    )

    /**
     * SELECT_PHOTO is 100 and TAKE_PHOTO is 101; the two values differ so that the two photo
     * sources can be told apart.
     */
    val SELECT_PHOTO = 100
    val TAKE_PHOTO = 101
    var PERMISSION: Boolean = true
    private var chart: LineChart? = null
    /**
     * Starts empty and is not lateinit, so it can be read safely before any data is loaded.
     */
    var arrWorkoutDetail = ArrayList<WorkoutDetails>()
    var strweight = ""
    var strtemp = ""
    var strtype = ""
    private var barChart: BarChart? = null

    //PrimeCalendar
    lateinit var monthView: PrimeMonthView
    lateinit var df1: SimpleDateFormat
    private var isBeforeImage = true
    val LOADER_ID: Int = 1
    var maxDateCalendar: PrimeCalendar? = null
    /**
     * The product is 24*60*60*1000, which is the length of one day in milliseconds; the L suffix
     * makes the multiplication use Long arithmetic.
     */
    private val MILLIS_IN_WEEK = 24 * 60 * 60 * 1000L//86,400,000 millis
    /**
     * cal!! throws NullPointerException if cal is still null when a date is set, so cal must be
     * assigned before the dialog is shown.
     */
    val dateSetListener = object : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
            // DatePickerDialog reports monthOfYear counting from zero, as Calendar.MONTH does, so
            // no offset is needed.
            cal!!.set(Calendar.YEAR, year)
            cal!!.set(Calendar.MONTH, monthOfYear)
            cal!!.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            var myFormat = "MMM dd,yyyy"

            // Locale.US keeps the month abbreviation in English whatever the device locale is,
            // giving output such as "Mar 05,2024" for the pattern MMM dd,yyyy.
            val sdf = SimpleDateFormat(myFormat, Locale.US)

            txt_selected_date.text = sdf.format(cal!!.time)

        }
    }
    val calendarType = CalendarType.CIVIL
    /**
     * Created once, when the fragment is constructed, so it holds the instant the instance was
     * made and not the moment the picker opens.
     */
    val today: PrimeCalendar = CalendarFactory.newInstance(calendarType)
    /**
     * Property initializers run in declaration order, so maxDateCalendar is still null when this
     * line runs. Assigning maxDateCalendar later has no effect on this already-built single-day
     * picker.
     */
    val datePicker: PrimeDatePickerBottomSheet =
        PrimeDatePickerBottomSheet.newInstance(today, null, maxDateCalendar, PickType.SINGLE, null, null, null)
}
