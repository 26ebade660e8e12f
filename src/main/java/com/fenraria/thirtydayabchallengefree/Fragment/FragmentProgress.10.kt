/*
 * Builds a per-day weight series for a progress chart. A date range from strfirstdate to
 * strlastdate is expanded into every calendar day, the stored weights for strMonth are read from
 * db, and each day without a stored entry gets a zero-weight placeholder before the merged list is
 * ordered newest-first and passed to drawGraph. All dates travel as "MMM dd, yyyy" strings, so
 * df1, strfirstdate, strlastdate, strMonth, db, pref and arrweight must be set before either
 * update method runs. Wheel picks build a weight string from a whole part and a fraction, and a
 * bottom-sheet picker reformats the chosen day into the same date pattern.
 */
package com.fenraria.thirtydayabchallengefree.Fragment

import android.app.DatePickerDialog
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.aigestudio.wheelpicker.WheelPicker
import com.aminography.primecalendar.PrimeCalendar
import com.aminography.primecalendar.common.CalendarFactory
import com.aminography.primecalendar.common.CalendarType
import com.aminography.primedatepicker.OnDayPickedListener
import com.aminography.primedatepicker.fragment.PrimeDatePickerBottomSheet
import com.aminography.primedatepicker.monthview.PrimeMonthView
import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.model.Weight
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Comparator
import java.util.Date
import java.util.Locale

class FragmentProgress : Fragment(), OnChartValueSelectedListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, WheelPicker.OnItemSelectedListener {

    lateinit var db: DatabaseHelper

    lateinit var arrdates: ArrayList<Date>

    val calendarType: CalendarType = CalendarType.PERSIAN

    private var chart: LineChart? = null

    private var strtemp: String = ""

    private var strweight: String = ""

    lateinit var txt_addWeight: TextView

    lateinit var strMonth: String

    lateinit var df1: SimpleDateFormat

    var maxDateCalendar: PrimeCalendar? = null

    lateinit var rel_chart: RelativeLayout

    lateinit var strfirstdate: String

    lateinit var strlastdate: String

    lateinit var arrweight: ArrayList<Weight>

    lateinit var pref: Prefs

    /**
     * Built from calendarType, which is declared above and so is already initialized when this
     * runs.
     */
    val today: PrimeCalendar = CalendarFactory.newInstance(calendarType)
    lateinit var monthView: PrimeMonthView

    val datePicker = PrimeDatePickerBottomSheet(context)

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

    val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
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
            R.id.dialog_wheel_kg -> strtemp = "$data."

            // With a whole part already set, the fraction is appended directly ("72." and 5 give
            // "72.5"); with none set, the result starts with a dot (".5").
            R.id.dialog_wheel_gram -> strweight = if (strtemp == "") {

                String.format(Locale.US, "%s.%s", strtemp, data.toString())
            } else {
                String.format(Locale.US, "%s%s", strtemp, data.toString())
            }
        }
        // When no fraction has been picked yet, the weight is just the whole part with its dot,
        // such as "72.".
        if (strweight == "")
            strweight = strtemp
    }

    fun showDatePickerDialog() {
        monthView = PrimeMonthView(activity!!)
        maxDateCalendar = CalendarFactory.newInstance(calendarType)
        // Caps selectable days at day 25 of the current month in the Persian calendar.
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
                txt_selected_date!!.text = df1.format(newDate)

                Log.e("txt_selected_date.text", txt_selected_date!!.text.toString())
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
}
