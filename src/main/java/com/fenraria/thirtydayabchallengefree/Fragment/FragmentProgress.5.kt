/*
 * Sets up a monthly weight line chart inside a fragment. It turns a shared Calendar into "MMM dd,
 * yyyy" strings for the first and last day shown, and uses them as the chart's x range in
 * millisecond timestamps. A swipe listener on the chart container moves that Calendar one month at
 * a time, rebuilds the same strings and label, then calls updateList. chart, tv_cmonth_weight and
 * rel_chart must be assigned before setUpWeightGraph runs, and that method must run before any
 * swipe.
 */
package com.fenraria.thirtydayabchallengefree.Fragment

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.aigestudio.wheelpicker.WheelPicker
import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.utility.OnSwipeTouchListener
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class FragmentProgress : Fragment(), SeekBar.OnSeekBarChangeListener, OnChartValueSelectedListener,
    View.OnClickListener, WheelPicker.OnItemSelectedListener {


    private var chart: LineChart? = null

    /**
     * The month being shown; swipes change it in place with add, while Calendar.getInstance()
     * elsewhere always gives today.
     */
    private var cal: Calendar? = null
    lateinit var xAxis: XAxis
    lateinit var yAxis: YAxis
    lateinit var df1: SimpleDateFormat
    /**
     * strfirstdate and strlastdate bound the shown month and are parsed back through df1, so both
     * must keep df1's "MMM dd, yyyy" pattern.
     */
    lateinit var strfirstdate: String
    lateinit var strlastdate: String
    lateinit var strMonth: String
    /**
     * Set once at setup to today's "MMM yyyy" label, so swipes can tell when they land back on the
     * current month.
     */
    lateinit var strCurrentMonth: String
    lateinit var tv_cmonth_weight: TextView
    lateinit var rel_chart: RelativeLayout

    @SuppressLint("ClickableViewAccessibility")
    fun setUpWeightGraph() {
        cal = Calendar.getInstance()
        df1 = SimpleDateFormat("MMM dd, yyyy", Locale.US)
        strlastdate = df1.format(cal!!.time)
        Log.e("strlastdate", strlastdate)
        var month: String
        var year: String
        val MONTH = SimpleDateFormat("MMM", Locale.US)
        month = MONTH.format(cal!!.time)
        val YEAR = SimpleDateFormat("yyyy", Locale.US)
        year = YEAR.format(cal!!.time)
        // For a calendar on the 14th of March this gives "Mar 01" followed by the year, and
        // strMonth becomes "Mar" and the year.
        strfirstdate = String.format(Locale.US, "%s 01, %s", month, year)
        strMonth = String.format("%s %s", month, year)
        strCurrentMonth = strMonth
        tv_cmonth_weight.setText(strMonth)
        setlastWeight()

        // swiping over the chart moves the shown month back or forward
        class SwipeListener(myActivity: Context) : OnSwipeTouchListener(myActivity), View.OnTouchListener
        {
            override fun onSwipeRight() {
                cal!!.add(Calendar.MONTH, -1)
                var MONTH = SimpleDateFormat("MMM", Locale.US)
                month = MONTH.format(cal!!.time)
                var YEAR = SimpleDateFormat("yyyy", Locale.US)
                year = YEAR.format(cal!!.time)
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
                var MONTH = SimpleDateFormat("MMM", Locale.US)
                month = MONTH.format(cal!!.time)
                var YEAR = SimpleDateFormat("yyyy", Locale.US)
                year = YEAR.format(cal!!.time)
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

}
