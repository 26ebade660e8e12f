/*
 * Shows a person's latest measurement and goal, and draws their weight records as a dated line
 * chart. Each time the screen resumes, it reads the current day and unit and calls
 * getExcerciseWeghtDateTime. That method loads the goal list and weight list, converts values
 * according to the wheel position, and fills the text views. Choosing a wheel item runs the same
 * method again with the stored day. drawGraph plots arrweight, which the code treats as newest
 * first. It needs chart, df1, xAxis, yAxis, rel_chart, txt_addWeight and arrweight to be set
 * before it is called.
 */
package com.fenraria.thirtydayabchallengefree.Fragment

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.aigestudio.wheelpicker.WheelPicker
import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.model.Weight
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.Utils
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale

class FragmentProgress : Fragment(), SeekBar.OnSeekBarChangeListener, OnChartValueSelectedListener, View.OnClickListener, WheelPicker.OnItemSelectedListener {
    var progressDialog: ProgressDialog? = null
    lateinit var dm: DisplayMetrics
    lateinit var wm: WindowManager
    lateinit var arrweight: ArrayList<Weight>
    var lst_date = ArrayList<String>()

    var lin_chart1: LineChart? = null
    var lin_category: HorizontalScrollView? = null
    private var chart: LineChart? = null

    lateinit var txt_addWeight: TextView
    /**
     * Day, two-day and week lengths in milliseconds, used as x-axis steps and padding because
     * chart x values are epoch milliseconds.
     */
    private val MILLIS_IN_DAY: Long = 86400000
    private val MILLIS_IN_TWO_DAYS: Long = MILLIS_IN_DAY * 2
    private val MILLIS_IN_WEEK: Long = MILLIS_IN_DAY * 7
    /**
     * Used as the number 1: as the single-record count in drawGraph and as the "greater" result of
     * CompareWeight.
     */
    private val LOADER_ID = 1

    lateinit var btn_more: ImageView

    private val xValues_heart: ArrayList<String?> = ArrayList()
    private val yValues_heart: ArrayList<Entry?> = ArrayList()

    lateinit var xAxis: XAxis
    lateinit var yAxis: YAxis
    lateinit var rel_chart: RelativeLayout
    lateinit var df1: SimpleDateFormat

    override fun onResume() {
        super.onResume()

        // The day is kept in currentDay by getExcerciseWeghtDateTime so that a later wheel
        // selection can redraw for the same day.
        val current = Constant_Ads.CurrentDay.getDay()


        val this_date = Constant_Ads.UserReg.getUserRegDate()

        val strWeight: String = WheelUtils.getUnit(requireActivity())
        Log.e("strWeight", strWeight)

        txt_weight.text = strWeight

        getExcerciseWeghtDateTime(current, wheel_unit_type.currentItemPosition)
    }


    /**
     * Last day passed to getExcerciseWeghtDateTime; onItemSelected reuses it.
     */
    var currentDay: Int = 0
    lateinit var arraygoal: MutableList<Weight>

    fun getExcerciseWeghtDateTime(current: Int, currentItemPosition: Int) {
        currentDay = current
        val value: Float
        val value1: Float

        // Position 1 pairs the LB and KG constants and every other position pairs the CM and IN
        // constants; the pair drives both the goal conversion and the current-value conversion
        // below.
        if (currentItemPosition == 1) {
            value = WheelUtils.LB_CONSTANT
            value1 = WheelUtils.KG_CONSTANT

        } else {
            value = WheelUtils.CM_CONSTANT
            value1 = WheelUtils.IN_CONSTANT
        }

        arraygoal = DBGoal(requireActivity()).getArrWeightGoal()
        var gole_weight_m = 0.0
        var gole_weight_ft = 0.0

        var daily_weight_num = "0"
        var daily_weight_num_old = "0"
        val arraygoal1 = arraygoal

        // With no goal rows, gole_weight_ft stays 0.0, so the goal later shows as "0.0".
        if (arraygoal1.isNotEmpty()) {

            daily_weight_num = arraygoal1[arraygoal1.size - 1].weight!!.toString()
            daily_weight_num_old = "inch"
            daily_weight_num = arraygoal1[arraygoal1.size - 1].temp_weight2!!

            gole_weight_m = daily_weight_num.toDouble()
            gole_weight_ft = gole_weight_m
            // The division result is rounded up to a whole number, so 3.2 becomes 4.
            val aTemp = gole_weight_m / value1
            val res1 = BigDecimal(aTemp).setScale(0, RoundingMode.UP).toDouble().toInt()

            val aTemp2: Float = Math.round(res1 * value1).toFloat()
            val res = Math.round(aTemp2 / value).toInt()
            // The whole part comes from the rounded quotient and the part after the dot is the
            // remainder mod 12; for example res 6 and aTemp2 65 give "6.5", which parses to 6.5.
            val res2 = aTemp2.toInt() % 12

            gole_weight_ft = (res.toString() + "." + res2).toDouble()
        }

        wm = requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // dm is lateinit and is filled in place here, so it must already hold a DisplayMetrics
        // object.
        wm.defaultDisplay.getMetrics(dm)

        arrweight = DBWeight(requireActivity()).getArrWeight()


        // An empty weight list leaves every text view and the icon as they were.
        if (!arrweight.isNullOrEmpty()) {

            if (currentItemPosition == 1) {
                iv_gole.setImageDrawable(ContextCompat.getDrawable(
                    requireContext(), R.drawable.ic_goal
                ))
            } else {
                iv_gole.setImageDrawable(ContextCompat.getDrawable(
                    requireContext(), R.drawable.ic_waist
                ))
            }

            // Index 0 is the newest record under the ordering drawGraph relies on.
            var aWeightLast = arrweight[0].weight!!.toDouble()

            if (currentItemPosition == 1) {
                val res1 = aWeightLast

                // Position 1 scales the stored weight by value and keeps one decimal with HALF_UP
                // rounding, so a product of 72.45 shows as 72.5.
                aWeightLast = res1 * value
                aWeightLast = BigDecimal(aWeightLast).setScale(
                    1, RoundingMode.HALF_UP
                ).toDouble()

            } else {

                aWeightLast = arrweight[0].temp_weight2!!.toDouble()
            }

            val aCompareTemp = gole_weight_ft.toString()

            tv_current_weight.text = aWeightLast.toString().toTwoDigt()


            // A Double's text such as "6.5" or "0.0" contains a dot, so the else branch runs only
            // for text like "NaN" or "Infinity".
            if (aCompareTemp.contains(".")) {

                val res3 = aCompareTemp.split(".".toRegex()).toTypedArray()
                var candicmDigit1 = 0
                var candicmDigit2 = 0

                // Parts equal to "0" skip parsing and stay 0, so "0.0" shows as "0.0".
                if (!res3[0].equals("0", ignoreCase = true)) {
                    candicmDigit1 = Integer.parseInt(res3[0])
                }

                if (!res3[1].equals("0", ignoreCase = true)) {
                    candicmDigit2 = Integer.parseInt(res3[1])
                }

                // Position 0 shows a decimal with a cm label. Otherwise a nonzero whole part is
                // shown as feet and inches, such as 6' 5'', and the label is hidden.
                if (currentItemPosition == 0) {
                    tv_goal_weight.text =
                        candicmDigit1.toString() + "." + candicmDigit2
                    tv_goal_weight_min.visibility = View.VISIBLE
                    tv_goal_weight_min.text = getString(R.string.cm)
                } else {
                    if (candicmDigit1 == 0) {
                        tv_goal_weight.text =
                            candicmDigit1.toString() + "." + candicmDigit2
                        tv_goal_weight_min.visibility = View.VISIBLE
                        tv_goal_weight_min.text = getString(R.string.kg)
                    } else {
                        tv_goal_weight.text =
                            (candicmDigit1.toString() + "' " + candicmDigit2 + "''")
                        tv_goal_weight_min.visibility = View.GONE
                    }
                }
            } else {
                tv_goal_weight.text = aCompareTemp


                if (currentItemPosition == 0) {
                    tv_goal_weight_min.visibility = View.VISIBLE
                    tv_goal_weight_min.text = getString(R.string.cm)
                } else {
                    if (aCompareTemp == "0") {
                        tv_goal_weight_min.visibility = View.VISIBLE
                        tv_goal_weight_min.text = getString(R.string.kg)
                    } else {
                        tv_goal_weight_min.visibility = View.GONE
                    }
                }
            }

        }

    }


    override fun onClick(v: View) {
    }

    override fun onValueSelected(e: Entry?, h: Highlight?) {}
    override fun onNothingSelected() {}
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}

    interface MyInterface {
        fun heightDialog(
            flag: Int,
            tv_power: TextView?,
            tv_binder: TextView?,
            tv_actor: TextView?,
            tv_word: TextView?,
        )
    }

    /**
     * Only the wheel position changes; the day stays the one stored by the last onResume run.
     */
    override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) {
        getExcerciseWeghtDateTime(currentDay, position)
    }


    /**
     * A new formatter object is returned on every read.
     */
    val xAxisValueFormatter: ValueFormatter
        get() = DayAxisValueFormatter()

    @Throws(ParseException::class)
    fun drawGraph() {

        // Clearing first removes old data, so an empty record list leaves no stale line behind.
        chart!!.clear()
        // The copy is sorted by weight only to find the y range, so arrweight keeps its date order
        // for the x values.
        val arr1 = ArrayList<Weight>(arrweight)
        Collections.sort(arr1, CompareWeight())

        if (arrweight.size > 0) {
            var diff: Long
            // With more than one record, a span of three days (259200000 ms) is under a week and
            // gives a one-day step, while a span of ten days gives a week.
            if (arrweight.size != LOADER_ID) {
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

            val str1 = arrweight[arrweight.size - 1].date
            Log.e("datedatedate", str1)
            // A single record dated at midnight D gets a range from D minus twelve hours to D plus
            // four days. More records are padded by one step on each side.
            val minDiff = if (arrweight.size == LOADER_ID) diff / 2 else diff
            xAxis.granularity = 2f

            val xMin = (df1.parse(str1).time - minDiff).toDouble()
            Log.e("xMin", df1.parse(str1).toString())
            val xMax = (df1.parse(arrweight[0].date).time + if (arrweight.size == LOADER_ID) diff * 4 else diff).toDouble()
            Log.e("xMin", xMax.toString())

            // y range spans the lightest and heaviest records with a margin of 20
            val yMin = if (arr1[0].weight!! < 20.0) 0.0 else arr1[0].weight!! - 20.0
            val yMax = arr1[arr1.size - 1].weight!! + 20.0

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
            val year = SimpleDateFormat("dd/MM", Locale.US)
            return year.format(value.toLong())
        }
    }

    /**
     * Orders records by ascending weight and returns 1 through LOADER_ID when lhs is heavier. A
     * null weight throws through the !! operator.
     */
    inner class CompareWeight : Comparator<Weight> {
        override fun compare(lhs: Weight, rhs: Weight): Int {
            return if (lhs.weight!! < rhs.weight!!) {
                -1
            } else if (lhs.weight == rhs.weight) {
                0
            } else {
                LOADER_ID
            }
        }
    }
}
