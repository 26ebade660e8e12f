/*
 * Fills a progress screen from the local database. setImage shows stored progress photos in a
 * before slot and an after slot. setUpcaloriesGraph styles the bar chart, records the current
 * month's date strings and draws the chart for the month's span. setlastWeight shows the latest
 * weight and the change between the weights stored on the lowest and highest dates.
 * setUpcaloriesGraph must run before setlastWeight, because it is the only place df1 is assigned
 * and setlastWeight formats today's date with it.
 */
package com.fenraria.thirtydayabchallengefree.Fragment

import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.aigestudio.wheelpicker.WheelPicker
import com.bumptech.glide.Glide
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.model.ImageUpload
import com.fenraria.thirtydayabchallengefree.model.WeightDb
import com.fenraria.thirtydayabchallengefree.utility.ImageHelper
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class FragmentProgress : Fragment(), SeekBar.OnSeekBarChangeListener, OnChartValueSelectedListener, View.OnClickListener, WheelPicker.OnItemSelectedListener {

    lateinit var db: DatabaseHelper

    lateinit var img_before: ImageView
    lateinit var img_after: ImageView

    lateinit var txt_current_weight: TextView
    lateinit var txt_last_30_days: TextView

    lateinit var strMonth: String
    lateinit var strCurrentMonth: String
    /**
     * Formats dates as "MMM dd, yyyy" in the US locale; it is assigned in setUpcaloriesGraph and
     * reused by setlastWeight to build the date passed to getLastWeight.
     */
    lateinit var df1: SimpleDateFormat
    lateinit var strfirstdate: String
    lateinit var strlastdate: String

    private var cal: Calendar? = null
    private var barChart: BarChart? = null
    lateinit var tv_cmonth: TextView
    /**
     * Weights read on the lowest and highest stored dates; they start at 0.0 and keep their
     * previous values when a date lookup comes back empty.
     */
    private var lowestdateWeight: Double = 0.toDouble()
    private var highestdateWeight: Double = 0.toDouble()

    fun setImage() {
        try {
            val str_image_path = ArrayList<String>()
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

        val dfnew1 = SimpleDateFormat("MMM", Locale.US)
        val month = dfnew1.format(cal!!.time)

        val dfnew = SimpleDateFormat("yyyy", Locale.US)
        val year = dfnew.format(cal!!.time)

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

        val lastWeightpast = WeightDb()

        var strCurrentDate = ""

        // Today's date, formatted with df1, is the bound passed to getLastWeight.
        strCurrentDate = df1.format(cal!!.time)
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
        val str_diff = highestdateWeight - lowestdateWeight
        Log.e("str_diff", str_diff.toString())

        // Only a gain gets a leading "+", so 1.5 shows as +1.5; a loss already carries "-" from
        // the format, and zero shows as 0.
        if (str_diff <= 0) {
            txt_last_30_days.text = "" + df.format(str_diff)
        } else {
            txt_last_30_days.text = "+" + df.format(str_diff)
        }
    }




}
