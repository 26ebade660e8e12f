/*
 * Builds string lists for wheel pickers and runs a weight-entry dialog. The dialog first shows the
 * last stored weight for a date, then lets the user choose a date and a weight. On save, the
 * weight is converted to kilograms, rounded to one decimal, written through DatabaseHelper and
 * sent to writeWeightDataInFireStore, after which setlastWeight and updateList run. pref, db and
 * strCurrentMonth are lateinit and must be assigned before showWeightDialog runs, or reading them
 * throws.
 */
package com.fenraria.thirtydayabchallengefree.Fragment

import android.app.Dialog
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.aigestudio.wheelpicker.WheelPicker
import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.model.Weight
import com.fenraria.thirtydayabchallengefree.model.WeightDb
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class FragmentProgress : Fragment(), SeekBar.OnSeekBarChangeListener, OnChartValueSelectedListener,
    View.OnClickListener, WheelPicker.OnItemSelectedListener {

    lateinit var pref: Prefs
    lateinit var db: DatabaseHelper
    lateinit var strCurrentMonth: String
    /**
     * Assigned on each showWeightDialog call and read later by the save and weight click
     * listeners, so they always point at the latest dialog's views.
     */
    lateinit var txt_selected_date: TextView
    lateinit var txt_selected_weight: TextView
    lateinit var df1: SimpleDateFormat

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
        dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        dialog!!.setContentView(rootview)
        txt_selected_date = dialog.findViewById<TextView>(R.id.txt_selected_date)
        txt_selected_weight = dialog.findViewById<TextView>(R.id.txt_selected_weight)
        cancel = dialog.findViewById<TextView>(R.id.txt_cancel_weight)
        save = dialog.findViewById<TextView>(R.id.txt_save_weight)
        // Pattern gives a three-letter month, two-digit day and four-digit year in US English, the
        // same text shown in txt_selected_date and passed to the database.
        df1 = SimpleDateFormat("MMM dd, yyyy", Locale.US)
        var cal: Calendar = Calendar.getInstance()
        Log.e("cal!!.timetexttext", "" + cal!!.time)

        var weight: WeightDb = WeightDb()
        // Looks up the last weight using today's formatted date; an empty date on the result is
        // treated as no stored entry, so today's date is shown instead.
        weight = db.getLastWeight(df1.format(cal.time))
        if (!weight.date.equals("")) {
            txt_selected_date.setText(weight.date)
        } else {
            txt_selected_date.setText(df1.format(cal!!.time))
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
                        var kgtimber: Double
                        // Imperial input is read as pounds and converted to kilograms, then
                        // rounded through a one-decimal string. For example, 150 becomes 68.0388,
                        // then "68.0", then 68.0. Metric input is only rounded: 72.46 becomes
                        // 72.5.
                        if (pref.getWeightType().equals("imperial", true)) {
                            kgtimber =
                                txt_selected_weight.text.toString().toDouble()
                            kgtimber = kgtimber * 0.453592
                            kgtimber = String.format("%.1f", kgtimber).toDouble()
                        } else {
                            kgtimber =
                                txt_selected_weight.text.toString().toDouble()
                            kgtimber = String.format("%.1f", kgtimber).toDouble()
                        }
                        // The boolean given to insertWeight follows what isDataWeight reports for
                        // the chosen date. Both calls pass the lowercased R.string.matrix text and
                        // strCurrentMonth.
                        if (db.isDataWeight(txt_selected_date.text.toString())) {
                            db.insertWeight(
                                kgtimber,
                                txt_selected_date.text.toString(),
                                strCurrentMonth,
                                activity!!.resources.getString(R.string.matrix).toLowerCase(),
                                true,
                                activity!!
                            )
                        } else {
                            var df: SimpleDateFormat = SimpleDateFormat("YYYY-MM-dd", Locale.US)
                            db.insertWeight(
                                kgtimber,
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
                        weight.weight = kgtimber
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

}
