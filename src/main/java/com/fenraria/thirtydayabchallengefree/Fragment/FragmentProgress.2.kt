/*
 * Shows a progress screen: onCreateView inflates the fragment_progress layout, loads two fonts
 * from assets and passes the view to initializeviews. getMonthStartMillis and getMonthEndMillis
 * turn currentMonth into the millisecond bounds of that month in the current year, and both
 * overwrite the shared cal field. The other fields hold layouts, chart axes, image URIs and weight
 * values.
 */
package com.fenraria.thirtydayabchallengefree.Fragment

import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment

import com.aigestudio.wheelpicker.WheelPicker
import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.ProgressDialogHelper
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Implements the seek bar, chart-selection, click and wheel-picker listener interfaces so the
 * fragment itself can be registered as the listener for each.
 */
class FragmentProgress : Fragment(), SeekBar.OnSeekBarChangeListener , OnChartValueSelectedListener,
    View.OnClickListener, WheelPicker.OnItemSelectedListener {


    lateinit var rel_chart: RelativeLayout

    lateinit var strlastdate:String

    lateinit var tfRegular: Typeface
    lateinit var tfLight: Typeface
    lateinit var pref: Prefs

    lateinit var db: DatabaseHelper
    lateinit var df1: SimpleDateFormat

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


    lateinit var progressDialogHelper: ProgressDialogHelper

    lateinit var lin_beforeImage: LinearLayout
    lateinit var lin_afterImage: LinearLayout
    var urlImageBefore: String? = null
    var urlImageAfter: String? = null
    lateinit var lin_before_noimg: LinearLayout
    lateinit var lin_after_noimg: LinearLayout
    lateinit var txt_weight_unit:TextView

    var tempFileUri: Uri? = null

    var CHOOSEFLAG: Int = 0

    var isBeforeImage: Boolean = false

    lateinit var xAxis: XAxis
    lateinit var yAxis: YAxis
    var lowestdateWeight:Double =0.0
    var highestdateWeight:Double =0.0
    var strweight: String = ""
    var strtemp: String = ""
    var isFromLogin: Boolean = false
    var rateDay: Int = 0
    var strtype:String = ""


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

}
