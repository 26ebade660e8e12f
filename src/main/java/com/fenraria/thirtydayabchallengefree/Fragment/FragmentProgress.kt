/*
 * Holds the state for a workout progress screen: typefaces, text and image views, line and bar
 * chart references, weight and workout lists, before and after photo URIs with their choice flags,
 * and the objects used to pick a date. The class registers itself as the listener for seek bars,
 * chart selection, clicks and wheel pickers. Date choice runs through dateSetListener, which
 * writes into cal and shows the result in txt_selected_date, so cal must be set before that dialog
 * can report a date.
 */
package com.fenraria.thirtydayabchallengefree.Fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.aigestudio.wheelpicker.WheelPicker
import com.aminography.primecalendar.PrimeCalendar
import com.aminography.primecalendar.common.CalendarFactory
import com.aminography.primecalendar.common.CalendarType
import com.aminography.primedatepicker.OnDayPickedListener
import com.aminography.primedatepicker.PickType
import com.aminography.primedatepicker.fragment.PrimeDatePickerBottomSheet
import com.aminography.primedatepicker.monthview.PrimeMonthView
import com.bumptech.glide.Glide
import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.model.ImageUpload
import com.fenraria.thirtydayabchallengefree.model.Weight
import com.fenraria.thirtydayabchallengefree.model.WeightDb
import com.fenraria.thirtydayabchallengefree.model.WorkoutDetails
import com.fenraria.thirtydayabchallengefree.utility.Config
import com.fenraria.thirtydayabchallengefree.utility.Helper
import com.fenraria.thirtydayabchallengefree.utility.HiddenActivity
import com.fenraria.thirtydayabchallengefree.utility.ImageHelper
import com.fenraria.thirtydayabchallengefree.utility.OnSwipeTouchListener
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.ProgressDialogHelper
import com.fenraria.thirtydayabchallengefree.utility.RoundRectCornerImageView
import com.fenraria.thirtydayabchallengefree.utility.XYMarkerView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.Utils
import com.google.android.gms.ads.AdView
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.storage.FirebaseStorage
import com.theartofdev.edmodo.cropper.CropImage
import de.hdodenhof.circleimageview.CircleImageView
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Comparator
import java.util.Date
import java.util.HashMap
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
    lateinit var strMonth: String
    private var typeface: Typeface? = null
    lateinit var tv_cmonth: TextView
    lateinit var tv_cmonth_weight: TextView
    lateinit var config: Config
    lateinit var pref: Prefs
    lateinit var db: DatabaseHelper
    lateinit var arrweight: ArrayList<Weight>
    var urlImageAfter: String? = null
    var urlImageBefore: String? = null
    private var uriImageBefore: Uri? = null
    private var uriImageAfter: Uri? = null
    private var isPhotoBChoose = false
    private var PERMISSION_STORAGE = 0
    private var todayMonth: Int = 0
    var mFirebaseAnalytics: FirebaseAnalytics? = null
    private var isFromLogin: Boolean = false
    lateinit var arrdates: ArrayList<Date>
    /**
     * Both bounds start at 0.0 and keep that value until code assigns them.
     */
    private var lowestdateWeight: Double = 0.0
    private var highestdateWeight: Double = 0.0
    lateinit var strlastdate: String

    //weight unit
    lateinit var txt_weight_unit: TextView
    lateinit var txt_last_30_days: TextView
    lateinit var txt_before: TextView
    lateinit var txt_today_weight: TextView
    lateinit var txt_current_weight: TextView
    lateinit var txt_addWeight: TextView
    lateinit var txt_after: TextView
    lateinit var txt_share: TextView
    lateinit var txt_save_to_photo: TextView
    private var tvX: TextView? = null
    private var tvY: TextView? = null
    lateinit var img_before: ImageView
    lateinit var img_after: ImageView

    lateinit var txt_totalWorkout: TextView
    lateinit var txtCalories: TextView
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
    /**
     * Starts empty and is not lateinit, so it can be read safely before any data is loaded.
     */
    var arrWorkoutDetail = ArrayList<WorkoutDetails>()
    var strWholePart = ""
    var strtype = ""
    private var barChart: BarChart? = null

    //PrimeCalendar
    lateinit var monthView: PrimeMonthView
    private var isBeforeImage = true
    var maxDateCalendar: PrimeCalendar? = null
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
            var myFormat = "MMM dd, yyyy"

            // Locale.US keeps the month abbreviation in English whatever the device locale is,
            // giving output such as "Mar 05, 2024" for the pattern MMM dd, yyyy.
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

    /*
     * Shows a progress screen: onCreateView inflates the fragment_progress layout, loads two fonts
     * from assets and passes the view to initializeviews. getMonthStartMillis and getMonthEndMillis
     * turn currentMonth into the millisecond bounds of that month in the current year, and both
     * overwrite the shared cal field. The other fields hold layouts, chart axes, image URIs and weight
     * values.
     */
    /**
     * Implements the seek bar, chart-selection, click and wheel-picker listener interfaces so the
     * fragment itself can be registered as the listener for each.
     */
    /**
     * One week: 7 × 24 × 60 × 60 × 1000 = 604800000 ms.
     */
    val MILLIS_IN_WEEK = 604800000L

    /**
     * Zero-based month index as Calendar.MONTH expects, so 0 is January; both month-bound methods
     * read it.
     */
    private var currentMonth:Int = 0
    /**
     * Replaced with a fresh instance on every bound calculation, so it holds whichever boundary
     * was computed last.
     */
    private var cal: Calendar? = null


    /**
     * Returns local midnight on day 1 of currentMonth in the current year and default time zone.
     */
    private fun getMonthStartMillis(): Long{
        cal = Calendar.getInstance()
        cal!!.time = Date()
        cal!!.set(Calendar.MONTH, currentMonth)
        cal!!.set(Calendar.DAY_OF_MONTH, 1)
        cal!!.set(Calendar.HOUR_OF_DAY, 0)
        cal!!.set(Calendar.MINUTE, 0)
        cal!!.set(Calendar.SECOND, 0)

        val df: SimpleDateFormat =
            SimpleDateFormat("dd MMM yyyy", Locale.US)
        // The formatted date is only logged; the return value comes from cal.
        val starttime = df.format(cal!!.time)
        Log.e("starttime", starttime)

        return cal!!.time.time


    }

    private fun getMonthEndMillis(): Long {
        cal = Calendar.getInstance()
        cal!!.time = Date()
        cal!!.set(Calendar.MONTH, currentMonth)
        // getActualMaximum is read after MONTH is set, so it measures the target month; January
        // gives 31.
        cal!!.set(Calendar.DAY_OF_MONTH, cal!!.getActualMaximum(Calendar.DATE));
        // Hour 24 is accepted leniently and rolls to 00:00 of the next day, so the January bound
        // becomes 1 February 00:00.
        cal!!.set(Calendar.HOUR_OF_DAY, 24)
        cal!!.set(Calendar.MINUTE, 0)
        cal!!.set(Calendar.SECOND, 0)

        val df: SimpleDateFormat =
            SimpleDateFormat("dd MMM yyyy", Locale.US)
        val endtime = df.format(cal!!.time)
        Log.e("endtime", endtime)

        return cal!!.time.time


    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view: View = inflater.inflate(R.layout.fragment_progress, container, false)
        // Both fonts are lateinit, so they are assigned here before initializeviews receives the
        // view; context!! throws if the fragment is detached.
        tfRegular = Typeface.createFromAsset(context!!.assets, "SF-Pro-Text-Regular.ttf")
        tfLight = Typeface.createFromAsset(context!!.assets, "sf-pro-text-medium.ttf")
        initializeviews(view)
        return view
    }

    /*
     * Shows a workout progress screen: the all-time workout count and calorie total from the local
     * database, a calories chart and a weight chart, and the weight unit label. It may also show a
     * rating prompt depending on the day number passed in the arguments. `initializeviews` must run
     * first. It builds the helpers, binds every view and registers this fragment as the click
     * listener. Only after that does it fill in totals, photos and charts. `setWorkoutandCalory` fills
     * the two total labels by adding each stored workout row into the fields `totalWorkout` and
     * `totalCalories`, which belong to this fragment and start again from 0 on each call.
     */
    /**
     * One instance serves as the click, seek bar, chart selection and wheel picker listener, so clicks
     * on every registered view arrive at this same object.
     */
    /**
     * Holds the day number read from the "day" argument. It stays 0 when no workout name is
     * supplied, and 0 suppresses the rating prompt.
     */
    private var rateDay = 0
    /**
     * Totals. `setWorkoutandCalory` sets them to 0 and then adds every stored row, so a second
     * call, such as the one after the calories restore, does not count the rows twice.
     */
    var totalWorkout = 0

    /**
     * Needs the fragment attached to an activity and a context, because each `!!` here throws if
     * either is null.
     */
    private fun initializeviews(view: View) {
        db = DatabaseHelper(activity!!)
        config = Config()
        pref = Prefs(activity!!)
        progressDialogHelper = ProgressDialogHelper(activity!!)
        arrWorkoutDetail = ArrayList()
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity!!)
        tvX = view.findViewById(R.id.tvXMax1)
        tvY = view.findViewById(R.id.tvYMax1)
        tv_cmonth = view.findViewById(R.id.tv_cmonth)
        txt_today_weight = view.findViewById(R.id.txt_today_weight)
        txt_current_weight = view.findViewById(R.id.txt_current_weight)
        txt_last_30_days = view.findViewById(R.id.txt_last_30_days)
        tv_cmonth_weight = view.findViewById(R.id.tv_cmonth_weight)
        txt_before = view.findViewById(R.id.txt_before)
        txt_after = view.findViewById(R.id.txt_after)
        txt_share = view.findViewById(R.id.txt_share)
        txt_save_to_photo = view.findViewById(R.id.txt_save_to_photo)
        img_after = view.findViewById(R.id.img_after)
        img_before = view.findViewById(R.id.img_before)
        txt_addWeight = view.findViewById(R.id.txt_addWeight)
        txt_totalWorkout = view.findViewById(R.id.txt_totalWorkout)
        txtCalories = view.findViewById(R.id.txtCalories)
        txt_weight_unit = view.findViewById(R.id.txt_weight_unit)
        rel_chart = view.findViewById(R.id.rel_chart)
        lin_before_noimg = view.findViewById(R.id.lin_before_noimg)
        lin_after_noimg = view.findViewById(R.id.lin_after_noimg)
        lin_afterImage = view.findViewById(R.id.lin_afterImage)
        lin_beforeImage = view.findViewById(R.id.lin_beforeImage)
        txt_today_weight.setOnClickListener(this)
        txt_addWeight.setOnClickListener(this)
        arrweight = ArrayList()
        arrdates = ArrayList()

        typeface = Typeface.createFromAsset(context!!.assets, "sf-pro-text-medium.ttf")
        chart = view.findViewById(R.id.chart11)
        barChart = view.findViewById(R.id.chart)
        txt_before.setOnClickListener(this)
        txt_after.setOnClickListener(this)
        txt_share.setOnClickListener(this)
        lin_beforeImage.setOnClickListener(this)
        lin_afterImage.setOnClickListener(this)
        txt_save_to_photo.setOnClickListener(this)
        // The total and chart setup calls come after all `findViewById` bindings, because they
        // write into lateinit views that would otherwise throw an uninitialized-property error.
        setWorkoutandCalory()
        setPhoto()
        setUpcaloriesGraph()
        setUpWeightGraph()
        // Weights and calories kept in Firestore are read back into the local tables, which a
        // logout empties.
        setCalories()
        setWeight()
        val bundle = arguments
        if (bundle != null) {
            // `rateDay` is read only when "WorkoutName" is present and not empty. A bundle with a
            // day but no name leaves `rateDay` at 0.
            if (null != bundle.getString("WorkoutName")) {
                if (!bundle.getString("WorkoutName").equals("")) {
                    val workoutNameprogress = bundle.getString("WorkoutName")
                    rateDay = bundle.getInt("day")
                    Log.e("workoutNameprogress", workoutNameprogress)
                }
            }
        }
        Log.e("RATEDAY", rateDay.toString() + "")
        Log.e("RATEDAY modulo", (rateDay % 3).toString() + "")
        // The comparison ignores case, so "Imperial" also selects pounds. Any other value,
        // including an empty one, falls through to kilograms.
        if (pref.weightType.equals("imperial", true)) {
            txt_weight_unit.text = "Weight(lbs)"
        } else {
            txt_weight_unit.text = "Weight(kg)"
        }
        // Which prompt appears depends on `rateDay`. Day 1 and multiples of 3 such as 3, 6 or 9
        // show the simple dialog, and day 12 shows the dialog that has an opt-out button. Days
        // such as 2, 4 or 13 show nothing. The whole check is skipped once the preference has been
        // switched off.
        if (pref.isRateDialogShowInProgress) {
            if (rateDay != 0) {
                Log.e("progressrateDay", rateDay.toString() + "")
                Log.e("progressrateDay1233", (rateDay % 3).toString() + "")
                if (rateDay == 1 || rateDay % 3 == 0) {
                    if (rateDay == 12) {
                        rateDialog()
                    } else {
                        simpleRateDialog()
                    }
                }
            }
        }
    }

    fun simpleRateDialog() {
        val builder = AlertDialog.Builder(activity!!)
        builder.setMessage(resources.getString(R.string.enjoy_rate))
        builder.setPositiveButton(resources.getString(R.string.rate_yes),
                SimpleRateYesListener(this))
        builder.setNegativeButton(resources.getString(R.string.reset_no),
                SimpleRateNoListener(this))
        val dialog = builder.create()
        dialog.show()
    }

    fun rateDialog() {
        val builder = AlertDialog.Builder(activity!!)
        builder.setMessage(resources.getString(R.string.enjoy_rate))
        builder.setNeutralButton(resources.getString(R.string.dontShowagain)) { dialogInterface, i -> pref.setRateDialogShowInProgress(false) }
        builder.setPositiveButton(resources.getString(R.string.rate_yes),
                RateYesListener(this))
        builder.setNegativeButton(resources.getString(R.string.reset_no),
                RateNoListener(this))
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Adds calories and workout counts across every stored workout row. For example, rows with
     * calories 50 and 30 and counts 1 and 2, starting from zero, give totals of 80 and 3. An empty
     * list gives totals of 0. A null result from the database, or a null field in any
     * row, throws at its `!!`.
     */
    fun setWorkoutandCalory() {
        arrWorkoutDetail = db.allWorkoutData!!
        totalCalories = 0
        totalWorkout = 0
        if (arrWorkoutDetail.size > 0) {
            for (i in arrWorkoutDetail.indices) {
                totalCalories =
                    totalCalories + arrWorkoutDetail[i].workoutCalories!!.toInt()
                totalWorkout =
                    totalWorkout + arrWorkoutDetail[i].workoutCount!!.toInt()
            }
        }
        setUpcaloriesGraph()
        // Concatenating with "" turns the integer into text for the label.
        txt_totalWorkout.setText("" + totalWorkout)
        txtCalories.setText("" + totalCalories)
    }

    /**
     * Refreshes weight data by handing off entirely to `readWeightDataInFireStore`.
     */
    fun setWeight() {
        readWeightDataInFireStore()
    }

    /**
     * Refreshes calorie data by handing off entirely to `readCaloriesDataInFireStore`.
     */
    fun setCalories() {
        readCaloriesDataInFireStore()
    }

    /*
     * Fills a progress screen from the local database. setImage shows stored progress photos in a
     * before slot and an after slot. setUpcaloriesGraph styles the bar chart, records the current
     * month's date strings and draws the chart for the month's span. setlastWeight shows the latest
     * weight and the change between the weights stored on the lowest and highest dates.
     * setUpcaloriesGraph must run before setlastWeight, because it is the only place df1 is assigned
     * and setlastWeight formats today's date with it.
     */
    /**
     * Formats dates as "MMM dd, yyyy" in the US locale; it is assigned in setUpcaloriesGraph and
     * reused by setlastWeight to build the date passed to getLastWeight.
     */
    lateinit var df1: SimpleDateFormat

    fun setImage() {
        try {
            val arrayAllImages: ArrayList<ImageUpload> = db.imageFromDb!!
            if (arrayAllImages != null && arrayAllImages.size > 0) {
                for (i in arrayAllImages.indices) {
                    // Every photo is decoded from the URI stored in its imageData and given
                    // corners of radius 20 before it is displayed.
                    val bitmap = ImageHelper.getRoundedCornerBitmap(MediaStore.Images.Media.getBitmap(activity!!.contentResolver, Uri.parse(arrayAllImages[i].imageData)), 20)
                    // With a single photo only the "before" slot is filled; otherwise the first photo goes to "after"
                    if (arrayAllImages.size < 2) {
                        Glide.with(activity!!).load(bitmap).into(img_before)
                    } else {
                        // Each photo after the first is loaded into img_before in turn, so with
                        // several photos the last one ends up there.
                        if (i == 0) {
                            Glide.with(activity!!).load(bitmap).into(img_after)
                        } else {
                            Glide.with(activity!!).load(bitmap).into(img_before)
                        }
                    }
                }
            }
        } catch (e: Exception) {

        }


    }

    fun setUpcaloriesGraph() {


        // Turns off bar shadows, pinch zoom and the grid background, and draws values inside the
        // bars rather than above them.
        barChart!!.setDrawBarShadow(false)
        barChart!!.setDrawValueAboveBar(false)
        barChart!!.setPinchZoom(false)
        val description = barChart!!.description
        description.isEnabled = false
        barChart!!.setMaxVisibleValueCount(60)
        barChart!!.setDrawGridBackground(false)
        cal = Calendar.getInstance()

        df1 = SimpleDateFormat("MMM dd, yyyy", Locale.US)
        strlastdate = df1.format(cal!!.time)

        val monthFormat = SimpleDateFormat("MMM", Locale.US)
        val month = monthFormat.format(cal!!.time)

        val yearFormat = SimpleDateFormat("yyyy", Locale.US)
        val year = yearFormat.format(cal!!.time)

        // The first date is day 01 of the current month, in the same "MMM dd, yyyy" shape as
        // strlastdate; strMonth is the "MMM yyyy" label shown in tv_cmonth, and strCurrentMonth
        // keeps that label as the current month.
        strfirstdate = String.format(Locale.US, "%s 01, %s", month, year)
        strMonth = String.format("%s %s", month, year)
        strCurrentMonth = strMonth
        tv_cmonth.text = strMonth

        drawGraph(getMonthStartMillis(), getMonthEndMillis())
    }

    fun setlastWeight() {

        cal = Calendar.getInstance()

        // Today's date, formatted with df1, is the bound passed to getLastWeight.
        val strCurrentDate = df1.format(cal!!.time)
        val lastWeight = db.getLastWeight(strCurrentDate)

        // Shows at most two decimal places, e.g. 72.456 becomes 72.46 and 70.0 becomes 70.
        val df = DecimalFormat("##.##")
        txt_current_weight.text = df.format(lastWeight.weight)

        val lowestDate: String
        val highestDate: String


        lowestDate = db.getLowestDate()
        highestDate = db.gethighestDate()

        Log.e("lowestDate", lowestDate)
        Log.e("highestDate", highestDate)

        if (lowestDate.isNotEmpty()) {
            lowestdateWeight = db.getTodayWeight(lowestDate)
            Log.e("lowestdateWeight", lowestdateWeight.toString())
            Log.e("txt_current_weight.text", txt_current_weight.text.toString())
        }

        if (highestDate.isNotEmpty()) {
            highestdateWeight = db.getTodayWeight(highestDate)
            Log.e("highestdateWeight", highestdateWeight.toString())
        }

        // Change from the weight on the lowest date to the weight on the highest, e.g. 70.0 then
        // 68.5 gives -1.5.
        val weightDiff = highestdateWeight - lowestdateWeight
        Log.e("str_diff", weightDiff.toString())

        // Only a gain gets a leading "+", so 1.5 shows as +1.5; a loss already carries "-" from
        // the format, and zero shows as 0.
        if (weightDiff <= 0) {
            txt_last_30_days.text = "" + df.format(weightDiff)
        } else {
            txt_last_30_days.text = "+" + df.format(weightDiff)
        }
    }

    /*
     * Sets up a monthly weight line chart inside a fragment. It turns a shared Calendar into "MMM dd,
     * yyyy" strings for the first and last day shown, and uses them as the chart's x range in
     * millisecond timestamps. A swipe listener on the chart container moves that Calendar one month at
     * a time, rebuilds the same strings and label, then calls updateList. chart, tv_cmonth_weight and
     * rel_chart must be assigned before setUpWeightGraph runs, and that method must run before any
     * swipe.
     */
    /**
     * strfirstdate and strlastdate bound the shown month and are parsed back through df1, so both
     * must keep df1's "MMM dd, yyyy" pattern.
     */
    lateinit var strfirstdate: String
    /**
     * Set once at setup to today's "MMM yyyy" label, so swipes can tell when they land back on the
     * current month.
     */
    lateinit var strCurrentMonth: String

    @SuppressLint("ClickableViewAccessibility")
    fun setUpWeightGraph() {
        cal = Calendar.getInstance()
        df1 = SimpleDateFormat("MMM dd, yyyy", Locale.US)
        strlastdate = df1.format(cal!!.time)
        Log.e("strlastdate", strlastdate)
        var month: String
        var year: String
        val monthFormat = SimpleDateFormat("MMM", Locale.US)
        month = monthFormat.format(cal!!.time)
        val yearFormat = SimpleDateFormat("yyyy", Locale.US)
        year = yearFormat.format(cal!!.time)
        // For a calendar on the 14th of March this gives "Mar 01" followed by the year, and
        // strMonth becomes "Mar" and the year.
        strfirstdate = String.format(Locale.US, "%s 01, %s", month, year)
        strMonth = String.format("%s %s", month, year)
        strCurrentMonth = strMonth
        tv_cmonth_weight.setText(strMonth)
        setlastWeight()

        // swiping over the chart moves the shown month back or forward
        class SwipeListener(context: Context) : OnSwipeTouchListener(context), View.OnTouchListener
        {
            override fun onSwipeRight() {
                cal!!.add(Calendar.MONTH, -1)
                var monthFormat = SimpleDateFormat("MMM", Locale.US)
                month = monthFormat.format(cal!!.time)
                var yearFormat = SimpleDateFormat("yyyy", Locale.US)
                year = yearFormat.format(cal!!.time)
                strfirstdate = String.format(Locale.US, "%s 01, %s", month, year)
                strMonth = String.format("%s %s", month, year)
                tv_cmonth_weight.text = strMonth
                // Back on the current month, the range ends today. Any other month ends on its
                // last day; a leap-year February gives getActualMaximum 29, so "Feb 29".
                if (strCurrentMonth == strMonth)
                {
                    strlastdate = df1.format(Calendar.getInstance().time)
                }
                else
                {
                    strlastdate = String.format(Locale.US, "%s %s, %s", month, cal!!.getActualMaximum(Calendar.DAY_OF_MONTH), year)
                }
                updateList()
            }

            // Works like onSwipeRight but one month forward. A month past the current one ends on
            // its last day, since only the current month ends today.
            override fun onSwipeLeft() {
                cal!!.add(Calendar.MONTH, 1)
                var monthFormat = SimpleDateFormat("MMM", Locale.US)
                month = monthFormat.format(cal!!.time)
                var yearFormat = SimpleDateFormat("yyyy", Locale.US)
                year = yearFormat.format(cal!!.time)
                strfirstdate = String.format(Locale.US, "%s 01, %s", month, year)
                strMonth = String.format("%s %s", month, year)
                tv_cmonth_weight.text = strMonth
                if (strCurrentMonth == strMonth)
                {
                    strlastdate = df1.format(Calendar.getInstance().time)
                }
                else
                {
                    strlastdate = String.format(Locale.US, "%s %s, %s", month, cal!!.getActualMaximum(Calendar.DAY_OF_MONTH), year)
                }
                updateList()
            }
        }

        // activity!! throws if the fragment is not attached when this runs.
        rel_chart.setOnTouchListener(SwipeListener(activity!!))

        // no description text
        val description = chart!!.description
        description.isEnabled = false

        val l = chart!!.legend
        l.isEnabled = false

        xAxis = chart!!.xAxis
        xAxis.setDrawLabels(true)


        // Granularity is in x units, which here are milliseconds.
        xAxis.setGranularity(1f)

        xAxis.position = XAxis.XAxisPosition.BOTTOM

        if (isTablet()){
            xAxis.setTextSize(12f)

        }else{
            xAxis.setTextSize(10f)

        }

        xAxis.setYOffset(2.0f)


        xAxis.setTextColor(resources.getColor(R.color.blue))

        // x values are timestamps in milliseconds, spanning the shown month
        val startDate = df1.parse(strfirstdate)

        // A Float keeps 24 bits of mantissa, so present-day millisecond timestamps round to steps
        // of about two minutes. Day spacing on the axis is still kept.
        xAxis.axisMinimum = startDate.time.toFloat()

        val endDate = df1.parse(strlastdate)
        xAxis.axisMaximum = endDate.time.toFloat()

        yAxis = chart!!.axisLeft

        // axis range
        yAxis.isGranularityEnabled = true

        // The y range is fixed at 20 to 80 and is not fitted to the data.
        yAxis.axisMinimum = 20.0f
        yAxis.axisMaximum = 80.0f

        yAxis.textColor = resources.getColor(R.color.blue)

        // handle touch events
        chart!!.setOnChartValueSelectedListener(this)

        chart!!.setDrawGridBackground(false)

        if (isTablet())
        {
            yAxis.textSize = 12f
        }
        else{
            yAxis.textSize = 10f
        }

        // disable dual axis (only use LEFT axis)
        chart!!.axisRight.isEnabled = false

        // By this point the date strings hold the current month's range, the same state the swipe
        // handlers leave before they call updateList.
        updateList()

        chart!!.invalidate()
    }

    /*
     * Draws workout progress charts with MPAndroidChart: a bar chart of calories per workout day built
     * from arrWorkoutDetail, and a line chart filled with randomly generated points. drawGraph styles
     * the bar chart's axes, legend and marker, then calls setBarData. setBarData turns each
     * nonzero-calorie WorkoutDetails into a bar, and either swaps the values into the existing data
     * set or creates the first one. setData does the same create-or-update for the line chart. The
     * fragment is the bar chart's selection listener and logs selections, and both chart fields are
     * reached through !!, so they must be assigned before any of these methods run.
     */
    /**
     * Registered as the bar chart's value-selection listener in drawGraph, so bar taps arrive at
     * onValueSelected below.
     */
    /**
     * Line chart filled by setData; every access asserts non-null, so it must be assigned before
     * setData or a selection callback runs.
     */
    private var chart: LineChart? = null

    /**
     * Shared by the bar chart's axes and value labels; it is lateinit, so drawGraph and setBarData
     * throw if it is read before assignment.
     */
    lateinit var tfLight: Typeface


    /**
     * Formats x-axis positions as two-digit day labels; drawGraph also hands this instance to the
     * marker so tooltip days match the axis.
     */
    inner class DayAxisValueFormatter(private val chart: BarLineChartBase<*>) :
        ValueFormatter() {

        override fun getFormattedValue(value: Float): String {
            // toInt truncates, so 5.9 gives "5" and then "05", while 12.0 stays "12"; zero stays
            // "0", and a negative such as -5 is two characters long and is not padded.
            var label: String = "" + value.toInt()
            // pad single-digit days with a leading zero
            if (label.length == 1 && !label.equals("0")) {
                label = "0$label"
            }
            return label
        }
    }

    /**
     * Applies all bar chart styling, then loads the data through setBarData as the last step.
     */
    private fun drawGraph(start: Long, end: Long) {

        barChart!!.setOnChartValueSelectedListener(this)

        barChart!!.setDrawBarShadow(false)
        barChart!!.setDrawValueAboveBar(true)

        barChart!!.getDescription().setEnabled(false)

        // scaling can now only be done on x- and y-axis separately
        barChart!!.setPinchZoom(false)

        barChart!!.setDrawGridBackground(false)
        // One formatter instance serves both the x-axis labels and the marker below.
        val xAxisFormatter: DayAxisValueFormatter = DayAxisValueFormatter(barChart!!)

        val xAxis: XAxis = barChart!!.getXAxis()
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setTypeface(tfLight)
        xAxis.setDrawGridLines(false)
        // With granularity 1 the axis never labels fractional days, which keeps the formatter's
        // truncation from printing the same day twice.
        xAxis.granularity = 1f // only intervals of 1 day

        xAxis.labelCount = 7
        xAxis.valueFormatter = xAxisFormatter


        val custom: MyValueFormatter = MyValueFormatter("$")

        val leftAxis: YAxis = barChart!!.getAxisLeft()
        leftAxis.setTypeface(tfLight)
        leftAxis.setLabelCount(8, false)
        leftAxis.setValueFormatter(custom)
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        leftAxis.setSpaceTop(15f)
        // Bars start at zero, and the axis keeps 15 percent headroom above the tallest bar for the
        // value text drawn above it.
        leftAxis.setAxisMinimum(0f)

        val rightAxis: YAxis = barChart!!.getAxisRight()
        rightAxis.setEnabled(false)
        val l: Legend = barChart!!.getLegend()
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM)
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT)
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL)
        l.setDrawInside(false)
        l.setForm(Legend.LegendForm.SQUARE)
        l.setFormSize(9f)
        l.setTextSize(11f)
        l.setXEntrySpace(4f)

        // Uses activity!!, so drawGraph must run while the fragment is attached.
        val mv: XYMarkerView =
            XYMarkerView(activity!!, xAxisFormatter)
        mv.setChartView(
            chart
        ) // For bounds control
        barChart!!.setMarker(mv) // Set the marker to the chart

        setBarData()

    }

    /**
     * Create-or-update: if the chart already holds a data set, its first set receives the new
     * values in place. Otherwise a new BarData is built only when there is at least one entry, and
     * the chart's no-data text is shown when there are none.
     */
    private fun setBarData() {

        val values: ArrayList<BarEntry> = ArrayList()


        for (item: WorkoutDetails in arrWorkoutDetail) {
            // workoutCalories and workoutday are asserted non-null, and items whose calories
            // convert to integer 0 are skipped. For example, day 3 with 120 calories gives a bar
            // at x 3 of height 120.
            if (item.workoutCalories!!.toInt() != 0) {
                values.add(BarEntry(item.workoutday!!.toFloat(), item.workoutCalories!!.toFloat()))
            }
        }

        Log.e("valuesvalues", values.size.toString())


        var set1: BarDataSet
        if (barChart!!.getData() != null &&
            barChart!!.getData().dataSetCount > 0
        ) {
            Log.e("barChart", "barChart");

            set1 = barChart!!.getData().getDataSetByIndex(0) as BarDataSet
            set1.values = values


            // Notifying both the data object and the chart recomputes axis bounds for the replaced
            // values; without it the old extents would stay in use.
            if (values.size > 0) {
                barChart!!.getData().notifyDataChanged()
                barChart!!.notifyDataSetChanged()
            } else {
                barChart!!.setNoDataText("No chart data available");
                barChart!!.setNoDataTextColor(resources.getColor(R.color.blue))

            }


        } else {

            Log.e("ajHSdxbsn", "skjzdcjdjjndffj");


            if (values.size > 0) {


                // create a dataset and give it a type
                set1 = BarDataSet(
                    values,
                    null
                )
                set1.setDrawIcons(false)
                set1.setColor(ContextCompat.getColor(activity!!, R.color.blue))

                val dataSets: ArrayList<IBarDataSet> = ArrayList()

                dataSets.add(set1)
                val data: BarData = BarData(dataSets)
                data.setValueTextSize(10f)
                data.setValueTypeface(tfLight)
                // Bar width is in x-axis units, so each one-day slot gets a bar 0.19 days wide.
                data.setBarWidth(0.19f)
                barChart!!.setData(data)
            } else {
                barChart!!.setNoDataText("No chart data available");
                barChart!!.setNoDataTextColor(resources.getColor(R.color.blue))

            }
        }
    }

    /**
     * Fills the line chart with count random points whose values lie in [-30, range - 30). For
     * example, range 100 gives values from -30 up to just under 70. Each entry carries the star
     * drawable, but icons are turned off below.
     */
    private fun setData(count: Int, range: Float) {

        val values: java.util.ArrayList<Entry> = java.util.ArrayList()

        for (i in 0 until count) {
            val value = (Math.random() * range).toFloat() - 30
            values.add(
                Entry(
                    i.toFloat(), value, resources.getDrawable(R.drawable.star)
                )
            )
        }

        val set1: LineDataSet


        // When a data set already exists, its values are replaced and the method returns early, so
        // the mode toggle and invalidate at the end run only on first creation.
        if (chart!!.getData() != null &&
            chart!!.getData().dataSetCount > 0
        ) {
            set1 = chart!!.getData().getDataSetByIndex(0) as LineDataSet
            set1.values = values
            set1.notifyDataSetChanged()
            chart!!.getData().notifyDataChanged()
            chart!!.notifyDataSetChanged()
            return
        } else {
            // create a dataset and give it a type
            set1 = LineDataSet(values, "DataSet 1")

            set1.setDrawIcons(false)


            set1.setDrawValues(false)

            set1.color = Color.BLUE
            set1.setLineWidth(3f)
            set1.setDrawCircles(false)
            set1.setDrawCircleHole(false)
            set1.setFormLineWidth(3f)
            set1.disableDashedLine()
            set1.setFormSize(15f)
            set1.setValueTextSize(9f)
            set1.setDrawFilled(true)
            // The fill reaches down to the left axis minimum rather than to y = 0, so negative
            // values still fill toward the bottom of the chart.
            set1.fillFormatter = object : IFillFormatter {
                override fun getFillLinePosition(
                    dataSet: ILineDataSet?,
                    dataProvider: LineDataProvider?
                ): Float {
                    return chart!!.axisLeft.getAxisMinimum()
                }
            }

            // Drawable fills need API 18, so older devices fall back to a solid black fill.
            if (Utils.getSDKInt() >= 18) {
                // fill drawable on API 18 and above
                val drawable: Drawable? = ContextCompat.getDrawable(activity!!, R.drawable.fade_red)
                set1.setFillDrawable(drawable)
            } else {
                set1.setFillColor(Color.BLACK)
            }

            val dataSets: java.util.ArrayList<ILineDataSet> =
                java.util.ArrayList<ILineDataSet>()
            dataSets.add(set1) // add the data sets

            // create a data object with the data sets
            val data: LineData = LineData(dataSets)

            // set data
            chart!!.data = data
        }

        // switch every data set between linear and cubic bezier drawing
        for (dataSet: ILineDataSet in chart!!.getData().dataSets) {
            // A new data set starts in the library's default linear mode, so this toggle turns the
            // freshly created line into a cubic bezier curve.
            val lineSet = dataSet as LineDataSet
            lineSet.mode = if (lineSet.mode == LineDataSet.Mode.CUBIC_BEZIER)
                LineDataSet.Mode.LINEAR
            else
                LineDataSet.Mode.CUBIC_BEZIER
        }

        // Forces a redraw with the new data and drawing mode.
        chart!!.invalidate()
    }

    /**
     * Logs the selected entry plus the line chart's visible x range and full axis extents. It
     * reads chart with !!, so the line chart must be assigned even when the selection comes from
     * the bar chart.
     */
    override fun onValueSelected(e: Entry, h: Highlight) {
        Log.i(
            "Entry selected",
            e.toString()
        )
        Log.i(
            "LOW HIGH",
            "low: " + chart!!.getLowestVisibleX() + ", high: " + chart!!.getHighestVisibleX()
        )
        Log.i(
            "MIN MAX",
            "xMin: " + chart!!.getXChartMin() + ", xMax: " + chart!!.getXChartMax() + ", yMin: " + chart!!.getYChartMin() + ", yMax: " + chart!!.getYChartMax()
        )
    }

    /**
     * Called when the highlight is cleared; it only logs.
     */
    override fun onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.")
    }

    /*
     * Handles the progress screen's clicks, its photo save and share alerts, and a bottom-sheet weight
     * picker. onClick sends each view id to its own flow. The photo flows check the two choose flags
     * first, and show errorPhoto or successPhoto as needed. showSelectWeightDialog fills the wheels
     * from the stored weight type and resets strweight. At OK it fills in any missing part of
     * strweight, writes the text into txt_selected_weight, and builds a Weight from cal, df1, pref and
     * strMonth before calling updateList.
     */
    /**
     * Weight text picked on the wheels; an empty string means nothing was picked, and the OK
     * handler then uses the unit's default.
     */
    var strweight = ""
    /**
     * Set to 1 for the before slot and 2 for the after slot just before AddPhotoClick, so later
     * code can tell which image the user is choosing.
     */
    private var photoSlot = 0
    /**
     * Both flags must be true before the save and share actions go ahead; otherwise errorPhoto is
     * shown.
     */
    private var isPhotoAChoose = false

    /**
     * view!! throws on a null view; ids not listed below are ignored.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.lin_beforeImage -> {
                photoSlot = 1
                AddPhotoClick()
            }

            R.id.lin_afterImage -> {
                photoSlot = 2
                AddPhotoClick()
            }

            R.id.txt_save_to_photo -> {

                // The snapshot is taken only when both photos are chosen. The lin_photo_Share
                // layout is drawn to a bitmap, stored as a file, and that file's path is passed to
                // the media scanner with an empty completion callback.
                if (isPhotoAChoose && isPhotoBChoose) {
                    MediaScannerConnection.scanFile(
                        context,
                        arrayOf(
                            store(
                                drawToBitmap(requireView().findViewById<LinearLayout>(R.id.lin_photo_Share)!!)
                            ).absolutePath
                        ), null, { _, _ -> }
                    )
                    successPhoto()
                } else {
                    errorPhoto()
                }

                // This runs whether or not the save went ahead. At most one upload runs, and the
                // before image wins when both URIs are set.
                if (uriImageBefore != null) {
                    uploadBeforeImage()
                } else if (uriImageAfter != null) {
                    uploadAfterImage()
                }

            }

            R.id.txt_share -> {
                if (isPhotoAChoose && isPhotoBChoose) {
                    sharePhoto()
                } else {
                    errorPhoto()
                }
            }

            // The date shown in txt_selected_date is trimmed before it is handed to openDialog, so
            // stray spaces around it are dropped.
            R.id.txt_today_weight -> {
                showWeightDialog()

                val date: String = txt_selected_date.getText().toString()

                openDialog(date.trim())

            }

            R.id.txt_addWeight -> {
                showWeightDialog()
                val date: String = txt_selected_date.getText().toString()

                openDialog(date.trim())

            }
        }
    }

    /**
     * activity!! requires the fragment to be attached when this is called; the dialog has a single
     * OK button that only dismisses it.
     */
    fun errorPhoto() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity!!)

        builder.setMessage(resources.getString(R.string.photo_not_selected))

        builder.setPositiveButton(
            resources.getString(R.string.ok)
        ) { dialog, _ -> dialog.dismiss() }

        val dialog = builder.create()

        dialog.show()

    }

    fun successPhoto() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity!!)

        builder.setMessage(resources.getString(R.string.photo_success))

        builder.setPositiveButton(
            resources.getString(R.string.ok)
        ) { dialog, _ -> dialog.dismiss() }

        val dialog = builder.create()

        dialog.show()
    }

    /**
     * Clearing strweight and strWholePart first means an untouched picker falls back to the default
     * weight instead of reusing the last pick.
     */
    fun showSelectWeightDialog() {
        strweight = ""
        strWholePart = ""
        val weight_picker_dialog = BottomSheetDialog(activity!!)
        weight_picker_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so only the cancel and OK views close the sheet.
        weight_picker_dialog.setCancelable(false)
        val inflater: LayoutInflater = activity!!.layoutInflater
        @SuppressLint("InflateParams") val bottomSheetView: View = inflater.inflate(R.layout.row_dialog_fragment_transformation, null)
        weight_picker_dialog.window!!.setLayout(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        weight_picker_dialog.window!!
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        weight_picker_dialog.setContentView(bottomSheetView)
        val wheel_kg = weight_picker_dialog.findViewById<WheelPicker>(R.id.dialog_wheel_kg)
        val wheel_gram =
            weight_picker_dialog.findViewById<WheelPicker>(R.id.dialog_wheel_gram)
        val wheel_type = weight_picker_dialog.findViewById<ListView>(R.id.dialog_wheel_type)
        val cancel = weight_picker_dialog.findViewById<TextView>(R.id.dialog_tv_cancel)
        val ok = weight_picker_dialog.findViewById<TextView>(R.id.dialog_tv_ok)
        val weightType = getWeightType()
        if (weightType != null) {
            val weightAdapter: ArrayAdapter<String> =
                ArrayAdapter<String>(
                    activity!!, android.R.layout.simple_list_item_1, weightType
                )
            wheel_type!!.setAdapter(weightAdapter)
        }
        // A tap on a unit writes both strtype and pref.weightType at once. The wheels filled below
        // are not refilled here, but the OK handler reads pref.weightType again when pressed.
        wheel_type!!.setOnItemClickListener { parent, _, position, _ ->
            strtype = parent.getItemAtPosition(position) as String
            pref.weightType = strtype
            Log.e("pref.weightType", pref.weightType)
        }
        wheel_gram!!.data = getGramData()
        // The "matrix" unit gets 301 entries from getKgData, starting at position 50 with gram 0.
        // Any other unit gets 700 entries from getLbsData, starting at position 110 with gram 3.
        if (pref.weightType == "matrix") {
            wheel_kg!!.data = getKgData(301)
            wheel_kg.setSelectedItemPosition(50)
            wheel_gram.setSelectedItemPosition(0)
        } else {
            wheel_kg!!.data = getLbsData(700)
            wheel_kg.setSelectedItemPosition(110)
            wheel_gram.setSelectedItemPosition(3)
        }
        // Wheel selections go to this fragment's onItemSelected, which is where strweight gets
        // built.
        wheel_kg.setOnItemSelectedListener(this)
        wheel_gram.setOnItemSelectedListener(this)
        cancel!!.setOnClickListener { weight_picker_dialog.dismiss() }
        ok!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                weight_picker_dialog.dismiss()
                // A missing whole or decimal part is filled in from the default weight
                if (pref.weightType == "matrix") {
                    // Splitting on "." shows which part is missing. For example, "" gives 70.0,
                    // ".5" splits to ["", "5"] and gives 70.5, and "72." splits to ["72", ""] and
                    // gives 72.0.
                    if (strweight == "") {
                        txt_selected_weight.setText(String.format(Locale.US, "%s", "70.0"))
                    } else if (strweight.split(".").get(0) == "") {
                        txt_selected_weight.setText(String.format(Locale.US, "70%s", strweight))
                    } else if (strweight.split(".").get(1) == "") {
                        txt_selected_weight.setText(String.format(Locale.US, "%s0", strweight))
                    } else {
                        txt_selected_weight.setText(strweight)
                    }
                } else {
                    // Same fill-in rule with the other unit's defaults. For example, "" gives
                    // 154.3, ".7" gives 154.7, and "150." gives 150.3.
                    if (strweight == "") {
                        txt_selected_weight.setText(String.format(Locale.US, "%s", "154.3"))
                    } else if (strweight.split(".").get(0) == "") {
                        txt_selected_weight.setText(String.format(Locale.US, "154%s", strweight))
                    } else if (strweight.split(".").get(1) == "") {
                        txt_selected_weight.setText(String.format(Locale.US, "%s3", strweight))
                    } else {
                        txt_selected_weight.setText(strweight)
                    }
                }
                val objWeight: Weight = Weight()
                // Uses df1 and cal, so both must be set up before OK is pressed; the weight value
                // is parsed back from the text that was just written.
                objWeight.date = df1.format(cal!!.getTime()).toString()
                objWeight.weight = txt_selected_weight.getText().toString().toDouble()
                objWeight.weightType = pref.weightType
                objWeight.month = strMonth
                Log.e("strCurrentMonth", strMonth)
                // The stored weight comes from txt_today_weight, not from the value that was just
                // picked; updateList runs afterwards.
                pref.weight = txt_today_weight.getText().toString()
                updateList()
            }
        })
        weight_picker_dialog.show()
    }

    /*
     * Builds string lists for wheel pickers and runs a weight-entry dialog. The dialog first shows the
     * last stored weight for a date, then lets the user choose a date and a weight. On save, the
     * weight is converted to kilograms, rounded to one decimal, written through DatabaseHelper and
     * sent to writeWeightDataInFireStore, after which setlastWeight and updateList run. pref, db and
     * strCurrentMonth are lateinit and must be assigned before showWeightDialog runs, or reading them
     * throws.
     */
    /**
     * Assigned on each showWeightDialog call and read later by the save and weight click
     * listeners, so they always point at the latest dialog's views.
     */
    lateinit var txt_selected_date: TextView

    /**
     * Produces whole numbers from 20 up to maxWeight minus one as strings. For example, maxWeight
     * 23 gives "20", "21", "22", and any maxWeight of 20 or less gives an empty list.
     */
    fun getKgData(maxWeight: Int): ArrayList<String> {
        val arrayListDate: ArrayList<String> = ArrayList()
        for (i in 20 until maxWeight) {
            arrayListDate.add("" + i)
        }
        return arrayListDate;
    }

    /**
     * Same as getKgData but starts at 0, so maxWeight 3 gives "0", "1", "2".
     */
    fun getLbsData(maxWeight: Int): ArrayList<String> {
        val arrayListDate: ArrayList<String> = ArrayList()
        for (i in 0 until maxWeight) {
            arrayListDate.add("" + i)
        }
        return arrayListDate;
    }

    /**
     * Always ten entries, "0" through "9", since the range is inclusive.
     */
    fun getGramData(): ArrayList<String> {
        val arrayListDate: ArrayList<String> = ArrayList()
        for (i in 0..9) {
            arrayListDate.add("" + i)
        }
        return arrayListDate;
    }

    /**
     * Order matters to callers that pick by index: position 0 is "kg", position 1 is "lb".
     */
    fun getWeightType(): ArrayList<String> {
        val arrayListDate: ArrayList<String> = ArrayList()
        arrayListDate.add("kg")
        arrayListDate.add("lb")

        return arrayListDate;
    }

    fun showWeightDialog() {
        var cancel: TextView
        var save: TextView
        // activity!! throws if the fragment is not attached, so this must only be called while
        // attached.
        var dialog: Dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside touches will not close the dialog; only the cancel and save
        // handlers dismiss it.
        dialog.setCancelable(false)
        var inflater = activity!!.layoutInflater
        var rootview = inflater.inflate(R.layout.dialog_weightdate, null)
        dialog.getWindow()!!.setLayout(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        );
        dialog.getWindow()!!.setGravity(Gravity.TOP)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        dialog.setContentView(rootview)
        txt_selected_date = dialog.findViewById<TextView>(R.id.txt_selected_date)
        txt_selected_weight = dialog.findViewById<TextView>(R.id.txt_selected_weight)
        cancel = dialog.findViewById<TextView>(R.id.txt_cancel_weight)
        save = dialog.findViewById<TextView>(R.id.txt_save_weight)
        // Pattern gives a three-letter month, two-digit day and four-digit year in US English, the
        // same text shown in txt_selected_date and passed to the database.
        df1 = SimpleDateFormat("MMM dd, yyyy", Locale.US)
        var cal: Calendar = Calendar.getInstance()
        Log.e("cal!!.timetexttext", "" + cal.time)

        val weight: WeightDb
        // Looks up the last weight using today's formatted date; an empty date on the result is
        // treated as no stored entry, so today's date is shown instead.
        weight = db.getLastWeight(df1.format(cal.time))
        if (!weight.date.equals("")) {
            txt_selected_date.setText(weight.date)
        } else {
            txt_selected_date.setText(df1.format(cal.time))
        }
        // A zero weight means nothing stored, so a starting value is shown: 100.0 for imperial
        // users, 40.0 otherwise, displayed with one decimal as "100.0" or "40.0".
        if (weight.weight == 0.0) {
            if (pref.getWeightType().equals("imperial", true)) {
                weight.weight = 100.0
            } else {
                weight.weight = 40.0
            }
        }
        txt_selected_weight.setText("" + String.format("%.1f", weight.weight))

        txt_selected_date.setOnClickListener(DateClickListener(this))
        txt_selected_weight.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Passes the currently displayed date text, so the weight picker opens for that
                // date.
                openDialog(txt_selected_date.text.toString())
            }
        })
        cancel.setOnClickListener(CancelClickListener(dialog))
        save.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only non-empty date and weight texts lead to a save; otherwise a toast is shown.
                if (txt_selected_date.text.toString() != null && txt_selected_date.text.length > 0) {
                    if (txt_selected_weight.text.toString() != null && txt_selected_weight.text.length > 0) {
                        var weightKg: Double
                        // Imperial input is read as pounds and converted to kilograms, then
                        // rounded through a one-decimal string. For example, 150 becomes 68.0388,
                        // then "68.0", then 68.0. Metric input is only rounded: 72.46 becomes
                        // 72.5.
                        if (pref.getWeightType().equals("imperial", true)) {
                            weightKg =
                                txt_selected_weight.text.toString().toDouble()
                            weightKg = weightKg * 0.453592
                            weightKg = String.format("%.1f", weightKg).toDouble()
                        } else {
                            weightKg =
                                txt_selected_weight.text.toString().toDouble()
                            weightKg = String.format("%.1f", weightKg).toDouble()
                        }
                        // The boolean given to insertWeight follows what isDataWeight reports for
                        // the chosen date. Both calls pass the lowercased R.string.matrix text and
                        // strCurrentMonth.
                        if (db.isDataWeight(txt_selected_date.text.toString())) {
                            db.insertWeight(
                                weightKg,
                                txt_selected_date.text.toString(),
                                strCurrentMonth,
                                activity!!.resources.getString(R.string.matrix).toLowerCase(),
                                true,
                                activity!!
                            )
                        } else {
                            db.insertWeight(
                                weightKg,
                                txt_selected_date.text.toString(),
                                strCurrentMonth,
                                activity!!.resources.getString(R.string.matrix).toLowerCase(),
                                false,
                                activity!!
                            )
                        }
                        // Runs after the insert so both refreshes read the row just written.
                        setlastWeight()
                        updateList()

                        //Firebase
                        val weight = Weight()
                        // The remote copy carries the same kilogram value, date text and month as
                        // the database row.
                        weight.weight = weightKg
                        weight.date = txt_selected_date.text.toString()
                        weight.month = strCurrentMonth
                        writeWeightDataInFireStore(weight)

                    } else {
                        Toast.makeText(activity!!, "Please Select weight", Toast.LENGTH_SHORT)
                            .show()
                    }
                } else {
                    Toast.makeText(activity!!, "Please Select date", Toast.LENGTH_SHORT).show()
                }
                // Runs on every path, so the dialog also closes after a validation toast.
                dialog.dismiss()
            }
        })

        // Shown only after all views are bound and listeners attached.
        dialog.show()
    }

    /*
     * Draws the weight records as a dated line chart. drawGraph plots arrweight, which the code
     * treats as newest first. It needs chart, df1, xAxis, yAxis, rel_chart, txt_addWeight and arrweight to be set
     * before it is called.
     */
    var progressDialog: ProgressDialog? = null
    var lst_date = ArrayList<String>()

    var lin_chart1: LineChart? = null
    var lin_category: HorizontalScrollView? = null
    /**
     * Day, two-day and week lengths in milliseconds, used as x-axis steps and padding because
     * chart x values are epoch milliseconds.
     */
    private val MILLIS_IN_DAY: Long = 86400000
    private val MILLIS_IN_TWO_DAYS: Long = MILLIS_IN_DAY * 2

    lateinit var btn_more: ImageView

    private val xValues_heart: ArrayList<String?> = ArrayList()
    private val yValues_heart: ArrayList<Entry?> = ArrayList()


    /**
     * A new formatter object is returned on every read.
     */
    val xAxisValueFormatter: ValueFormatter
        get() = DayAxisValueFormatter(chart!!)

    @Throws(ParseException::class)
    fun drawGraph() {

        // Clearing first removes old data, so an empty record list leaves no stale line behind.
        chart!!.clear()
        // The copy is sorted by weight only to find the y range, so arrweight keeps its date order
        // for the x values.
        val byWeight = ArrayList<Weight>(arrweight)
        Collections.sort(byWeight, CompareWeight())

        if (arrweight.size > 0) {
            var diff: Long
            // With more than one record, a span of three days (259200000 ms) is under a week and
            // gives a one-day step, while a span of ten days gives a week.
            if (arrweight.size != 1) {
                diff = df1.parse(arrweight[0].date).time - df1.parse(
                    arrweight[arrweight.size - 1].date
                ).time
                // x axis step: a day for spans shorter than a week, otherwise a week
                diff = if (diff < MILLIS_IN_WEEK) {
                    MILLIS_IN_DAY
                } else {
                    MILLIS_IN_WEEK
                }
            } else {
                diff = MILLIS_IN_DAY
            }

            val oldestDate = arrweight[arrweight.size - 1].date
            Log.e("datedatedate", oldestDate)
            // A single record dated at midnight D gets a range from D minus twelve hours to D plus
            // four days. More records are padded by one step on each side.
            val minDiff = if (arrweight.size == 1) diff / 2 else diff
            xAxis.granularity = 2f

            val xMin = (df1.parse(oldestDate).time - minDiff).toDouble()
            Log.e("xMin", df1.parse(oldestDate).toString())
            val xMax = (df1.parse(arrweight[0].date).time + if (arrweight.size == 1) diff * 4 else diff).toDouble()
            Log.e("xMin", xMax.toString())

            // y range spans the lightest and heaviest records with a margin of 20
            val yMin = if (byWeight[0].weight!! < 20.0) 0.0 else byWeight[0].weight!! - 20.0
            val yMax = byWeight[byWeight.size - 1].weight!! + 20.0

            yAxis.axisMinimum = yMin.toFloat()
            yAxis.axisMaximum = yMax.toFloat()

            xAxis.axisMinimum = xMin.toFloat()
            xAxis.axisMaximum = xMax.toFloat()
        }

        val values = ArrayList<Entry>()
        for (wgt in this.arrweight) {
            // Zero weights are left off the line but still count in the axis ranges above.
            if (wgt.weight != 0.0) {
                val dayTime = df1.parse(wgt.date)

                val x = dayTime.time.toFloat()
                val y = wgt.weight!!.toFloat()

                values.add(Entry(x, y))
            }
        }
        // Reversing turns the newest-first records into ascending x order, which the chart's entry
        // lookup expects.
        values.reverse()

        // This local value shadows the xAxis field, so the formatter is set on the chart's own
        // axis object.
        val xAxis = chart!!.xAxis
        xAxis.valueFormatter = object : DayAxisValueFormatter1() {}
        chart!!.setNoDataTextColor(resources.getColor(R.color.blue))

        Log.e("values.size", values.size.toString())
        if (values.size > 0) {
            rel_chart.visibility = View.VISIBLE
            txt_addWeight.visibility = View.GONE

            val set1 = LineDataSet(values, "DataSet 1")
            set1.axisDependency = YAxis.AxisDependency.LEFT
            set1.color = resources.getColor(R.color.blue)
            set1.valueTextColor = resources.getColor(R.color.blue)
            set1.lineWidth = 1.5f

            // A single point is drawn as a labelled circle because a one-point line has no length
            // to show.
            if (values.size == 1) {
                set1.setDrawCircles(true)
                set1.setDrawValues(true)
                set1.setDrawFilled(true)
            } else {
                set1.setDrawCircles(false)
                set1.setDrawValues(false)
                set1.setDrawFilled(false)
            }
            set1.setDrawCircleHole(false)
            set1.setDrawIcons(false)
            set1.lineWidth = 3.0f
            set1.setFormLineWidth(3.0f)
            set1.disableDashedLine()
            set1.setFormSize(15f)
            set1.valueTextSize = 9f

            // fill down to the bottom of the left axis
            set1.setDrawFilled(true)
            // The fill reaches down to the left axis minimum that the range step set, rather than
            // to zero.
            set1.fillFormatter = IFillFormatter { _, _ ->
                chart!!.axisLeft.axisMinimum
            }

            // The drawable fill is used on API 18 and above; older devices get a plain black fill.
            if (Utils.getSDKInt() >= 18) {
                set1.fillDrawable = ContextCompat.getDrawable(activity!!, R.drawable.fade_red)
            } else {
                set1.fillColor = Color.BLACK
            }

            val dataSets = ArrayList<ILineDataSet>()
            dataSets.add(set1)

            val data = LineData(dataSets)
            data.setValueTextColor(resources.getColor(R.color.blue))
            data.setValueTextSize(9f)

            chart!!.data = data
            // switch each data set between cubic and linear drawing
            for (set in chart!!.data.dataSets) {
                val lineSet = set as LineDataSet
                lineSet.mode = if (lineSet.mode == LineDataSet.Mode.CUBIC_BEZIER) LineDataSet.Mode.LINEAR else LineDataSet.Mode.CUBIC_BEZIER
            }

            chart!!.invalidate()
        } else {
            rel_chart.visibility = View.GONE
            txt_addWeight.visibility = View.VISIBLE
        }
    }

    /**
     * Labels are dd/MM dates from the float epoch milliseconds, using the device time zone. At
     * current dates a float is precise to about two minutes, which does not change the day.
     */
    open inner class DayAxisValueFormatter1 : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            val dayMonthFormat = SimpleDateFormat("dd/MM", Locale.US)
            return dayMonthFormat.format(value.toLong())
        }
    }

    /**
     * Orders records by ascending weight and returns 1 when lhs is heavier. A
     * null weight throws through the !! operator.
     */
    inner class CompareWeight : Comparator<Weight> {
        override fun compare(lhs: Weight, rhs: Weight): Int {
            return if (lhs.weight!! < rhs.weight!!) {
                -1
            } else if (lhs.weight == rhs.weight) {
                0
            } else {
                1
            }
        }
    }

    /*
     * Builds a per-day weight series for a progress chart. A date range from strfirstdate to
     * strlastdate is expanded into every calendar day, the stored weights for strMonth are read from
     * db, and each day without a stored entry gets a zero-weight placeholder before the merged list is
     * ordered newest-first and passed to drawGraph. All dates travel as "MMM dd, yyyy" strings, so
     * df1, strfirstdate, strlastdate, strMonth, db, pref and arrweight must be set before either
     * update method runs. Wheel picks build a weight string from a whole part and a fraction, and a
     * bottom-sheet picker reformats the chosen day into the same date pattern.
     */
    fun updateList() {
        arrdates = ArrayList()

        arrdates = getDates(strfirstdate, strlastdate)

        arrweight.clear()

        arrweight = db.getWeightList(strMonth)!!

        Log.e("arrweight", arrweight.size.toString())
        for (i in 0 until arrweight.size) {
            // Strips each stored day from the range so only missing days remain; a stored date
            // outside the range removes nothing, since Date equality needs the exact same midnight
            // instant.
            arrdates.remove(df1.parse(arrweight[i].date))
        }

        // Days without a stored weight are added with a zero weight
        for (i in arrdates.indices) {
            arrweight.add(
                Weight(0.0,
                    df1.format(arrdates[i]),
                    strMonth,
                    pref.weightType
                )
            )

        }

        // An ascending sort followed by a reverse gives newest first: Jan 01, Jan 03, Jan 02 sorts
        // to 01, 02, 03 and then reverses to 03, 02, 01.
        Collections.sort(arrweight, StringDateComparator())

        Collections.reverse(arrweight)

        // Shows the chart whenever any entry exists, placeholders included; with an empty list the
        // add-weight prompt replaces it.
        if (arrweight.size >= 1) {
            rel_chart.visibility = View.VISIBLE
            txt_addWeight.visibility = View.GONE
            drawGraph()
            chart!!.invalidate()
        } else {
            rel_chart.visibility = View.GONE
            txt_addWeight.visibility = View.VISIBLE
        }

    }

    @Throws(ParseException::class)
    fun updateCaloriesList() {
        arrdates = ArrayList()

        arrdates = getDates(strfirstdate, strlastdate)

        arrweight.clear()

        arrweight = db.getWeightList(strMonth)!!

        for (i in arrweight.indices) {
            arrdates.remove(df1.parse(arrweight[i].date))
        }

        for (i in arrdates.indices) {
            arrweight.add(
                Weight(0.0,
                    df1.format(arrdates[i]),
                    strMonth,
                    pref.weightType
                )
            )

        }

        Collections.sort(arrweight, StringDateComparator())

        Collections.reverse(arrweight)

        // Unlike updateList, this draws only for two or more entries and never changes view
        // visibility.
        if (arrweight.size > 1) {
            drawGraph()
            chart!!.invalidate()
        }
    }

    // Returns every day from the first date through the second, inclusive
    private fun getDates(dateString1: String, dateString2: String): ArrayList<Date> {
        val dates = ArrayList<Date>()
        // This local format shadows the field df1, so the range can be built before the field is
        // assigned.
        val df1 = SimpleDateFormat("MMM dd, yyyy", Locale.US)

        var date1: Date? = null
        var date2: Date? = null

        try {
            date1 = df1.parse(dateString1)
            date2 = df1.parse(dateString2)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val cal1 = Calendar.getInstance()
        cal1.time = date1
        val cal2 = Calendar.getInstance()
        cal2.time = date2

        // Inclusive of both ends: Jan 30 to Feb 02 yields Jan 30, Jan 31, Feb 01 and Feb 02. A
        // start date after the end yields an empty list.
        while (!cal1.after(cal2)) {
            dates.add(cal1.time)
            cal1.add(Calendar.DATE, 1)
        }
        return dates
    }

    inner class StringDateComparator : Comparator<Weight> {

        /**
         * Each comparison parses both dates again with this format rather than comparing the
         * strings as text.
         */
        var dateFormat = SimpleDateFormat("MMM dd, yyyy", Locale.US)

        override fun compare(lhs: Weight, rhs: Weight): Int {

            try {
                return dateFormat.parse(lhs.date).compareTo(dateFormat.parse(rhs.date))
            } catch (e: ParseException) {
                e.printStackTrace()
                // An unparseable date makes the pair count as equal, so that entry keeps no fixed
                // place in the order.
                return 0
            }

        }
    }

    fun isTablet(): Boolean {
        val dm = resources.displayMetrics
        // Pixels divided by dots per inch give the physical size in inches; for example 1080/400 =
        // 2.7 and 1920/400 = 4.8.
        val screenWidth = dm.widthPixels / dm.xdpi
        val screenHeight = dm.heightPixels / dm.ydpi
        val size = Math.sqrt(
            Math.pow(screenWidth.toDouble(), 2.0) + Math.pow(screenHeight.toDouble(), 2.0)
        )
        // The diagonal is compared with 6 inches; the example above gives sqrt(2.7² + 4.8²) ≈
        // 5.51, so it is not a tablet.
        return size >= 6
    }

    override fun onItemSelected(picker: WheelPicker?, data: Any?, position: Int) {
        when (picker!!.id) {
            // The whole-number wheel keeps a trailing dot, so 72 is held as "72." until a fraction
            // is picked.
            R.id.dialog_wheel_kg -> strWholePart = "$data."

            // With a whole part already set, the fraction is appended directly ("72." and 5 give
            // "72.5"); with none set, the result starts with a dot (".5").
            R.id.dialog_wheel_gram -> strweight = if (strWholePart == "") {

                String.format(Locale.US, "%s.%s", strWholePart, data.toString())
            } else {
                String.format(Locale.US, "%s%s", strWholePart, data.toString())
            }
        }
        // When no fraction has been picked yet, the weight is just the whole part with its dot,
        // such as "72.".
        if (strweight == "")
            strweight = strWholePart
    }

    fun showDatePickerDialog() {
        monthView = PrimeMonthView(activity!!)
        maxDateCalendar = CalendarFactory.newInstance(calendarType)
        // Caps selectable days at day 25 of the current month in the civil calendar.
        maxDateCalendar!!.dayOfMonth = 25
        monthView.maxDateCalendar = maxDateCalendar

        datePicker.setOnDateSetListener(object : PrimeDatePickerBottomSheet.OnDayPickedListener {
            override fun onSingleDayPicked(singleDay: PrimeCalendar) {

                Log.e("singleDay", singleDay.longDateString)
                df1 = SimpleDateFormat("MMM dd, yyyy", Locale.US)
                // Reads the picked day's long date text with the pattern "EEEE, dd MMMM yyyy",
                // then writes it back in the list's "MMM dd, yyyy" form.
                val newDate = SimpleDateFormat(
                    "EEEE, dd MMMM yyyy",
                    Locale.US
                ).parse(singleDay.longDateString)
                Log.e("newDate", newDate.toString())
                txt_selected_date.text = df1.format(newDate)

                Log.e("txt_selected_date.text", txt_selected_date.text.toString())
            }

            override fun onMultipleDaysPicked(multipleDays: List<PrimeCalendar>) {
            }

            override fun onRangeDaysPicked(
                startDay: PrimeCalendar,
                endDay: PrimeCalendar
            ) {

            }
        })
        // Opens the bottom sheet in the activity's fragment manager; the listener above must
        // already be set to catch the first pick.
        datePicker.show(activity!!.supportFragmentManager, "SOME_TAG")

        monthView.onDayPickedListener = object : OnDayPickedListener {
            override fun onSingleDayPicked(day: PrimeCalendar) {

            }

            override fun onMultipleDaysPicked(days: List<PrimeCalendar>) {
            }

            override fun onRangeDaysPicked(startDay: PrimeCalendar, endDay: PrimeCalendar) {

            }
        }
    }

    /*
     * Lets the user fill a "before" and an "after" progress photo slot from the camera or the gallery,
     * crop each picture, show it, save a dated record of it in the database, and share a rendered
     * image of the comparison layout. AddPhotoClick checks the storage permission and copies photoSlot into
     * CHOOSEFLAG, then imagesPickerShow opens a dialog that starts a camera or gallery activity.
     * onActivityResult routes each result to the cropper, and the crop result fills one slot. The
     * shared state is tempFileUri, photoSlot, CHOOSEFLAG and the PERMISSION flag; sharePhoto follows the
     * same permission gate before building and sending the image file.
     */
    // Members used here but declared elsewhere in this class:
    //   private fun store(bm: Bitmap): File
    //   private fun drawToBitmap(layout: View): Bitmap
    //   fun sharePicSocialFirebase()
    /**
     * Holds the camera's output target while the camera runs, then the cropped file's URI once the
     * crop returns.
     */
    private var tempFileUri: Uri? = null
    /**
     * Snapshot of photoSlot taken when the picker opens; 1 marks the before slot, and onActivityResult
     * reads it to set isBeforeImage.
     */
    private var CHOOSEFLAG: Int = 0
    /**
     * Goes false only after the user denies the permission and the rationale is no longer offered;
     * only then do the photo and share paths show the settings dialog instead of relying on the
     * system prompt.
     */
    private var PERMISSION = true




    /**
     * Entry point for adding a photo: it opens the picker only when the permission is already
     * granted, otherwise the user must tap again after granting it.
     */
    fun AddPhotoClick() {
        if (checkPermission()) {
            CHOOSEFLAG = photoSlot
            imagesPickerShow()
        } else {
            // On a first or soft denial nothing more happens here, because checkPermission has
            // already raised the system prompt.
            if (!PERMISSION) {
                val builder = AlertDialog.Builder(activity!!)
                builder.setMessage("Allow permission to access photos, media, and files on your device")
                builder.setNeutralButton("OK") { dialogInterface, i ->
                    val intent =
                        Intent()
                    // Opens this app's system details screen so the user can grant the storage
                    // permission by hand.
                    intent.action =
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri: Uri =
                        Uri.fromParts("package", activity!!.packageName, null)
                    intent.setData(uri)
                    activity!!.startActivity(intent)
                }
                builder.create().show()
            }
        }
    }



    /**
     * Returns true at once if WRITE_EXTERNAL_STORAGE is granted; otherwise it starts the
     * asynchronous request with code 0 and returns false, and the answer arrives in
     * onRequestPermissionsResult.
     */
    fun checkPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this.activity!!,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                0
            )
            return false
        }
        return true
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == 0) {
            // Reads only index 0 because exactly one permission is requested under code 0.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // After a denial, a false rationale means the user chose not to be asked again, so
                // later taps go to the settings dialog.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ) {
                    PERMISSION = false
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("onActivityResult", "onActivityResult")
        // Cancelled or failed activities are ignored, so tempFileUri keeps its earlier value.
        if (resultCode == Activity.RESULT_OK) {
            Log.e("onActivityResult1", requestCode.toString() + "")
            if (requestCode == SELECT_PHOTO) {
                if (CHOOSEFLAG == 1) {
                    isBeforeImage = true
                } else {
                    isBeforeImage = false
                }
                // The gallery returns the chosen picture's content URI in the result intent.
                this.cropImage(data!!.data!!)
            } else if (requestCode == TAKE_PHOTO) {
                if (CHOOSEFLAG == 1) {
                    isBeforeImage = true
                } else {
                    isBeforeImage = false
                }
                // The camera wrote to the EXTRA_OUTPUT target, so the stored tempFileUri is
                // cropped instead of data.
                this.cropImage(tempFileUri!!)
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

                Log.e("CROP_IMAGE_ACTIVITY_REQUEST_CODE", "" + CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
                val result = CropImage.getActivityResult(data!!)
                // The cropped file replaces the camera target as tempFileUri, and the before and
                // after URIs are taken from it below.
                tempFileUri = result.uri
                val mBitmap: Bitmap = MediaStore.Images.Media.getBitmap(activity!!.contentResolver, tempFileUri)
                ImageHelper.getRoundedCornerBitmap(mBitmap, 15)

                // photoSlot 1 fills the before slot; any other value fills the after slot.
                if (photoSlot == 1) {
                    lin_before_noimg.visibility = View.GONE

                    Glide.with(activity!!).load(mBitmap).into(img_before)
                    val image_url: String = result.getUri().toString()
                    // Each cropped image is saved as an ImageUpload holding the crop URI string
                    // and the date from config, so every crop adds one row.
                    val current_date = config.getCurrentDate(activity!!)
                    val img = ImageUpload(image_url, current_date!!)
                    db.addImage(img)
                    uriImageBefore = tempFileUri!!
                    isPhotoAChoose = true
                } else {
                    lin_after_noimg.visibility = View.GONE
                    Glide.with(activity!!).load(mBitmap).into(img_after)
                    val image_url: String = result.getUri().toString()
                    val current_date = config.getCurrentDate(activity!!)
                    val img = ImageUpload(image_url, current_date!!)
                    db.addImage(img)
                    uriImageAfter = tempFileUri!!
                    isPhotoBChoose = true
                }


                // Save and share appear as soon as either slot holds a photo.
                if (isPhotoAChoose || isPhotoBChoose) {
                    txt_save_to_photo.visibility = View.VISIBLE
                    txt_share.visibility = View.VISIBLE
                }
            }
        }
    }

    // Method to handle crop image

    private fun cropImage(sourceUri: Uri) {
        // Started with this fragment as the target, so the crop result comes back to this
        // fragment's onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(sourceUri).start(activity!!, this)
    }
    
    @SuppressLint("NewApi")
    private fun imagesPickerShow() {
        // Builds the camera or gallery chooser from pickup_image_dialog; each option starts its
        // activity and then closes the dialog.
        val mDialogBuilder = androidx.appcompat.app.AlertDialog.Builder(activity!!)
        // get the layout inflater
        val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // inflate and adding layout to the view
        @SuppressLint("InflateParams") val dialogLayout = inflater.inflate(R.layout.pickup_image_dialog, null)
        mDialogBuilder.setView(dialogLayout)
        val cam = dialogLayout.findViewById<View>(R.id.tv_addcamera)
        val gal = dialogLayout.findViewById<View>(R.id.tv_addgallery)
        // showing the alert dialog
        val alertDialog = mDialogBuilder.show()
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        cam.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                gettingPicFromCamara()
                alertDialog.dismiss()
            }
        })
        gal.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                gettingPicFromGallery()
                alertDialog.dismiss()
            }
        })
    }

    // Method to take image from camara
    private fun gettingPicFromCamara() {
        val sdk = Build.VERSION.SDK_INT
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Asks camera apps that honour this extra to open in landscape.
        takePictureIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)

        val file = createImageFile()
        // Makes sure the folder exists before the camera app writes to it.
        file.parentFile.mkdirs()
        if (sdk >= Build.VERSION_CODES.N) {
            tempFileUri = FileProvider.getUriForFile(activity!!, "com.fenraria.thirtydayabchallengefree.fileprovider", file)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri)
        } else {
            tempFileUri = Uri.fromFile(file)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri)
        }
        startActivityForResult(takePictureIntent, TAKE_PHOTO)
    }

    // Method to take image from gallery
    private fun gettingPicFromGallery() {
        val intent: Intent
        // From KitKat on, the document picker is used and a persistable grant is requested so the
        // URI can still be read after the picker closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, intent.getBooleanExtra(HiddenActivity.ALLOW_MULTIPLE_IMAGES, false))
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        } else {
            intent = Intent(Intent.ACTION_GET_CONTENT)

        }

        // Limits the choice to images stored on the device, with read access granted to the
        // returned URI.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.type = "image/*"
        startActivityForResult(intent, SELECT_PHOTO)
    }

    // Method to create image file for storing image
    private fun createImageFile(): File {
        // The timestamp has one-second resolution, so two captures in the same second get the same
        // compare_<stamp>.jpg name and the second one overwrites the first.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val fileName = "compare_$timeStamp.jpg"

        // Files go in a folder named after R.string.app_name at the root of external storage.
        val path = Environment.getExternalStorageDirectory().absolutePath + "/" + getString(R.string.app_name)
        val dir = File(path)

        if (!dir.exists()) {
            dir.mkdirs()
        }

        return File(path, fileName)

    }

    /**
     * Loads the picture behind uri, rounds its corners with radius 30 into ivPic1, shows the
     * ribbon and hides the add-photo panel, and relabels the buttons to share and change photo;
     * getBitmap can throw IOException.
     */
    @Throws(IOException::class)
    fun setPictureInImageView(uri: Uri) {
        val bitmap: Bitmap = MediaStore.Images.Media.getBitmap(activity!!.contentResolver, uri)
        val roundedCornerBitmap = ImageHelper.getRoundedCornerBitmap(bitmap, 30)
        Glide.with(activity!!).load(roundedCornerBitmap).into(requireView().findViewById<RoundRectCornerImageView>(R.id.ivPic1))
        requireView().findViewById<CircleImageView>(R.id.ivPic).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.linear_ribbon).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.linear_addpic).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btnAddPhoto).text = this.resources.getString(R.string.share)
        requireView().findViewById<Button>(R.id.btnCancel).text = this.resources.getString(R.string.change_photo)
    }



    /**
     * Sharing uses the same permission gate as adding a photo; once it is granted,
     * sharePicSocialFirebase runs first, then lin_photo_Share is drawn to a bitmap, stored as a
     * file and passed to shareImage.
     */
    fun sharePhoto(){

        if (checkPermission()) {
            sharePicSocialFirebase()
            val shareLayout = requireView().findViewById<LinearLayout>(R.id.lin_photo_Share)
            shareImage(store(drawToBitmap(shareLayout)))


        } else {
            // Same settings fallback as in AddPhotoClick, shown only after a permanent denial.
            if (!PERMISSION) {
                val builder = AlertDialog.Builder(activity!!)
                builder.setMessage("Allow permission to access photos, media, and files on your device")
                builder.setNeutralButton("OK") { dialogInterface, i ->
                    val intent =
                        Intent()
                    intent.action =
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri: Uri =
                        Uri.fromParts("package", activity!!.packageName, null)
                    intent.setData(uri)
                    activity!!.startActivity(intent)
                }
                builder.create().show()
            }
        }

    }
    /*** Share the image using external applications */
    @SuppressLint("WrongConstant")
    fun shareImage(file: File) {

        // The authority is the package name plus ".fileprovider", which for this package matches
        // the camera path's hard-coded authority.
        val uri = FileProvider.getUriForFile(
            activity!!,
                activity!!.packageName + ".fileprovider",
                file
            )

        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "image/*"
        try {
            shareIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            // Do not allow multiple images
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                shareIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                shareIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
            }
            shareIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // EXTRA_STREAM carries the content URI, and the read grant added above lets the
            // receiving app open it.
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            // Shows a chooser titled "Share Screenshot"; if no activity can handle it, the catch
            // shows a short "No App Available" toast.
            startActivity(Intent.createChooser(shareIntent, "Share Screenshot"))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity!!, "No App Available", Toast.LENGTH_SHORT).show()
        }

    }

    /*
     * Fragment that pulls the signed-in user's "Progress" data from the Firestore document
     * UserData/<uid>, merges its "Calories" and "Weight" lists into the local DatabaseHelper store,
     * and then calls the graph and summary refresh routines. It also lets the user pick a weight with
     * two number pickers in a bottom sheet, and it can render a view into a JPEG file. Both Firestore
     * readers show progressDialogHelper before the request and dismiss it on success or failure, so
     * that helper must be initialized first, along with db, pref and txt_selected_weight, which are
     * all lateinit. The year filters keep only the date strings from the same calendar year as
     * Helper.getCurrentDateLocal.
     */
    /**
     * Registers itself as a listener for seek bars, chart value selection, clicks and wheel-picker
     * items. The chart-selection callbacks (onValueSelected, onNothingSelected) only log, so tapping
     * a chart point changes nothing.
     */
    var exercise_dates = arrayOf<String>()
    var dates: Array<String>? = null
    var weights = ArrayList<Double>();
    var nums = ArrayList<Float>();
    val LIMIT_LINE_WEIGHT = 0;
    lateinit var rootLayoutView: LinearLayout
    lateinit var shareImage: LinearLayout
    lateinit var chart_progress: LineChart
    var selectedType = 7
    var weekHeaderWidth = 70
    var cellHeight = 70
    private lateinit var mAdView: AdView
    /**
     * Holds the weight as text. openDialog reads it to preselect its pickers, and the Done button
     * rewrites it as "whole.digit" and persists the same string through pref.setWeight.
     */
    lateinit var txt_selected_weight: TextView
    lateinit var iv_edit: ImageView
    /**
     * openDialog declares a local dialog with this same name, so that method never assigns this
     * property.
     */
    lateinit var workout: BottomSheetDialog
    /**
     * Shown at the start of each Firestore read and dismissed in both the success and failure
     * listeners, each time only after an isShowing check.
     */
    lateinit var progressDialogHelper: ProgressDialogHelper

    /**
     * Returns true only when the date string, parsed with the US pattern of month abbreviation,
     * two-digit day, comma and four-digit year, falls in the same calendar year as
     * Helper.getCurrentDateLocal. A string that fails to parse, or any other exception, yields
     * false instead of propagating.
     */
    private fun checkIsCurrentYearWeight(date:String): Boolean {
        try {
            var date1: Date? =
                SimpleDateFormat("MMM dd,yyyy", Locale.US).parse(date)
            val cal = Calendar.getInstance()
            cal.time = date1
            var year = cal.get(Calendar.YEAR)
            val currentDate = Helper.getCurrentDateLocal()
            var cal1 = Calendar.getInstance()
            cal1.time = currentDate
            var toYear = cal1.get(Calendar.YEAR)
            if (toYear == year) {
                return true
            }
        } catch (e: Exception) {

        }

        return false
    }

    /**
     * Same year test as checkIsCurrentYearWeight and with the same "MMM dd,yyyy" pattern. It is
     * the predicate that getDatesFromCalory applies to each calorie day string.
     */
    private fun checkIsCurrentYearCalory(date:String): Boolean {
        try {
            var date1: Date? =
                SimpleDateFormat("MMM dd,yyyy", Locale.US).parse(date)
            val cal = Calendar.getInstance()
            cal.time = date1
            var year = cal.get(Calendar.YEAR)
            val currentDate = Helper.getCurrentDateLocal()
            var cal1 = Calendar.getInstance()
            cal1.time = currentDate
            var toYear = cal1.get(Calendar.YEAR)
            if (toYear == year) {
                return true
            }
        } catch (e: Exception) {

        }

        return false
    }

    /**
     * Year test for ISO-style "yyyy-MM-dd" strings, used by getDatesFromWeight. A string in the
     * month-name format throws on parse and so returns false.
     */
    private fun checkIsCurrentYear(date:String): Boolean {
        try {
            var date1: Date? =
                SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date)
            val cal = Calendar.getInstance()
            cal.time = date1
            var year = cal.get(Calendar.YEAR)
            val currentDate = Helper.getCurrentDateLocal()
            var cal1 = Calendar.getInstance()
            cal1.time = currentDate
            var toYear = cal1.get(Calendar.YEAR)
            if (toYear == year) {
                return true
            }
        } catch (e: Exception) {

        }

        return false
    }

    /**
     * Filters the caller's list in place, keeping only the current-year entries in their original
     * order. An empty list stays empty, and duplicate entries are kept as duplicates.
     */
    private fun getDatesFromCalory(days: MutableList<String>) {
        var mlist = mutableListOf<String>()
        if (days.count() > 0) {
            for (item in days) {
                if (checkIsCurrentYearCalory(item)) {
                    mlist.add(item)
                }
            }
        }
        // Survivors are collected in a separate list first, because removing from days while
        // iterating over it would throw ConcurrentModificationException. The caller's list is then
        // replaced with them.
        days.clear()
        days.addAll(mlist)
        mlist.clear()
    }

    /**
     * In-place current-year filter like getDatesFromCalory, but it expects "yyyy-MM-dd" strings.
     * An entry in any other format is dropped.
     */
    private fun getDatesFromWeight(days: MutableList<String>) {
        var mlist = mutableListOf<String>()
        if (days.count() > 0) {
            for (item in days) {
                if (checkIsCurrentYear(item)) {
                    mlist.add(item)
                }
            }
        }
        days.clear()
        days.addAll(mlist)
        mlist.clear()
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into a folder named after the app_name string,
     * directly under the external storage root. The file name carries a timestamp accurate to the
     * second, so two calls within the same second target the same name and the later one
     * overwrites the file.
     */
    private fun store(bm: Bitmap): File {

        val fileName = "compare_"+
            SimpleDateFormat(
                "yyyyMMdd_HHmmss"
            ).format(Date()) + ".jpg"
        val EXTERNAL_STORAGE_DIRECTORY = Environment.getExternalStorageDirectory()
        val dirPath = EXTERNAL_STORAGE_DIRECTORY.absolutePath + "/"+ resources.getString(R.string.app_name)
        Log.e("dirPath", dirPath)
        var file = File(dirPath)
        // mkdirs also creates any missing parent directories. Its Boolean result is ignored, and a
        // failure only shows up later when the stream cannot be opened.
        if (!file.exists()) {
            file.mkdirs()
        }

        var outFile = File(dirPath, fileName)
        // Any exception while opening, compressing or closing is printed, and the File is returned
        // anyway. Callers therefore cannot assume that the returned file exists or is complete.
        try {
            var outputStream = FileOutputStream(outFile);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return outFile
    }

    /**
     * Captures the view's current rendering through the drawing cache. The cache is switched on
     * only for this capture and switched off again right after Bitmap.createBitmap has taken its
     * result.
     */
    private fun drawToBitmap(layout: View): Bitmap {
        layout.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(layout.getDrawingCache())
        layout.isDrawingCacheEnabled = false

        return bitmap
    }

    /**
     * Shows a bottom sheet with two NumberPickers for a weight of the form whole.digit. The date
     * argument plays no part in the body. The whole-number picker spans 0..318 when the weight
     * type is "matrix" and 0..702 for any other type, and the decimal picker always spans 0..9.
     */
    private fun openDialog(date: String?) {

        var inflater = LayoutInflater.from(context)
        var v = inflater.inflate(R.layout.dialog_weight, null, false)
        var myNumberPicker1 = v.findViewById<NumberPicker>(R.id.np_string1)

        if (pref.getWeightType().equals("matrix", true)) {
            myNumberPicker1.minValue = 0
            myNumberPicker1.maxValue = 318
        } else {
            myNumberPicker1.minValue = 0
            myNumberPicker1.maxValue = 702
        }
        myNumberPicker1.wrapSelectorWheel = true
        var myNumberPicker2 = v.findViewById<NumberPicker>(R.id.np_string2)
        myNumberPicker2.minValue = 0
        myNumberPicker2.maxValue = 9
        myNumberPicker2.wrapSelectorWheel = true

        // Preselect the pickers from the current weight: whole part and single decimal digit
        if (txt_selected_weight.text.toString().isNotEmpty()) {
            // Example: the text "72.5" splits into ["72", "5"], so the pickers preselect 72 and 5.
            // Text without a dot, such as "72", sets only the first picker, and the second one
            // keeps its initial 0.
            if (txt_selected_weight.text.toString().contains(".")) {
                var parts: Array<String> =
                    txt_selected_weight.text.toString().split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                myNumberPicker1.value = parts[0].toInt()
                myNumberPicker2.value = parts[1].toInt()
            } else {
                myNumberPicker1.value = txt_selected_weight.text.toString().toInt()
            }
        } else {
            // With no stored weight text, the whole-number picker starts at 100 for "imperial" and
            // at 40 for "matrix". Any other type leaves it at its initial value.
            if (pref.getWeightType().equals("imperial", true)) {
                myNumberPicker1.value = 100
            } else if (pref.getWeightType().equals("matrix", true)) {
                myNumberPicker1.value = 40
            }
        }

            // The title feature is removed and both the window and the Material sheet container
            // (design_bottom_sheet) are made transparent, so only the inflated layout's own
            // background shows.
            var workout = BottomSheetDialog(context!!)
            workout.run {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window!!.setBackgroundDrawableResource(android.R.color.transparent)
                setContentView(v)
            }
            val bottomSheetDialog = workout.window!!.findViewById<View>(R.id.design_bottom_sheet)
            bottomSheetDialog.setBackgroundResource(android.R.color.transparent)
            workout.show()
        // Cancel only dismisses the sheet. Neither txt_selected_weight nor the stored preference
        // changes.
        v.findViewById<TextView>(R.id.tv_cancel)
            .setOnClickListener { workout.dismiss() }
            // Done joins the two picker values with a dot, for example 72 and 5 give "72.5". A
            // negative decimal is forced to 0. The text view is then updated, the same string is
            // saved through pref.setWeight, and the sheet closes.
            v.findViewById<TextView>(R.id.tv_done).setOnClickListener {
                Log.e("myNumberPicker1.value", "" + myNumberPicker1.value)
                Log.e("myNumberPicker2.value", "" + myNumberPicker2.value)
                var whole: Int = myNumberPicker1.value
                var tenth: Int = myNumberPicker2.value
                Log.e("v1", "" + whole)
                if (tenth < 0) {
                    tenth = 0
                }
                txt_selected_weight.text = "${whole}.${tenth}"
                pref.setWeight(txt_selected_weight.text.toString())
                workout.dismiss()
            }
    }

    /**
     * Reads the user's Firestore document once. For each map in Progress.Calories it upserts a day
     * through db.insertOrUpdateWorkOut. A signed-in FirebaseAuth user is required, because the uid
     * is taken with a non-null assertion.
     */
    private fun readCaloriesDataInFireStore() {
        progressDialogHelper.show()
        var mAuth = FirebaseAuth.getInstance()
        val user = mAuth.currentUser
        var userId: String = user!!.uid

        val firestore = FirebaseFirestore.getInstance()

        firestore.collection("UserData").document(userId).get()
            .addOnSuccessListener(OnSuccessListener<DocumentSnapshot> { documentSnapshot ->
                if (documentSnapshot.exists()) {
                    try {
                        var data = documentSnapshot.get("Progress")

                        if (data != null) {

                            var progress = data as Map<String, Any>
                            for (entry in
                            progress.entries) {
                                if (entry.key.toString().equals("Calories")) {

                                    var items = entry.value as List<Map<String, Any>>
                                    for (item in items) {
                                        // The last argument to insertOrUpdateWorkOut is true only
                                        // when a local row already exists for this Day_Complete
                                        // and its workoutday is above 0. A missing row, or a
                                        // workoutday of 0 or less, passes false.
                                        val savedDay = db.checkCaloryInserted(
                                            item.get("Day_Complete").toString()
                                        )
                                        if (savedDay != null) {
                                            if (savedDay.workoutday!!.toInt() > 0) {
                                                // CaloriesPerDay and WorkoutPerDay are parsed as Int
                                                // and then turned back into strings. A non-integer
                                                // value such as "12.5" throws NumberFormatException,
                                                // which the catch below handles, and that skips
                                                // every remaining item.
                                                val calories =
                                                    item.get("CaloriesPerDay").toString().toInt()
                                                val workoutPerDay =
                                                    item.get("WorkoutPerDay").toString().toInt()

                                                Log.e("totalCalory", calories.toString())
                                                db.insertOrUpdateWorkOut(
                                                    item.get("Day_Complete").toString(),
                                                    calories.toString(),
                                                    workoutPerDay.toString(),
                                                    true
                                                )
                                            } else {
                                                val calories =
                                                    item.get("CaloriesPerDay").toString().toInt()
                                                val workoutPerDay =
                                                    item.get("WorkoutPerDay").toString().toInt()

                                                db.insertOrUpdateWorkOut(
                                                    item.get("Day_Complete").toString(),
                                                    calories.toString(),
                                                    workoutPerDay.toString(),
                                                    false
                                                )
                                            }
                                        } else {
                                            val calories =
                                                item.get("CaloriesPerDay").toString().toInt()
                                            val workoutPerDay =
                                                item.get("WorkoutPerDay").toString().toInt()

                                            db.insertOrUpdateWorkOut(
                                                item.get("Day_Complete").toString(),
                                                calories.toString(),
                                                workoutPerDay.toString(),
                                                false
                                            )
                                        }
                                        // The calorie graph is refreshed after every single item,
                                        // while setWorkoutandCalory runs once after the whole list
                                        // has been processed.
                                        setUpcaloriesGraph()
                                    }
                                    setWorkoutandCalory()

                                }
                            }

                        }

                    } catch (e: java.lang.Exception) {
                        // Cast and parse errors are logged and swallowed here. Items upserted
                        // before the failure remain in the database.
                        Log.e("error", e.message + " err")
                    }
                }
                // This runs after the try block, so the dialog is dismissed even when the document
                // is missing, holds no Progress field, or fails to parse.
                if (progressDialogHelper.isShowing) {
                    progressDialogHelper.dismiss()
                }

            })
            .addOnFailureListener(OnFailureListener { e ->
                Log.v("firestore", "Error adding document", e)
                // A failed request leaves local data untouched and only dismisses the dialog.
                if (progressDialogHelper.isShowing) {
                    progressDialogHelper.dismiss()
                }
            })
    }

    /**
     * Reads Progress.Weight from the same Firestore document and inserts each entry through
     * db.insertWeight. Each entry is expected to carry "date" in "MMM dd,yyyy" form, plus "month",
     * a numeric "weight" and a "unit". A signed-in user is required, as for the calorie read.
     */
    private fun readWeightDataInFireStore() {

        progressDialogHelper.show()
        var mAuth = FirebaseAuth.getInstance()
        val user = mAuth.currentUser
        var userId: String = user!!.uid

        val simpleDateFormat =
            SimpleDateFormat("MMM dd,yyyy", Locale.US)
        val firestore = FirebaseFirestore.getInstance()

        firestore.collection("UserData").document(userId).get()
            .addOnSuccessListener(OnSuccessListener<DocumentSnapshot> { documentSnapshot ->
                if (documentSnapshot.exists()) {
                    try {
                        var data = documentSnapshot.get("Progress")

                        if (data != null) {

                            var progress = data as Map<String, Any>
                            for (entry in
                            progress.entries) {
                                if (entry.key.toString().equals("Weight")) {

                                    var items = entry.value as List<Map<String, Any>>

                                    for (item in items) {
                                        // The parsed date is normalized to 01:01:01.001 on its
                                        // day, and the resulting epoch milliseconds are written to
                                        // the debug log further down.
                                        var date = simpleDateFormat.parse(item.get("date").toString())
                                        var cal = Calendar.getInstance()
                                        cal.time = date
                                        cal.set(Calendar.HOUR_OF_DAY, 1)
                                        cal.set(Calendar.MINUTE, 1)
                                        cal.set(Calendar.SECOND, 1)
                                        cal.set(Calendar.MILLISECOND, 1)


                                        val weight = Weight()
                                        weight.date = item.get("date").toString()
                                        Log.e("datedatedate", weight.date!!)
                                        weight.month = item.get("month").toString()
                                        // The weight text must parse as a Double. Otherwise the
                                        // exception ends the loop, and the remaining entries and
                                        // setUpWeightGraph are skipped.
                                        weight.weight = item.get("weight").toString().toDouble()
                                        weight.weightType = item.get("unit").toString()

                                        // The lookup uses the trimmed date, but the stored date is
                                        // the untrimmed string. The Boolean passed to insertWeight
                                        // is true exactly when isDataWeight reports that the date
                                        // is already present.
                                        if (db.isDataWeight(item.get("date").toString().trim())) {
                                            db.insertWeight(
                                                weight.weight!!,
                                                weight.date!!,
                                                weight.month!!,
                                                weight.weightType!!,
                                                true,activity!!
                                            );
                                        } else {
                                            db.insertWeight(
                                                weight.weight!!,
                                                weight.date!!,
                                                weight.month!!,
                                                weight.weightType!!,
                                                   false, activity!!
                                            );
                                        }


                                        // drawGraph runs once per weight entry, and
                                        // setUpWeightGraph runs once after every key of Progress
                                        // has been scanned.
                                        drawGraph()
                                        Log.d("TAG", cal.time.time.toString())

                                    }
                                }
                            }
                            setUpWeightGraph()

                        }

                    } catch (e: java.lang.Exception) {
                        Log.e("error", e.message + " err")
                    }
                }
                // Dismissal sits outside the try block, so the dialog closes whether or not the
                // weight entries were processed.
                if (progressDialogHelper.isShowing) {
                    progressDialogHelper.dismiss()
                }

            })
            .addOnFailureListener(OnFailureListener { e ->
                Log.v("firestore", "Error adding document", e)
                // On failure only the dialog is dismissed, and no graph routine runs.
                if (progressDialogHelper.isShowing) {
                    progressDialogHelper.dismiss()
                }
            })
    }

    /*
     * Keeps a signed-in user's progress data in the Firestore document UserData/<uid>, under a
     * "Progress" map that holds a "Weight" array and a "Photo" map with "ProgressBefore" and
     * "ProgressAfter" arrays. A weight write first reads the document, removes any stored entry with
     * the same date using arrayRemove, then adds the new entry with arrayUnion. Every write uses merge
     * so that sibling fields survive. A photo read takes the last element of each photo array, loads
     * its image URL with Glide and sets a flag for each side it finds. After an image upload succeeds,
     * dated before and after entries are appended.
     */
    /**
     * Receives clicks, wheel selections, chart selections and seek bar changes through the listener
     * interfaces it implements, and sends all progress reads and writes to Firestore.
     */
    /**
     * Replaces the weight stored for newWeight.date with the new value. The !! on
     * currentUser throws if nobody is signed in.
     */
    private fun writeWeightDataInFireStore(newWeight: Weight) {
        val auth = FirebaseAuth.getInstance()
        val user = auth.currentUser!!
        val strUUID = user.uid

        val db = FirebaseFirestore.getInstance()

        // All work happens inside the success callback and only when the document exists, so a
        // user without a UserData document gets no weight stored.
        db.collection("UserData").document(strUUID).get().addOnSuccessListener { document ->
            if (document.exists()) {
                // When "Progress" is absent the cast yields null, the removal pass is skipped, and
                // the code goes straight to adding the entry.
                val nestedData = document.get("Progress") as Map<*, *>?
                if (nestedData != null) {
                    for ((s, value) in nestedData) {
                        val key = s as String
                        if (key == "Weight") {
                            val progressValue = value as List<*>
                            for (docCheck in progressValue) {
                                val dm = docCheck as Map<*, *>

                                // Remove the stored entry for the same date before adding the new one
                                if (dm["date"].toString() == newWeight.date!!) {
                                    // arrayRemove deletes only an element equal in every field, so
                                    // the entry is rebuilt from the stored date, weight and month.
                                    // Its unit comes from R.string.matrix in lowercase, so a
                                    // stored entry with another unit is not removed.
                                    val weightmodel = WeightDb()
                                    weightmodel.date =  dm["date"].toString()
                                    Log.e("WIRGHTT",pref.weightType)
                                    Log.e("TEMP WEIGHT",""+dm["month"].toString())

                                    weightmodel.weight =  dm["weight"].toString().toDouble()
                                    weightmodel.unit =  activity!!.resources.getString(R.string.matrix).toLowerCase()
                                    weightmodel.month =  dm["month"].toString()



                                    val oldData = hashMapOf("Weight" to FieldValue.arrayRemove(weightmodel))
                                    val nestedData1 = HashMap<String, Any>()
                                    nestedData1["Progress"] = oldData

                                    // Each matching entry triggers its own merged set, leaving the
                                    // rest of the Weight array in place.
                                    db.collection("UserData").document(strUUID).set(nestedData1, SetOptions.merge())
                                }
                                Log.d("TAG", dm["date"].toString())
                            }

                        }

                    }
                }


                // Its month comes from strCurrentMonth rather than from newWeight, so the
                // new entry always carries that month whatever its date.
                val weightModel = WeightDb()
                weightModel.date = newWeight.date!!
                Log.e("WIRGHTT1111",pref.weightType)
                Log.e("TEMP WEIGHT1111",""+newWeight.weight!!)

                weightModel.weight =  newWeight.weight!!
                weightModel.unit =  activity!!.resources.getString(R.string.matrix).toLowerCase()
                weightModel.month =  strCurrentMonth

                // arrayUnion adds the entry only if no equal element is already in the array, so
                // writing the same date, weight, unit and month twice stores it once.
                val weight = hashMapOf("Weight" to FieldValue.arrayUnion(weightModel))
                Log.e("wtData", weight.toString())
                val data = HashMap<String, Any>()
                data["Progress"] = weight

                db.collection("UserData").document(strUUID).set(data, SetOptions.merge())
                Log.d("TAG", data.toString())
            }
        }.addOnFailureListener {
        }
    }

    /**
     * Public entry point that loads the stored before and after photos into the views.
     */
    fun setPhoto(){
        readPhotoDataInFireStore()
    }

    /**
     * Shows the progress dialog, then fills the before and after image views from the stored photo
     * arrays. Both callbacks dismiss the dialog.
     */
    private fun readPhotoDataInFireStore() {
        progressDialogHelper.show()
        val auth = FirebaseAuth.getInstance()
        val user = auth.currentUser!!
        val strUUID: String = user.uid

        val db = FirebaseFirestore.getInstance()

        db.collection("UserData").document(strUUID).get().addOnSuccessListener { document ->
            if (document.exists()) {
                val nestedData = document.get("Progress") as Map<*, *>?
                if (nestedData != null) {
                    for ((s, value) in nestedData) {
                        val key = s as String
                        if (key == "Photo") {
                            // "Photo" must be a map and each photo key a list, or the casts throw.
                            val progressValue = value as Map<*, *>
                            for ((s1, value1) in progressValue) {
                                val photoKey = s1 as String
                                if (photoKey == "ProgressAfter") {
                                    val photos = value1 as List<*>
                                    if (photos.size != 0) {
                                        // The last element is the newest append. For example, with
                                        // three stored photos the index is 3 - 1 = 2.
                                        val last = photos[photos.size - 1] as Map<*, *>
                                        urlImageAfter = last["Image"].toString()
                                        // If the activity is finishing, the view and Glide updates
                                        // are skipped, but the URL and the flag below are still
                                        // recorded.
                                        if (!(context as Activity).isFinishing) {
                                            Log.e("urlimageafter", urlImageAfter)
                                            lin_after_noimg.visibility = View.GONE
                                            Glide.with(activity!!)
                                                    .load(urlImageAfter)
                                                    .into(img_after)
                                        }
                                        isPhotoBChoose = true
                                    }
                                }
                                if (photoKey == "ProgressBefore") {
                                    val photos = value1 as List<*>
                                    if (photos.size != 0) {
                                        val last = photos[photos.size - 1] as Map<*, *>
                                        urlImageBefore = last["Image"].toString()
                                        if (!(context as Activity).isFinishing) {
                                            Log.e("urlimagebefore", urlImageBefore)
                                            lin_before_noimg.visibility = View.GONE
                                            Glide.with(activity!!)
                                                    .load(urlImageBefore)
                                                    .into(img_before)
                                        }
                                        isPhotoAChoose = true
                                    }
                                }
                            }

                        }
                    }
                }

            }
            // Runs whether or not the document or its photo data exist, so the dialog never stays
            // open after a successful read.
            if (progressDialogHelper.isShowing) {
                progressDialogHelper.dismiss()
            }
        }.addOnFailureListener { e ->
            Log.v("firestore", "Error adding document", e)
            if (progressDialogHelper.isShowing) {
                progressDialogHelper.dismiss()
            }
        }
    }

    /**
     * Appends the current before and after URLs, each with today's date formatted as "MMM dd,yyyy"
     * in Locale.US. It then dismisses the dialog and shows a confirmation.
     */
    private fun sucessImageUpload() {
        val auth = FirebaseAuth.getInstance()
        val user = auth.currentUser
        val strUUID = user!!.uid
        val df = SimpleDateFormat("MMM dd,yyyy", Locale.US)

        val db = FirebaseFirestore.getInstance()
        db.collection("UserData").document(strUUID).get().addOnSuccessListener { document ->
            if (document.exists()) {
                //for Before
                val nestedData = hashMapOf("ProgressBefore" to FieldValue.arrayUnion(hashMapOf("Date" to df.format(Date()), "Image" to urlImageBefore)))
                val nestedData1 = HashMap<String, Any>()
                nestedData1["Photo"] = nestedData
                val nestedData2 = HashMap<String, Any>()
                nestedData2["Progress"] = nestedData1
                // Before and after go out as separate merged sets, so writing
                // Progress.Photo.ProgressBefore leaves ProgressAfter and Weight untouched, and the
                // second write does the same for its own array.
                db.collection("UserData").document(strUUID).set(nestedData2, SetOptions.merge())
                Log.d("TAG", nestedData2.toString())
                //for After
                val nestedDataAfter = hashMapOf("ProgressAfter" to FieldValue.arrayUnion(hashMapOf("Date" to df.format(Date()), "Image" to urlImageAfter)))
                val nestedData1after = HashMap<String, Any>()
                nestedData1after["Photo"] = nestedDataAfter
                val nestedData2after = HashMap<String, Any>()
                nestedData2after["Progress"] = nestedData1after


                db.collection("UserData").document(strUUID).set(nestedData2after, SetOptions.merge())
                Log.d("TAG", nestedData2after.toString())

                // The dismiss here is not guarded by isShowing, unlike the one in the failure
                // path.
                progressDialogHelper.dismiss()
                alert("Wahoo! Your image has been saved to your photos.")
            }
        }.addOnFailureListener { e ->
            Log.v("firestore", "Error adding document", e)
            if (progressDialogHelper.isShowing) {
                progressDialogHelper.dismiss()
            }
        }
    }

    /*
     * Uploads before/after progress photos to Firebase Storage, logs analytics events and shows result
     * dialogs; it also supplies chart axis/value formatters and comparators for weights, workouts and
     * dated entries. The upload chain starts at uploadBeforeImage, which reads uriImageBefore, uploads
     * the bytes, stores the download URL, and then either chains to uploadAfterImage when
     * uriImageAfter is set or finishes itself. Each successful path ends in a share*PicFirebase call,
     * which sets TAKEPHOTO, followed by sucessImageUpload. mFirebaseAnalytics and progressDialogHelper
     * must be assigned before an upload completes, because the callbacks dereference them.
     */
    /**
     * Set to true by shareBeforePicFirebase and shareAfterPicFirebase, so it becomes true only
     * after a successful upload.
     */
    private var TAKEPHOTO = false

    /**
     * These three empty overrides exist only to satisfy SeekBar.OnSeekBarChangeListener; seek bar
     * events have no effect here.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }

    /**
     * Shows the shared dialog only if it is not already up, because the before-image flow may
     * already have a dialog open when it chains here.
     */
    private fun uploadAfterImage() {
        if (!progressDialogHelper.isShowing) {
            progressDialogHelper.show()
        }
        // The object name is built as uid + "&" + this timestamp + ".png", so uploads by the same
        // user get distinct names as long as they are at least a second apart.
        val localDate = SimpleDateFormat("dd-MMMM-yyyy-hh:mm:ss", Locale.US).format(Date())
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val storageRef = FirebaseStorage.getInstance().reference
        val spaceRef =
            storageRef.child("progress_Images").child("AfterImages")
                .child(uid + "&" + localDate + ".png")
        // Decodes the full image behind uriImageAfter; the !! requires the fragment to be attached
        // to a context.
        val bitmap = MediaStore.Images.Media.getBitmap(context!!.contentResolver, uriImageAfter)
        val baos = ByteArrayOutputStream()
        // Re-encodes the bitmap as JPEG at quality 100 into memory, and putBytes uploads that byte
        // array.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val data = baos.toByteArray()
        val uploadTask = spaceRef.putBytes(data)

        // Rethrowing the upload failure makes the chained task fail, so the completion listener
        // below sees the error; on success the chain requests the object's download URL.
        uploadTask.continueWithTask { task ->
            if (!task.isSuccessful) {
                throw task.exception!!
            }
            spaceRef.downloadUrl
        }.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                if (progressDialogHelper.isShowing) {
                    progressDialogHelper.dismiss()
                }
                val downloadUri: Uri? = task.result
                urlImageAfter = downloadUri.toString() //<----Here is your publicly available URL

                Log.v("url", downloadUri.toString())

                // Logs the analytics event before the success message is shown.
                shareAfterPicFirebase()
                sucessImageUpload()
            } else {
                if (progressDialogHelper.isShowing) {
                    progressDialogHelper.dismiss()
                }
                Log.e("Exception", task.exception.toString())

                if (progressDialogHelper.isShowing) {
                    progressDialogHelper.dismiss()
                }
                errorInImageSave()
            }
        }
    }


    private fun uploadBeforeImage() {
        // This local dialog is separate from the progressDialogHelper field, so only this method's
        // success or error branch dismisses it.
        val progressDialogHelper = ProgressDialogHelper(activity!!)
        progressDialogHelper.show()

        val localDate = SimpleDateFormat("dd-MMMM-yyyy-hh:mm:ss", Locale.US).format(Date())
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val storageRef = FirebaseStorage.getInstance().reference
        val spaceRef =
            storageRef.child("progress_Images").child("BeforeImages")
                .child(uid + "&" + localDate + ".png")
        val bitmap = MediaStore.Images.Media.getBitmap(activity!!.contentResolver, uriImageBefore)
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val data = baos.toByteArray()
        val uploadTask = spaceRef.putBytes(data)

        uploadTask.continueWithTask { task ->
            if (!task.isSuccessful) {
                throw task.exception!!
            }
            spaceRef.downloadUrl
        }.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                if (progressDialogHelper.isShowing) {
                    progressDialogHelper.dismiss()
                }
                val downloadUri: Uri? = task.result
                urlImageBefore = downloadUri.toString() //<----Here is your publicly available URL

                Log.v("url", downloadUri.toString())

                // When both photos were picked, the after upload runs next and ends with
                // take_after_photo and the success message, so take_before_photo is logged only
                // when the before photo is uploaded alone.
                if (uriImageAfter != null) {
                    uploadAfterImage()
                } else {
                    shareBeforePicFirebase()
                    sucessImageUpload()
                }
            } else {
                Log.e("Exception", task.exception.toString())

                if (progressDialogHelper.isShowing) {
                    progressDialogHelper.dismiss()
                }

                errorInImageSave()
            }
        }
    }

    /**
     * These events send empty bundles; mFirebaseAnalytics must be non-null, or !! throws.
     */
    fun shareBeforePicFirebase() {
        val bundle = Bundle()
        mFirebaseAnalytics!!.logEvent("take_before_photo", bundle)
        TAKEPHOTO = true
    }

    fun shareAfterPicFirebase() {
        val bundle = Bundle()
        mFirebaseAnalytics!!.logEvent("take_after_photo", bundle)
        TAKEPHOTO = true
    }

    fun sharePicSocialFirebase() {
        val bundle = Bundle()
        mFirebaseAnalytics!!.logEvent("share_photo_progress", bundle)
    }

    private fun errorInImageSave() {
        // Not cancelable, so the user must press Ok, whose null listener simply closes the dialog.
        AlertDialog.Builder(context)
            .setTitle("Error!")
            .setCancelable(false)
            .setMessage("Error in saving image.")
            .setPositiveButton("Ok", null)
            .show()
    }

    inner class MyValueFormatter(private val suffix: String) : ValueFormatter() {

        private val mFormat: DecimalFormat

        init {
            mFormat = DecimalFormat("##0.0") // use one decimal
        }

        override fun getAxisLabel(value: Float, axis: AxisBase?): String {

            // Values of 1 or more are truncated to integers (72.8f gives "72"), zero gives "0",
            // and anything else keeps one decimal (0.5f gives "0.5").
            if (value >= 1) {
                return "" + value.toInt()
            } else {
                return if (value == 0f) {
                    "0"
                } else String.format("%.1f", value)
            }
        }

        override fun getFormattedValue(value: Float): String {

            Log.v("format", "" + value)

            // For 3f this returns "Value of a: 3.0"; String.format uses the default locale, so the
            // decimal separator can vary.
            return String.format("Value of a: %.1f", value)
        }
    }

    fun alert(message: String) {
        // The !! requires the fragment to be attached; the neutral OK button only dismisses the
        // dialog.
        val dialog = AlertDialog.Builder(activity!!)
        dialog.setTitle("Saved!")
        dialog.setMessage(message)

        dialog.setNeutralButton("OK", DialogInterface.OnClickListener { dialogInterface, _ ->
            dialogInterface.dismiss()
        })

        Log.d("Alert", "Showing alert dialog: $message")
        dialog.create().show()
    }

    inner class CompareWorkout : Comparator<WorkoutDetails> {

        override fun compare(lhs: WorkoutDetails, rhs: WorkoutDetails): Int {

            // Compares workoutCalories with compareTo and returns -1 or 0 for less or equal; both
            // values must be non-null.
            return if (lhs.workoutCalories!!.compareTo(rhs.workoutCalories!!) < 0) -1 else if (lhs.workoutCalories == rhs.workoutCalories) 0 else 1
        }
    }
}
