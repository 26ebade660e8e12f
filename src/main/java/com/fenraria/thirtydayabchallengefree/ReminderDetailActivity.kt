/*
 * Shows a user's water intake and step counts for one week at a time, as two bar charts in panels
 * the user switches between, with progress labels and seek bars beside them. The week being viewed
 * is kept as two "dd-MMM-yyyy" strings, startPreviousWeekDate and endPreviousWeekDate, and the
 * water and steps panels share them. The arrow buttons call getCurrentWeekDate1 or
 * getCurrentWeekDate1Steps with -1 or 1. Each call moves those bounds, reads seven days of records
 * from DatabaseHelper, and then builds a chart: setUpWaterGraph, then drawGraph, then setBarData,
 * or setUpWalkGraph, then drawGraphWalks, then setBarWalkData. Bars are placed at x = whole days
 * since the epoch, and axis formatters turn those numbers back into weekday labels.
 */
package com.fenraria.thirtydayabchallengefree

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.model.WalkDetail
import com.fenraria.thirtydayabchallengefree.model.WaterDetail
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.ProgressDialogHelper
import com.fenraria.thirtydayabchallengefree.utility.SFProTextView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.r0adkll.slidr.Slidr
import com.r0adkll.slidr.model.SlidrConfig
import com.r0adkll.slidr.model.SlidrListener
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Registers itself as the chart selection listener for both charts, so taps on a bar are delivered
 * to onValueSelected and onNothingSelected below.
 */
class ReminderDetailActivity : AppCompatActivity(), OnChartValueSelectedListener {
    /**
     * Scratch Calendar that several methods reassign and then read straight away; no value carries
     * over between calls that a later step relies on.
     */
    private var cal: Calendar? = null
    /**
     * A Kotlin property named title would produce a getTitle() getter that clashes with
     * Activity.getTitle(), so the annotation gives the JVM getter a different name.
     */
    @get:JvmName("getTitle_2")
    lateinit var title: String
    lateinit var df1: SimpleDateFormat
    lateinit var tv_cmonth_steps: TextView
    lateinit var txt_weekDate_steps: TextView
    lateinit var strlastdate: String
    lateinit var strMonth: String
    lateinit var strCurrentMonth: String
    lateinit var strfirstdate: String
    /**
     * Passed to Calendar.MONTH by getMonthStartMillis and getMonthEndMillis. Calendar months are
     * zero-based, so 0 selects January.
     */
    private var currentMonth: Int = 0
    lateinit var prefs: Prefs
    lateinit var actionbar_title: TextView
    lateinit var progressDialogHelper: ProgressDialogHelper
    /**
     * The seven days of the viewed week, in date order. getCurrentWeekDate1 fills it, and
     * setBarData turns it into bars.
     */
    var arrayWaterList = ArrayList<WaterDetail>()
    /**
     * Holds every water row from db.allWaterDataDes while setLastSevenDayData is summing them.
     */
    var arrayDetailWaterLit = ArrayList<WaterDetail>()
    /**
     * Only the days of the viewed week that have a stored walk record, so it holds between zero
     * and seven entries.
     */
    var walkDetailList = ArrayList<WalkDetail>()
    /**
     * Millilitres shown in the placeholder water label. The week methods reset it to 0, and the
     * summing methods use local variables of the same name that hide it.
     */
    var count: Int = 0
    lateinit var db: DatabaseHelper
    lateinit var imbtnClose: ImageButton
    lateinit var txt_water: TextView
    lateinit var txt_steps: TextView
    lateinit var txt_editGoal: TextView
    lateinit var txt_weekDate: TextView
    lateinit var txt_detail_per: TextView
    lateinit var txt_detail_per_steps: TextView
    lateinit var seekbar_water: SeekBar
    lateinit var webView: WebView
    lateinit var seekbar_steps: SeekBar
    lateinit var txt_watercount: TextView
    lateinit var txt_stepscount: TextView
    lateinit var img_nextWeek: ImageView
    lateinit var img_nextWeek_steps: ImageView
    lateinit var img_preWeek_stpes: ImageView
    lateinit var img_preWeek: ImageView
    lateinit var tfLight: Typeface
    lateinit var chart_steps: BarChart
    lateinit var lin_steps: LinearLayout
    lateinit var lin_Water: LinearLayout

    /**
     * Monday and Sunday of the viewed week as "dd-MMM-yyyy" text. Empty means no week has been
     * computed yet, and the week methods fall back to the current week in that case. Both tabs
     * read and write these two fields.
     */
    var startPreviousWeekDate: String = ""
    var endPreviousWeekDate: String = ""

    /**
     * Bar entries for the water chart. setBarData rebuilds this list on every call.
     */
    var values = ArrayList<BarEntry>()

    // X values are days since the epoch; shown as short weekday names
    private val dateFormatter = IAxisValueFormatter { value, _ ->
        SimpleDateFormat("EEE", Locale.US).format(Date(TimeUnit.DAYS.toMillis(value.toLong())))
    }
    /**
     * The water chart, bound in init. Every chart method dereferences it with !!, so none of them
     * may run before init.
     */
    private var barChart: BarChart? = null

    /**
     * Returns local midnight on day 1 of month currentMonth in the current year, in epoch
     * milliseconds. The milliseconds field is not cleared, so the current millisecond stays in the
     * result.
     */
    private fun getMonthStartMillis(): Long {
        cal = Calendar.getInstance()
        cal!!.setTime(Date())
        cal!!.set(Calendar.MONTH, currentMonth)
        cal!!.set(Calendar.DAY_OF_MONTH, 1)
        cal!!.set(Calendar.HOUR_OF_DAY, 0)
        cal!!.set(Calendar.MINUTE, 0)
        cal!!.set(Calendar.SECOND, 0)

        val sdf = SimpleDateFormat("dd MMM yyyy", Locale.US)
        Log.e("starttime", sdf.format(cal!!.time))
        return cal!!.time.time
    }

    /**
     * Returns the instant just past the last day of month currentMonth. For January, day 31 at
     * hour 24 rolls over in the lenient Calendar to 00:00 on the 1st of February.
     */
    private fun getMonthEndMillis(): Long {
        cal = Calendar.getInstance()
        cal!!.setTime(Date())
        cal!!.set(Calendar.MONTH, currentMonth)
        // getActualMaximum is read after MONTH has been set, so the day count is that of the
        // target month: 31 for January, 28 or 29 for February.
        cal!!.set(Calendar.DAY_OF_MONTH, cal!!.getActualMaximum(Calendar.DAY_OF_MONTH))
        // HOUR_OF_DAY 24 is outside the 0..23 range, and a lenient Calendar carries it into the
        // following day at midnight.
        cal!!.set(Calendar.HOUR_OF_DAY, 24)
        cal!!.set(Calendar.MINUTE, 0)
        cal!!.set(Calendar.SECOND, 0)

        val sdf = SimpleDateFormat("dd MMM yyyy", Locale.US)
        Log.e("endtime", sdf.format(cal!!.time))

        return cal!!.time.time
    }

    /**
     * Order matters here. The layout must be set before init looks up views, and prefs and tfLight
     * must exist before init, because init reads prefs and draws the water chart with tfLight.
     */
    override protected fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Attaches the swipe-to-close behaviour as soon as the content view exists.
        setContentView(R.layout.activity_reminderdetail)
        SwipeBackGestureNavigation()
        prefs = Prefs(this)
        tfLight = Typeface.createFromAsset(assets, "SF-Pro-Text-Regular.ttf")
        arrayWaterList = ArrayList()
        arrayDetailWaterLit = ArrayList()
        walkDetailList = ArrayList()
        // Click handlers are attached only after init has bound every view they use.
        init()
        onClicklistener()
    }

    /**
     * Binds all views, opens on the water panel with the steps panel hidden, then loads and draws
     * the current week and today's water progress.
     */
    private fun init() {
        db = DatabaseHelper(this)
        imbtnClose = findViewById(R.id.imbtnClose)
        txt_water = findViewById(R.id.txt_water)
        txt_steps = findViewById(R.id.txt_steps)
        txt_editGoal = findViewById(R.id.txt_editGoal)
        txt_weekDate = findViewById(R.id.txt_weekDate)
        barChart = findViewById(R.id.chart)
        seekbar_water = findViewById(R.id.seekbar_water)
        txt_watercount = findViewById(R.id.txt_watercount)
        txt_detail_per = findViewById(R.id.txt_detail_per)
        img_nextWeek = findViewById(R.id.img_nextWeek)
        img_preWeek = findViewById(R.id.img_preWeek)

        actionbar_title = findViewById(R.id.actionbar_title)
        actionbar_title.text = resources.getString(R.string.Water)
        seekbar_steps = findViewById(R.id.seekbar_steps)
        txt_stepscount = findViewById(R.id.txt_stepscount)
        txt_detail_per_steps = findViewById(R.id.txt_detail_per_steps)
        img_preWeek_stpes = findViewById(R.id.img_preWeek_stpes)
        img_nextWeek_steps = findViewById(R.id.img_nextWeek_steps)
        txt_weekDate_steps = findViewById(R.id.txt_weekDate_steps)
        tv_cmonth_steps = findViewById(R.id.tv_cmonth_steps)
        chart_steps = findViewById(R.id.chart_steps)
        lin_steps = findViewById(R.id.lin_steps)
        lin_Water = findViewById(R.id.lin_Water)

        // Seeds the shared scratch Calendar. The later chart calls replace it again.
        cal = Calendar.getInstance()
        seekbar_water.isEnabled = false
        lin_steps.visibility = View.GONE
        lin_Water.visibility = View.VISIBLE
        df1 = SimpleDateFormat("dd-MMM-yyyy", Locale.US)
        txt_water.setBackgroundResource(R.drawable.rounded__blue)
        txt_steps.setBackgroundColor(ContextCompat.getColor(this, R.color.background))
        txt_water.setTextColor(ContextCompat.getColor(this, R.color.white))
        txt_steps.setTextColor(ContextCompat.getColor(this, R.color.blue))
        // Placeholder label drawn before any record is read. With count 0, 250 per glass and 8
        // glasses, it reads "0.0 / 2.0 LITER".
        txt_watercount.text = ((count / 1000.toFloat()).toString() + " / " + (prefs.amountOfGlass.toFloat() * prefs.numberOfGlass.toFloat() / 1000.toFloat()).toString() + " LITER")
        // Passing 0 anchors the week on the current Monday and draws the water chart for it.
        getCurrentWeekDate1(0)
        // Runs last, so that a record for today replaces the placeholder label from above.
        setCurruntDayProgress()
    }

    /**
     * Moves the shared week bounds and redraws the water chart. -1 goes back one week from
     * startPreviousWeekDate, 1 goes forward from endPreviousWeekDate, and any other value resets
     * to the current week. If the bounds are still empty, -1 and 1 both start from this week's
     * Monday, so -1 shows last week and 1 shows next week.
     */
    fun getCurrentWeekDate1(week: Int) {

        // Clears the field counter so that later placeholder labels start from zero.
        count = 0
        val mCal = GregorianCalendar.getInstance()

        println("Current week = " + Calendar.DAY_OF_WEEK)

        val df = SimpleDateFormat("dd-MMM-yyyy", Locale.US)


        Log.e("MIROstartPreviousWeekDate", startPreviousWeekDate)
        Log.e("MIROendPreviousWeekDate", endPreviousWeekDate)
        // Chooses the anchor day. Going back starts from the current Monday; going forward starts
        // from the current Sunday. df.parse throws ParseException if a bound is not in
        // "dd-MMM-yyyy" form.
        if (week == -1) {
            if (startPreviousWeekDate != "") {
                mCal.time = df.parse(startPreviousWeekDate)
            } else {
                // Setting DAY_OF_WEEK moves to Monday within the current calendar week, and that
                // week starts on whichever day the default locale treats as first.
                mCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                Log.e("Current week = ", 7.toString())
            }
        } else if (week == 1) {
            if (endPreviousWeekDate != "") {
                mCal.time = df.parse(endPreviousWeekDate)
            } else {
                mCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                Log.e("Current week = ", 7.toString())
            }
        } else {
            mCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        }

        Log.e("WEEEKKK", week.toString() + "")

        // Derives the new bounds from the anchor. For a week of 15..21, -1 gives 8..14 and 1 gives
        // 22..28. In every branch mCal finishes on the new Sunday.
        if (week == -1) {

            // Monday minus 7 days is the Monday of the week before.
            mCal.add(GregorianCalendar.DAY_OF_WEEK, -7)
            startPreviousWeekDate = df.format(mCal.time)
            mCal.add(GregorianCalendar.DATE, 6)
            endPreviousWeekDate = df.format(mCal.time)
        } else if (week == 1) {


            Log.e("MIRO NEXTTT 1111", df.format(mCal.time))
            // Sunday plus one day is the next Monday, and six more days reach the next Sunday.
            mCal.add(GregorianCalendar.DAY_OF_WEEK, 1)
            startPreviousWeekDate = df.format(mCal.time)
            mCal.add(GregorianCalendar.DAY_OF_WEEK, 6)
            Log.e("MIRO NEXTTT 222", df.format(mCal.time))
            endPreviousWeekDate = df.format(mCal.time)
        } else {
            mCal.add(GregorianCalendar.DAY_OF_WEEK, 0)
            startPreviousWeekDate = df.format(mCal.time)
            mCal.add(GregorianCalendar.DATE, 6)
            endPreviousWeekDate = df.format(mCal.time)
        }

        // A "dd-MMM-yyyy" string always contains "-", so this branch runs. It shows the start day
        // number and the ordinal end date, for example "08 - 14th January".
        if (startPreviousWeekDate.contains("-")) {
            val firstDate = startPreviousWeekDate.split("-")

            val startDay = firstDate[0]
            // mCal still stands on the new Sunday here, so the label's end date comes from the
            // calendar, not from the string.
            val endDate = getFormattedDate(mCal.time)
            Log.e("DATEDATEDATE",endDate)
            txt_weekDate.text = "$startDay - $endDate"

        } else {
            txt_weekDate.text = "$startPreviousWeekDate - $endPreviousWeekDate"
        }


        // Always fills exactly seven entries, one per day from Monday onward, so the chart never
        // has a gap.
        arrayWaterList = ArrayList()
        var date = startPreviousWeekDate
        var calander = Calendar.getInstance()

        for (i in 0..6) {
            Log.e("IIIIIIIIII", i.toString() + "")

            // Looks up the stored record for this exact date string. A record is only accepted if
            // it exists and has a non-empty waterDate.
            var waterDetail = db.getAllWaterDataDateWise(date)

            if (waterDetail != null && waterDetail.waterDate != "") {
                arrayWaterList.add(waterDetail)
            } else {
                // Builds a zero-intake placeholder for a day with no record. Its goal comes from
                // the current prefs, so past empty days show today's goal.
                waterDetail = WaterDetail()
                waterDetail.dailyWaterGoal = prefs.numberOfGlass
                waterDetail.waterQuntity = prefs.amountOfGlass
                waterDetail.waterDate = date
                waterDetail.waterMonth = ""
                waterDetail.everyDayWater = "0"
                // "-1" marks a placeholder built here rather than a row read from the database.
                waterDetail.alreadyDrinkGlass = "-1"
                arrayWaterList.add(waterDetail)
            }


            // Re-parsing the string each time sets the calendar to midnight, so adding one day
            // moves cleanly to the next date string.
            calander.setTime(df.parse(date))
            calander.add(GregorianCalendar.DAY_OF_WEEK, 1)


            date = df.format(calander.time)
            Log.e("MIRO2222222", date)

            // The chart is built only after the seventh day has been added, so setBarData sees the
            // complete week.
            if (i==6){
                values = ArrayList()
                setUpWaterGraph()
            }

        }

    }

    /**
     * Steps counterpart of getCurrentWeekDate1, moving the same shared week bounds. Like
     * getCurrentWeekDate1 and the stored walk dates, it reads and writes them in Locale.US.
     */
    fun getCurrentWeekDate1Steps(week: Int) {

        // Unlike the water version, a week value other than ±1 skips the Monday step, so mCal
        // stays at the current moment and the range starts today.
        count = 0
        val mCal = GregorianCalendar.getInstance()

        println("Current week = " + Calendar.DAY_OF_WEEK)

        val df = SimpleDateFormat("dd-MMM-yyyy", Locale.US)



        // The anchor rules match getCurrentWeekDate1. Because the bounds are shared, moving here
        // also moves the week the water panel will use next.
        if (week == -1) {
            if (startPreviousWeekDate != "") {
                mCal.time = df.parse(startPreviousWeekDate)
            } else {
                mCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                Log.e("Current week = ", 7.toString())
            }
        } else if (week == 1) {
            if (endPreviousWeekDate != "") {
                mCal.time = df.parse(endPreviousWeekDate)
            } else {
                mCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                Log.e("Current week = ", 7.toString())
            }
        }

        Log.e("WEEEKKK", week.toString() + "")

        // From a week of 15..21, -1 gives 8..14 and 1 gives 22..28. mCal finishes on the new end
        // day.
        if (week == -1) {
            mCal.add(GregorianCalendar.DAY_OF_WEEK, -7)
            startPreviousWeekDate = df.format(mCal.time)
            mCal.add(GregorianCalendar.DATE, 6)
            endPreviousWeekDate = df.format(mCal.time)
        } else if (week == 1) {
            Log.e("MIRO NEXTTT 1111", df.format(mCal.time))
            mCal.add(GregorianCalendar.DAY_OF_WEEK, 1)
            startPreviousWeekDate = df.format(mCal.time)
            mCal.add(GregorianCalendar.DAY_OF_WEEK, 6)
            Log.e("MIRO NEXTTT 222", df.format(mCal.time))
            endPreviousWeekDate = df.format(mCal.time)
        } else {
            mCal.add(GregorianCalendar.DAY_OF_WEEK, 0)
            startPreviousWeekDate = df.format(mCal.time)
            mCal.add(GregorianCalendar.DATE, 6)
            endPreviousWeekDate = df.format(mCal.time)
        }
        // Builds a label such as "08 - 14th January" from the start day number and the ordinal
        // form of mCal's date.
        if (startPreviousWeekDate.contains("-")) {
            val firstDate = startPreviousWeekDate.split("-")

            val startDay = firstDate[0]
            val endDate = getFormattedDate(mCal.time)
            Log.e("DATEDATEDATE",endDate)
            txt_weekDate_steps.text = "$startDay - $endDate"

        } else {
            val endDate = getFormattedDate(mCal.time)
            Log.e("DATEDATEDATE",endDate)
            txt_weekDate_steps.text = "$startPreviousWeekDate - $endDate"
        }

        // Only days that have a stored walk record are added. A week with no records leaves the
        // list empty, and both the chart and the summary show their empty state.
        walkDetailList = ArrayList()
        var date = startPreviousWeekDate

        Log.e("MIRO1111111", date)
        var calander = Calendar.getInstance()

        for (i in 0..6) {
            Log.e("IIIIIIIIII", i.toString() + "")
            var walkDetail = db.getAllWalkDataDateWise(date)

            // A missing record, or one with an empty dateSteps, is skipped rather than replaced by
            // a placeholder.
            if (walkDetail != null && walkDetail.dateSteps != "") {
                walkDetailList.add(walkDetail)
            }


            calander.setTime(df.parse(date))
            calander.add(GregorianCalendar.DAY_OF_WEEK, 1)


            date = df.format(calander.time)
            Log.e("MIRO2222222", date)
            // The chart is built after the seventh lookup, so it sees every record found for the
            // week.
            if (i == 6) {
                setUpWalkGraph()
            }
        }
        // Runs after the loop, so the summary covers the same records that the chart shows.
        setLastSevenDayWalkProgressData()

    }

    /**
     * Wires every button. The week arrows and the tab buttons all lead back into the two week
     * methods above.
     */
    fun onClicklistener() {
        imbtnClose.setOnClickListener { finish() }
        // The visible panel decides which goal screen opens.
        txt_editGoal.setOnClickListener {
            if (lin_steps.visibility == View.VISIBLE) {
                val intent = Intent(this, StepsSelectionActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(this, WaterSelectionActivity::class.java)
                // Request code 101 is matched in onActivityResult. The steps screen is opened
                // without a result, so returning from it does not refresh this screen.
                startActivityForResult(intent, 101)
            }
        }

        // Each press moves the shared bounds by one week and fully rebuilds the water list and
        // chart.
        img_preWeek.setOnClickListener { getCurrentWeekDate1(-1) }
        img_nextWeek.setOnClickListener { getCurrentWeekDate1(1) }

        // Each press moves the shared bounds by one week and fully rebuilds the walk list, chart
        // and summary.
        img_preWeek_stpes.setOnClickListener { getCurrentWeekDate1Steps(-1) }
        img_nextWeek_steps.setOnClickListener { getCurrentWeekDate1Steps(1) }

        // Switching to water resets to the current week via getCurrentWeekDate1(0), then shows
        // today's progress.
        txt_water.setOnClickListener {
            lin_Water.visibility = View.VISIBLE
            lin_steps.visibility = View.GONE
            txt_water.setBackgroundResource(R.drawable.rounded__blue)
            txt_steps.setBackgroundColor(ContextCompat.getColor(this, R.color.background))
            txt_water.setTextColor(ContextCompat.getColor(this, R.color.white))
            txt_steps.setTextColor(ContextCompat.getColor(this, R.color.blue))
            txt_watercount.text = ((count / 1000.toFloat()).toString() + " / " + (prefs.amountOfGlass.toFloat() * prefs.numberOfGlass.toFloat() / 1000.toFloat()).toString() + " LITER")
            // The week is reloaded before setCurruntDayProgress, so today's label takes the place
            // of the placeholder text set just above.
            getCurrentWeekDate1(0)
            setCurruntDayProgress()

        }

        // Switching to steps shows the week before whatever bounds the water panel last set,
        // because it passes -1 to the shared bounds.
        txt_steps.setOnClickListener {
            // The data is loaded before the panel is made visible, so the steps chart is already
            // filled when it appears.
            getCurrentWeekDate1Steps(-1)
            lin_steps.visibility = View.VISIBLE
            lin_Water.visibility = View.GONE
            txt_water.setBackgroundColor(ContextCompat.getColor(this, R.color.background))
            txt_steps.setBackgroundResource(R.drawable.rounded__blue)
            txt_water.setTextColor(ContextCompat.getColor(this, R.color.blue))
            txt_steps.setTextColor(ContextCompat.getColor(this, R.color.white))

        }
    }

    /**
     * Sums intake and goal over stored water rows and shows the percentage. Any exception,
     * including a null list from the !! below or a number that fails to parse, is caught, and the
     * labels keep their previous text.
     */
    fun setLastSevenDayData() {
        try {
            arrayDetailWaterLit = ArrayList()
            // A null result throws at !! and goes straight to the empty catch block below.
            arrayDetailWaterLit = db.allWaterDataDes!!

            // With no rows, the labels are reset to zero and the label uses the liter format
            // whatever the unit setting is.
            if (arrayDetailWaterLit.size <= 0) {
                count = 0
                txt_watercount.text = ((count / 1000.toFloat()).toString() + " / " + (prefs.amountOfGlass.toFloat() * prefs.numberOfGlass.toFloat() / 1000.toFloat()).toString() + " LITER")
                txt_detail_per.text = "0% complete"
                seekbar_water.progress = 0

            } else if (arrayDetailWaterLit.size > 7) {
                // With more than seven rows, only the first seven in the order returned are
                // summed. These locals hide the count field, which stays unchanged.
                var count: Double = 0.0
                var goal: Double = 0.0
                // Each day adds its everyDayWater to count and its waterQuntity × dailyWaterGoal
                // to goal. The labels are written once, when i reaches 6.
                for (i in 0..6) {

                    count = count + arrayDetailWaterLit.get(i).everyDayWater.toDouble()
                    goal = goal + (arrayDetailWaterLit.get(i).waterQuntity.toDouble() * arrayDetailWaterLit.get(i).dailyWaterGoal.toDouble())
                    Log.e("miro111111111111", "" + i)
                    Log.e("miro222222", "" + count)


                    if (i == 6) {
                        // For example, seven days of 1000 against 250 × 8 give 7000 / 14000, which
                        // is 50.0%. The percent text uses the default locale's decimal separator.
                        val progress = 100 * (count) / (goal)
                        val percent = String.format("%.1f", progress)
                        Log.e("count.toString()", goal.toString())
                        Log.e("workoutProgress1", goal.toString())

                        // Any unit other than "Liter" is shown in US fluid ounces. 7000 × 0.033814
                        // gives "236.7", and the full label reads "236.7 / 473.4 Fl oz".
                        if (prefs.water_Unit != "Liter") {
                            val countOz = String.format("%.1f", count * 0.033814)
                            val goalOz = String.format("%.1f", goal * 0.033814)
                            txt_watercount.text = "$countOz / $goalOz Fl oz"
                        } else {
                            txt_watercount.text = "${(count.toFloat() / 1000).toString()} / ${goal / 1000.toDouble()} LITER"

                        }
                        seekbar_water.progress = Math.round(progress).toInt()
                        txt_detail_per.text = "$percent% achieve"
                    }
                }
            } else {
                // With one to seven rows, all are summed. Here the values are parsed with toInt,
                // so a decimal string throws and leaves the labels unchanged.
                var count: Double = 0.0
                var goal: Double = 0.0
                Log.e("arrayDetailWaterLit.size", arrayDetailWaterLit.size.toString())
                for (i in arrayDetailWaterLit.indices) {

                    // Integer parsing is done before the result is widened into the Double
                    // accumulators.
                    count = count + arrayDetailWaterLit.get(i).everyDayWater.toInt()
                    goal = goal + (arrayDetailWaterLit.get(i).waterQuntity.toInt() * arrayDetailWaterLit.get(i).dailyWaterGoal.toInt())
                    if (i == arrayDetailWaterLit.size - 1) {
                        val progress = 100 * (count) / (goal)
                        val percent = String.format("%.1f", progress)
                        Log.e("11111count.toString()", goal.toString())
                        Log.e("1111111workoutProgress1", goal.toString())

                        if (prefs.water_Unit != "Liter") {
                            val countOz = String.format("%.1f", count * 0.033814)
                            val goalOz = String.format("%.1f", goal * 0.033814)
                            txt_watercount.text = "$countOz / $goalOz Fl oz"
                        } else {
                            txt_watercount.text = "${(count.toFloat() / 1000).toString()} / ${goal / 1000.toDouble()} LITER"
                        }
                        seekbar_water.progress = Math.round(progress).toInt()
                        txt_detail_per.text = "$percent% achieve"
                    }
                }
            }
        } catch (ex: Exception) {

        }

    }

    /**
     * Shows today's intake against today's stored goal. If there is no record for today, the
     * labels are left as they are.
     */
    fun setCurruntDayProgress() {
        val cal = Calendar.getInstance()
        val sdf = SimpleDateFormat("dd-MMM-yyyy", Locale.US)
        val currentDate = sdf.format(cal.time)
        // The key is today's date in the same "dd-MMM-yyyy" Locale.US form that the rows are
        // stored under.
        val waterObj = db.checkWaterInserted(currentDate)
        // Only a record with a non-empty waterDate updates the labels.
        if (waterObj != null && waterObj.waterDate != "") {
            val myWaterTodayTotal = waterObj.everyDayWater.toDouble()

            val myWaterTotal = waterObj.waterQuntity.toDouble() * waterObj.dailyWaterGoal.toDouble()

            // 500 of 250 × 8 gives 25.0%, shown as "0.5 / 2.0 LITER". A goal of 0 with 0 drunk
            // gives NaN, which shows as "NaN% achieve" with the seek bar at 0.
            val progress = 100 * (myWaterTodayTotal) / (myWaterTotal)
            val percent = String.format("%.1f", progress)
            if (prefs.water_Unit == "Liter") {
                txt_watercount.text = (myWaterTodayTotal.toFloat() / 1000).toString() + " / " + (myWaterTotal / 1000.toDouble()) + " LITER"
            } else {
                val todayOz = String.format("%.1f", myWaterTodayTotal * 0.033814)
                val goalOz = String.format("%.1f", myWaterTotal * 0.033814)
                txt_watercount.text = "$todayOz / $goalOz Fl oz"
            }
            seekbar_water.progress = Math.round(progress).toInt()
            txt_detail_per.text = "$percent% achieve"
        }

    }

    /**
     * Applies the base chart settings, writes the month strings and the month label, then hands
     * over to drawGraph, which styles the axes and loads the bars.
     */
    fun setUpWaterGraph() {
        barChart!!.setDrawBarShadow(false)
        barChart!!.setDrawValueAboveBar(false)
        barChart!!.setPinchZoom(false)
        val description = barChart!!.description
        description.isEnabled = false
        barChart!!.setMaxVisibleValueCount(60)

        barChart!!.setDrawGridBackground(false)

        cal = Calendar.getInstance()

        // The month label always comes from the system clock, not from the week being viewed.
        df1 = SimpleDateFormat("MMM dd, yyyy", Locale.US)
        strlastdate = df1.format(cal!!.time)
        val sdf = SimpleDateFormat("MMM", Locale.US)
        val monthName = sdf.format(cal!!.time)
        val df = SimpleDateFormat("yyyy", Locale.US)
        val year = df.format(cal!!.time)
        // strfirstdate has the form "MMM 01, yyyy", and strMonth has the form "MMM yyyy".
        strfirstdate = String.format(Locale.US, "%s 01, %s", monthName, year)
        strMonth = String.format("%s %s", monthName, year)
        strCurrentMonth = strMonth

        val tv_cmonth = findViewById<SFProTextView>(R.id.tv_cmonth)
        tv_cmonth.text = strMonth
        // Calls getMonthStartMillis before getMonthEndMillis. Both reset the scratch cal, so the
        // order has no effect on either value.
        drawGraph(getMonthStartMillis(), getMonthEndMillis())
    }

    /**
     * Turns arrayWaterList into bars and colours and loads them into barChart. It either replaces
     * the existing data or creates it on the first call.
     */
    private fun setBarData() {
        values = ArrayList()
        cal = Calendar.getInstance()
        val df = SimpleDateFormat("dd-MMM-yyyy", Locale.US)
        Log.e("arrayWaterList", "" + arrayWaterList.size)
        val colors = ArrayList<Int>()
        cal = Calendar.getInstance()
        val currunt_date = df.format(cal!!.time)

        var count = 0.0

        // Each day adds one bar. Its x value is the day number and its height is everyDayWater.
        for (i in arrayWaterList.indices) {
            val waterRecord = arrayWaterList.get(i)
            Log.e("miromirodatata", waterRecord.everyDayWater)
            count = count + waterRecord.everyDayWater.toDouble()
            val date = df.parse(waterRecord.waterDate)
            val milliseconds = date.time
            // Local midnight of the record date converted to whole days since the epoch.
            // TimeUnit.toDays rounds down, so a midnight that falls before UTC midnight counts as
            // the previous day.
            val dayNumber = TimeUnit.MILLISECONDS.toDays(milliseconds).toFloat()
            val floatValue = (waterRecord.everyDayWater.toFloat())
            values.add(BarEntry(dayNumber, floatValue))

            // Today's bar is always blue. Other days are blue only when the goal was met.
            if (currunt_date == waterRecord.waterDate) {
                colors.add(ContextCompat.getColor(this@ReminderDetailActivity, R.color.blue))
            } else {
                val goal = (waterRecord.waterQuntity.toDouble()) * (waterRecord.dailyWaterGoal.toDouble())

                // A placeholder day with intake 0 meets the goal only if the goal is 0.
                if ((arrayWaterList.get(i).everyDayWater.toDouble()) >= goal) {
                    colors.add(ContextCompat.getColor(this@ReminderDetailActivity, R.color.blue))
                } else {
                    colors.add(ContextCompat.getColor(this@ReminderDetailActivity, R.color.chart_bar_color))
                }
            }


            // If the running total is still 0 after the last day, the week had no intake at all,
            // so the entries are cleared and the chart shows its no-data state. The colour list is
            // not cleared.
            if (i == arrayWaterList.size - 1 && count <= 0) {
                values = ArrayList<BarEntry>()
            }
        }

        // When the chart already has data, the first set receives the new entries. A non-empty
        // week then gets a brand-new BarData that replaces the old one.
        if (barChart!!.data != null && barChart!!.data.dataSetCount > 0) {
            Log.e("barChart", "barChart")
            var progressSet = barChart!!.data.getDataSetByIndex(0) as BarDataSet
            progressSet.setValues(values)
            if (values.size <= 0) {
                barChart!!.setNoDataText("No chart data available")
                barChart!!.setNoDataTextColor(resources.getColor(R.color.blue))
            } else {
                // Bar width is in x units, so each bar covers 0.19 of a one-day slot. Value labels
                // are turned off for the water chart.
                val set1 = BarDataSet(values, null)
                set1.setDrawIcons(false)
                set1.colors = colors
                val dataSets = ArrayList<IBarDataSet>()
                dataSets.add(set1)
                val data = BarData(dataSets)
                data.setValueTextSize(10f)
                data.setValueTypeface(tfLight)
                data.setBarWidth(0.19f)
                data.setDrawValues(false)
                set1.setColors(colors)
                data.notifyDataChanged()
                barChart!!.data = data
                barChart!!.data.notifyDataChanged()
                barChart!!.notifyDataSetChanged()
            }


        } else {
            // On the first draw, an all-zero week creates no data set, and only the no-data text
            // and its colour are configured.
            if (values.size <= 0) {
                barChart!!.setNoDataText("No chart data available")
                barChart!!.setNoDataTextColor(resources.getColor(R.color.blue))
            } else {
                val set1 = BarDataSet(values, null)
                set1.setDrawIcons(false)
                set1.colors = colors
                val dataSets = ArrayList<IBarDataSet>()
                dataSets.add(set1)
                val data = BarData(dataSets)
                data.setValueTextSize(10f)
                data.setValueTypeface(tfLight)
                data.setBarWidth(0.19f)
                data.setDrawValues(false)
                set1.setColors(colors)
                data.notifyDataChanged()
                barChart!!.data = data
            }
        }
        // Tells the chart its data changed and redraws it, so every branch above becomes visible.
        barChart!!.notifyDataSetChanged()
        barChart!!.invalidate()
    }

    /**
     * Only the water goal screen is started for a result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // After a saved goal, today's labels are recalculated from the database. The weekly chart
        // is not redrawn.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            setCurruntDayProgress()
        }
    }

    /**
     * Uses each axis value, cut down to an integer, as an index into mValues. A value outside the
     * array throws ArrayIndexOutOfBoundsException.
     */
    inner class DateAxisValueFormatter(private val mValues: Array<String>) : IAxisValueFormatter {
        var sdf: SimpleDateFormat = SimpleDateFormat("EEE")
        override fun getFormattedValue(value: Float, axis: AxisBase): String {
            // Truncation means 2.9 reads mValues[2].
            return mValues[value.toInt()]
        }
    }

    /**
     * SimpleDateFormat.format accepts a Number as epoch milliseconds, so the axis value is read as
     * milliseconds, not days.
     */
    open inner class DayAxisValueFormatter1new : IAxisValueFormatter {
        override fun getFormattedValue(value: Float, axis: AxisBase): String {
            val sdf = SimpleDateFormat("EEE", Locale.US)
            Log.e("GetXAXIA value", sdf.format(value).toString())
            // The same value is formatted twice, once for the log and once for the return value.
            return sdf.format(value)
        }
    }

    /**
     * Formats axis and bar values for both charts' left axes.
     */
    inner class MyValueFormatter(private val suffix: String) : ValueFormatter() {

        private val mFormat: DecimalFormat

        init {
            mFormat = DecimalFormat("##0.0")
        }

        override fun getFormattedValue(value: Float): String {
            Log.v("format", "" + value.toString())
            return String.format("Value of a: %.1f", value)
        }

        /**
         * Values of 1 or more are cut down to whole numbers, so 1500.7 becomes "1500". Exactly 0
         * becomes "0". Anything else, including negative values, gets one decimal, so 0.25 becomes
         * "0.3".
         */
        override fun getAxisLabel(value: Float, axis: AxisBase?): String {
            var f: String
            if (value >= 1) {
                f = "" + value.toInt()
            } else if (value == 0f) {
                f = "0"
            } else {
                f = String.format("%.1f", value)
            }
            return f;
        }
    }

    /**
     * Like DayAxisValueFormatter1new, it treats the value as epoch milliseconds and returns a
     * weekday abbreviation such as "Mon".
     */
    open inner class DayAxisValueFormatteraddd : ValueFormatter() {

        override fun getFormattedValue(value: Float): String {
            val sdf = SimpleDateFormat("EEE", Locale.US)
            return sdf.format(value)
        }
    }

    /**
     * Does for the steps chart what setUpWaterGraph does for the water chart, but without writing
     * a month label.
     */
    fun setUpWalkGraph() {
        chart_steps.setDrawBarShadow(false)
        chart_steps.setDrawValueAboveBar(false)

        chart_steps.setPinchZoom(false)

        val description = chart_steps.description
        description.isEnabled = false

        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        chart_steps.setMaxVisibleValueCount(60)

        chart_steps.setDrawGridBackground(false)


        cal = Calendar.getInstance()

        df1 = SimpleDateFormat("MMM dd, yyyy", Locale.US)
        strlastdate = df1.format(cal!!.time)
        val sdf = SimpleDateFormat("MMM", Locale.US)
        val monthName = sdf.format(cal!!.time)
        val df = SimpleDateFormat("yyyy", Locale.US)
        val year = df.format(cal!!.time)
        strfirstdate = String.format(Locale.US, "%s 01, %s", monthName, year)
        strMonth = String.format("%s %s", monthName, year)
        strCurrentMonth = strMonth

        // The month bounds are computed in the same way as for the water chart.
        drawGraphWalks(getMonthStartMillis(), getMonthEndMillis())
    }

    /**
     * Styles the steps chart's axes and legend, then loads the bars through setBarWalkData. This
     * chart draws value labels above the bars.
     */
    private fun drawGraphWalks(startDate: Long, endDate: Long) {
        chart_steps.setOnChartValueSelectedListener(this)

        chart_steps.setDrawBarShadow(false)
        chart_steps.setDrawValueAboveBar(true)

        val description = chart_steps.description
        description.isEnabled = false

        chart_steps.setPinchZoom(false)

        chart_steps.setDrawGridBackground(false)
        chart_steps.setDrawMarkers(false)

        // The x values are day numbers, so a granularity of 1 keeps the axis to whole days, and
        // seven labels cover one week.
        val xAxis = chart_steps.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.typeface = tfLight
        xAxis.setDrawGridLines(false)
        xAxis.granularity = 1.0f // only intervals of 1 day
        xAxis.labelCount = 7
        // The lambda turns a day number into milliseconds and formats it as "EEE", for example
        // "Mon".
        xAxis.valueFormatter = dateFormatter

        val custom = MyValueFormatter("$")

        // The left axis starts at 0, leaves 15% headroom above the tallest bar, and uses
        // MyValueFormatter for its labels.
        val leftAxis = chart_steps.axisLeft
        leftAxis.typeface = tfLight
        leftAxis.setLabelCount(8, false)
        leftAxis.valueFormatter = custom
        leftAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        leftAxis.spaceTop = 15f
        leftAxis.axisMinimum = 0f

        val rightAxis = chart_steps.axisRight
        rightAxis.isEnabled = false

        val l = chart_steps.legend
        l.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        l.orientation = Legend.LegendOrientation.HORIZONTAL
        l.setDrawInside(false)
        l.form = Legend.LegendForm.SQUARE
        l.formSize = 9f
        l.textSize = 11f
        l.xEntrySpace = 4f
        setBarWalkData()
    }

    /**
     * Builds one bar per stored walk day and loads the bars into chart_steps. It updates the
     * existing data set in place, or creates one on the first call.
     */
    private fun setBarWalkData() {

        val entries = java.util.ArrayList<BarEntry>()
        val df = SimpleDateFormat("dd-MMM-yyyy", Locale.US)
        Log.e("arrayWaterList", "" + walkDetailList.size)


        val colors = ArrayList<Int>()
        cal = Calendar.getInstance()

        val currunt_date = df.format(cal!!.time)

        // Days without a record have no entry, so the chart shows gaps on those days rather than
        // zero-height bars.
        for (i in walkDetailList.indices) {
            val walkRecord = walkDetailList.get(i)
            Log.e("weightRecord.WaterDate", walkRecord.dateSteps)
            val date = df.parse(walkRecord.dateSteps)
            val milliseconds = date.time
            Log.e("weightRecord.WaterDate", milliseconds.toString() + "")
            val dayName = uTCToLocal("dd-MMM-yyyy", "EEE", walkRecord.dateSteps)
            Log.e("str_dddd", dayName.toString() + "")
            // Days since the epoch, rounded down from local midnight, exactly as the water bars
            // are placed.
            val dayNumber = TimeUnit.MILLISECONDS.toDays(milliseconds).toFloat()

            val floatValue = (walkRecord.todaySteps.toFloat())

            entries.add(BarEntry(dayNumber, floatValue))


            Log.e("mirocurrunt_date", currunt_date.toString() + "")
            Log.e("mirowalkRecord.DateSteps", walkRecord.dateSteps.toString() + "")

            // Today is always blue. Another day is blue only if todaySteps reached totalSteps, and
            // dark grey otherwise.
            if (currunt_date == walkRecord.dateSteps) {
                Log.e("inneres", "inneree")
                colors.add(ContextCompat.getColor(this@ReminderDetailActivity, R.color.blue))
            } else {

                // totalSteps is used as that day's step goal.
                val goalSteps = walkRecord.totalSteps.toDouble()

                val walkedSteps = walkDetailList.get(i).todaySteps.toDouble()

                if (walkedSteps >= goalSteps) {
                    colors.add(ContextCompat.getColor(this@ReminderDetailActivity, R.color.blue))
                } else {
                    colors.add(ContextCompat.getColor(this@ReminderDetailActivity, R.color.darkGrey))
                }
            }
        }
        Log.e("valuesvalues", "" + entries.size)


        // When the chart already has data, the same BarDataSet receives the new entries and
        // colours, so the styling from the first build is kept.
        if (chart_steps.data != null && chart_steps.data.dataSetCount > 0) {
            Log.e("barChart", "barChart")
            var progressSet = chart_steps.data.getDataSetByIndex(0) as BarDataSet
            progressSet.setValues(entries)
            if (entries.size <= 0) {
                chart_steps.setNoDataText("No chart data available")
                chart_steps.setNoDataTextColor(resources.getColor(R.color.blue))
            } else {
                // The colours are reassigned together with the entries, so each bar keeps its
                // colour by position.
                progressSet.colors = colors
                chart_steps.data.notifyDataChanged()
                chart_steps.notifyDataSetChanged()
            }


        } else {

            Log.e("ajHSdxbsn", "" + entries.size)
            if (entries.size <= 0) {
                chart_steps.setNoDataText("No chart data available")
                chart_steps.setNoDataTextColor(resources.getColor(R.color.blue))
            } else {
                // On the first non-empty week, a new set and a new BarData are created with a bar
                // width of 0.19 of a day.
                val set1 = BarDataSet(entries, null)
                set1.setDrawIcons(false)
                set1.colors = colors
                val dataSets = java.util.ArrayList<IBarDataSet>()
                dataSets.add(set1)
                val data = BarData(dataSets)
                data.setValueTextSize(10f)
                data.setValueTypeface(tfLight)
                data.setBarWidth(0.19f)
                data.notifyDataChanged()
                chart_steps.data = data
            }
        }

        chart_steps.notifyDataSetChanged()
        chart_steps.invalidate()

    }

    /**
     * Sums steps and goals over walkDetailList and shows the percentage. Any exception is caught,
     * and the labels keep their previous text.
     */
    fun setLastSevenDayWalkProgressData() {
        try {
            // No records means the labels show "0 Steps" and 0%.
            if (walkDetailList.size <= 0) {
                count = 0
                txt_stepscount.text = "0 Steps"
                txt_detail_per_steps.text = "0% complete"
                seekbar_steps.progress = 0

            } else if (walkDetailList.size > 7) {
                // Only the first seven records are used. When the list is filled by
                // getCurrentWeekDate1Steps it never holds more than seven, so that path goes to
                // the else branch.
                var count: Double = 0.0
                var goal: Double = 0.0
                for (i in 0..6) {

                    count = count + walkDetailList.get(i).todaySteps.toDouble()
                    goal = goal + (walkDetailList.get(i).totalSteps.toDouble())


                    if (i == 6) {
                        val progress = 100 * (count) / (goal)
                        val percent = String.format("%.1f", progress)
                        Log.e("count.toString()", goal.toString())
                        Log.e("workoutProgress1walkkk", percent)
                        // The figure shown is the summed todaySteps, not a value divided by the
                        // number of days.
                        txt_stepscount.text = "AVERAGE " + count.toFloat().toString() + " STEPS"

                        seekbar_steps.progress = Math.round(progress).toInt()
                        txt_detail_per_steps.text = "$percent% achieve"
                    }
                }
            } else {
                // Sums every record. 3000 and 5000 steps against goals of 6000 each give 8000 /
                // 12000, which is 66.7%, and the seek bar is set to 67.
                var count: Double = 0.0
                var goal: Double = 0.0
                Log.e("Walk Stpes size", walkDetailList.size.toString())
                for (i in walkDetailList.indices) {

                    // Values are parsed with toInt, so a decimal string throws and the catch
                    // leaves the labels unchanged.
                    count = count + walkDetailList.get(i).todaySteps.toInt()
                    goal = goal + (walkDetailList.get(i).totalSteps.toInt())
                    if (i == walkDetailList.size - 1) {
                        val progress = 100 * (count) / (goal)
                        val percent = String.format("%.1f", progress)
                        Log.e("water11111count.toString()", goal.toString())
                        Log.e("water 1111111workoutProgress1", percent)

                        // Double.toString gives "AVERAGE 8000.0 STEPS" for the sum in the example
                        // above.
                        txt_stepscount.text = "AVERAGE " + count.toString() + " STEPS"
                        seekbar_steps.progress = Math.round(progress).toInt()
                        txt_detail_per_steps.text = "$percent% achieve"
                    }
                }
            }
        } catch (ex: Exception) {

        }

    }

    /**
     * Formats epoch milliseconds as the short day name in the default locale.
     */
    fun getDayname(str_day: Long): String {
        val locale = Locale.getDefault()
        val simpleDateformat = SimpleDateFormat("E", locale)
        val days = simpleDateformat.format(str_day)
        Log.e("get Day name", days)
        return days
    }

    /**
     * Builds the end date of the week label from the day number. The patterns have no locale, so
     * month names follow the device locale.
     */
    fun getFormattedDate(date: Date): String {
        // Day of month with its English ordinal suffix, e.g. "2nd  Sep"
        val cal = Calendar.getInstance()
        cal.time = date
        val day = cal.get(Calendar.DATE)
        // Days 11 to 18 skip the suffix switch and use "th" with the full month name. Day 19 is
        // outside that range and gets "th" through the else branch with the short month.
        if (!(day > 10 && day < 19))
            when (day % 10) {
                1 -> return SimpleDateFormat("d'st' MMM").format(date)
                2 -> return SimpleDateFormat("d'nd'  MMM").format(date)
                3 -> return SimpleDateFormat("d'rd'  MMM").format(date)
                else -> return SimpleDateFormat("d'th'  MMM").format(date)
            }
        // Only the teen days reach this line, for example "12th January".
        return SimpleDateFormat("d'th' MMMM").format(date)
    }

    /**
     * Reads the text in the input pattern as UTC and writes it in the output pattern in the device
     * time zone. If parsing fails, the input text is returned unchanged.
     */
    fun uTCToLocal(dateFormatInPut: String, dateFomratOutPut: String, datesToConvert: String): String {

        var dateToReturn = datesToConvert

        var sdf = SimpleDateFormat(dateFormatInPut)

        // Parsing in UTC moves the result in zones west of UTC. Midnight UTC becomes 19:00 of the
        // previous day at UTC−5, so "EEE" gives the day before.
        sdf.timeZone = TimeZone.getTimeZone("UTC")

        var sdfOutPutToSend = SimpleDateFormat(dateFomratOutPut)

        sdfOutPutToSend.timeZone = TimeZone.getDefault()

        // Only ParseException is caught. The fallback value was set before the try block, so the
        // input text comes back.
        try {
            dateToReturn = sdfOutPutToSend.format(sdf.parse(dateToReturn));
        } catch (e: ParseException) {
            e.printStackTrace();
        }
        return dateToReturn
    }

    override fun onNothingSelected() {}
    override fun onValueSelected(e: Entry?, h: Highlight?) {
    }

    /**
     * Applies the water chart's styling, colours and axis formatters, and then loads the bars
     * through setBarData, so the styling is in place before the data is drawn.
     */
    private fun drawGraph(startDate: Long, endDate: Long) {

        barChart!!.setOnChartValueSelectedListener(this)
        barChart!!.setDrawBarShadow(false)
        barChart!!.setDrawValueAboveBar(true)

        val description = barChart!!.getDescription()
        description.isEnabled = false

        barChart!!.setPinchZoom(false)

        barChart!!.setDrawGridBackground(false)
        barChart!!.getLegend().setEnabled(false)
        barChart!!.getAxisLeft().setTextColor(resources.getColor(R.color.chart_font_color))
        barChart!!.getXAxis().setTextColor(resources.getColor(R.color.chart_font_color))


        // The x-axis labels are single weekday letters produced by DayAxisValueFormatter1.
        val formatter = DayAxisValueFormatter1()

        val xAxis = barChart!!.getXAxis()
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.typeface = tfLight
        xAxis.setDrawGridLines(false)
        xAxis.granularity = 1f // only intervals of 1 day
        xAxis.labelCount = 7
        xAxis.valueFormatter = formatter


        barChart!!.getAxisLeft().setDrawAxisLine(false)
        barChart!!.setGridBackgroundColor(R.color.blue)

        val custom = MyValueFormatter("$")
        val leftAxis = barChart!!.getAxisLeft()
        leftAxis.typeface = tfLight
        // Five left-axis labels starting at 0, with 15% headroom above the tallest bar.
        leftAxis.setLabelCount(5, false)
        leftAxis.setAxisMinValue(0f)
        leftAxis.valueFormatter = custom
        leftAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        leftAxis.spaceTop = 15f
        leftAxis.setGridColor(resources.getColor(R.color.chart_bar_line))
        leftAxis.axisMinimum = 0f
        barChart!!.getAxisLeft().setAxisLineColor(resources.getColor(R.color.blue))
        barChart!!.getXAxis().setAxisLineColor(resources.getColor(R.color.chart_bar_line))

        // The right axis is hidden, so only the left axis shows the values.
        val rightAxis = barChart!!.getAxisRight()
        rightAxis.isEnabled = false
        rightAxis.setGridColor(R.color.chart_bar_line)
        barChart!!.getAxisRight().setAxisLineColor(R.color.chart_bar_line)
        barChart!!.getAxisLeft().setAxisLineColor(R.color.chart_bar_line)

        rightAxis.setAxisMinValue(0f)
        rightAxis.axisMinimum = 0f


        val l = barChart!!.getLegend()
        l.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        l.orientation = Legend.LegendOrientation.HORIZONTAL
        l.setDrawInside(false)
        l.form = Legend.LegendForm.SQUARE
        l.formSize = 9f
        l.textSize = 11f
        l.xEntrySpace = 4f

        // Runs last, so the data loads into a chart that is already fully styled.
        setBarData()
    }

    /**
     * Lets the user close the screen by swiping. Once the slide completes, onBackPressed runs.
     */
    fun SwipeBackGestureNavigation() {
        val config = SlidrConfig.Builder()
                .listener(object : SlidrListener {
                    override fun onSlideStateChanged(state: Int) {

                    }

                    override fun onSlideChange(percent: Float) {

                    }

                    override fun onSlideOpened() {

                    }

                    // Returning true tells Slidr that this listener has handled the close.
                    override fun onSlideClosed(): Boolean {
                        onBackPressed()
                        return true
                    }
                })
                .build()
        Slidr.attach(this, config)
    }

    /**
     * Turns the day number back into milliseconds and formats a time one day boundary later. Only
     * the first letter of the weekday is returned.
     */
    open inner class DayAxisValueFormatter1 : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            val sdf = SimpleDateFormat("EEE", Locale.US)
            val millis:Long = (TimeUnit.DAYS.toMillis(value.toLong()))
            // A value already on a UTC day boundary moves forward a whole day. Day 20000 is
            // 1,728,000,000,000 ms, the remainder is 0, and 86,400,000 ms is added, so the label
            // is for day 20001 as seen in the device time zone.
            val f = sdf.format(millis + (86400000 - millis % 86400000));
            // The first letter of the weekday is kept, so "Mon" becomes "M". Tuesday and Thursday
            // both show "T".
            return f.substring(0, 1)
        }
    }
}
