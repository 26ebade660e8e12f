/*
 * Draws workout progress charts with MPAndroidChart: a bar chart of calories per workout day built
 * from arrWorkoutDetail, and a line chart filled with randomly generated points. drawGraph styles
 * the bar chart's axes, legend and marker, then calls setBarData. setBarData turns each
 * nonzero-calorie WorkoutDetails into a bar, and either swaps the values into the existing data
 * set or creates the first one. setData does the same create-or-update for the line chart. The
 * fragment is the bar chart's selection listener and logs selections, and both chart fields are
 * reached through !!, so they must be assigned before any of these methods run.
 */
package com.fenraria.thirtydayabchallengefree.Fragment

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.aigestudio.wheelpicker.WheelPicker
import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.model.WorkoutDetails
import com.fenraria.thirtydayabchallengefree.utility.XYMarkerView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.charts.LineChart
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

/**
 * Registered as the bar chart's value-selection listener in drawGraph, so bar taps arrive at
 * onValueSelected below.
 */
class FragmentProgress : Fragment(), SeekBar.OnSeekBarChangeListener,
    OnChartValueSelectedListener,
    View.OnClickListener,
    WheelPicker.OnItemSelectedListener {

    /**
     * Line chart filled by setData; every access asserts non-null, so it must be assigned before
     * setData or a selection callback runs.
     */
    private var chart: LineChart? = null
    private var barChart: BarChart? = null

    /**
     * Source for setBarData; each call rebuilds the bar entries from the whole list rather than
     * appending.
     */
    private var arrWorkoutDetail: ArrayList<WorkoutDetails> = ArrayList()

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
            var v1: Float = value
            // toInt truncates, so 5.9 gives "5" and then "05", while 12.0 stays "12"; zero stays
            // "0", and a negative such as -5 is two characters long and is not padded.
            var v2: String = "" + v1.toInt()
            // pad single-digit days with a leading zero
            if (v2.length == 1 && !v2.equals("0")) {
                v2 = "0$v2"
            }
            return v2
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
                var float =
                    BarEntry(item.workoutday!!.toFloat(), item.workoutCalories!!.toFloat())
                values.add(float)
            }
        }

        Log.e("valuesvalues", values.size.toString())


        var set1: BarDataSet
        if (barChart!!.getData() != null &&
            (barChart!!.getData() as BarData).dataSetCount > 0
        ) {
            Log.e("barChart", "barChart");

            set1 = (barChart!!.getData() as BarData).getDataSetByIndex(0) as BarDataSet
            set1.values = values


            // Notifying both the data object and the chart recomputes axis bounds for the replaced
            // values; without it the old extents would stay in use.
            if (values.size > 0) {
                (barChart!!.getData() as BarData).notifyDataChanged()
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
                val startColor1: Int =
                    ContextCompat.getColor(activity!!, android.R.color.holo_orange_light)
                val startColor2: Int =
                    ContextCompat.getColor(activity!!, android.R.color.holo_blue_light)
                val startColor3: Int =
                    ContextCompat.getColor(activity!!, android.R.color.holo_orange_light)
                val startColor4: Int =
                    ContextCompat.getColor(activity!!, android.R.color.holo_blue_light)
                val startColor5: Int =
                    ContextCompat.getColor(activity!!, android.R.color.holo_red_light)
                val endColor1: Int =
                    ContextCompat.getColor(activity!!, android.R.color.holo_blue_dark)
                val endColor2: Int =
                    ContextCompat.getColor(activity!!, android.R.color.holo_purple)
                val endColor3: Int =
                    ContextCompat.getColor(activity!!, android.R.color.holo_blue_dark)
                val endColor4: Int =
                    ContextCompat.getColor(activity!!, android.R.color.holo_red_dark)
                val endColor5: Int =
                    ContextCompat.getColor(activity!!, android.R.color.holo_orange_dark)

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
            val `val` = (Math.random() * range).toFloat() - 30
            values.add(
                Entry(
                    i.toFloat(), `val`, resources.getDrawable(R.drawable.star)
                )
            )
        }

        val set1: LineDataSet


        // When a data set already exists, its values are replaced and the method returns early, so
        // the mode toggle and invalidate at the end run only on first creation.
        if (chart!!.getData() != null &&
            (chart!!.getData() as LineData).dataSetCount > 0
        ) {
            set1 = (chart!!.getData() as LineData).getDataSetByIndex(0) as LineDataSet
            set1.values = values
            set1.notifyDataSetChanged()
            (chart!!.getData() as LineData).notifyDataChanged()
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
        for (set2: ILineDataSet in (chart!!.getData() as LineData).dataSets) {
            // A new data set starts in the library's default linear mode, so this toggle turns the
            // freshly created line into a cubic bezier curve.
            val lineSet = set2 as LineDataSet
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
}
