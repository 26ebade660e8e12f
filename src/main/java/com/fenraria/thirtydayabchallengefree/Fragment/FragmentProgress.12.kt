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
package com.fenraria.thirtydayabchallengefree.Fragment

import android.graphics.Bitmap
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.aigestudio.wheelpicker.WheelPicker
import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.model.Weight
import com.fenraria.thirtydayabchallengefree.model.WorkoutDetails
import com.fenraria.thirtydayabchallengefree.utility.Helper
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.ProgressDialogHelper
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Registers itself as a listener for seek bars, chart value selection, clicks and wheel-picker
 * items. The chart-selection callbacks at the end of the class are empty, so tapping a chart point
 * makes this class do nothing.
 */
public class FragmentProgress : Fragment(), SeekBar.OnSeekBarChangeListener,
    OnChartValueSelectedListener, View.OnClickListener, WheelPicker.OnItemSelectedListener {

    var exercise_dates = arrayOf<String>()
    var dates: Array<String>? = null
    var weights = ArrayList<Double>();
    var nums = ArrayList<Float>();
    val LIMIT_LINE_WEIGHT = 0;
    lateinit var rootLayoutView: LinearLayout
    lateinit var shareImage: LinearLayout
    lateinit var chart_progress: LineChart
    lateinit var db: DatabaseHelper
    var selectedType = 7
    var weekHeaderWidth = 70
    var cellHeight = 70
    private lateinit var mAdView: AdView
    /**
     * Holds the weight as text. openDialog reads it to preselect its pickers, and the Done button
     * rewrites it as "whole.digit" and persists the same string through pref.setWeight.
     */
    lateinit var txt_selected_weight: TextView

    lateinit var pref: Prefs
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
        var myNumberPicker1 = v.findViewById<View>(R.id.np_string1) as NumberPicker

        if (pref.getWeightType().equals("matrix", true)) {
            myNumberPicker1!!.minValue = 0
            myNumberPicker1!!.maxValue = 318
        } else {
            myNumberPicker1!!.minValue = 0
            myNumberPicker1!!.maxValue = 702
        }
        myNumberPicker1!!.wrapSelectorWheel = true
        var myNumberPicker2 = v.findViewById<View>(R.id.np_string2) as NumberPicker
        myNumberPicker2!!.minValue = 0
        myNumberPicker2!!.maxValue = 9
        myNumberPicker2!!.wrapSelectorWheel = true

        // Preselect the pickers from the current weight: whole part and single decimal digit
        if (txt_selected_weight.text.toString().isNotEmpty()) {
            // Example: the text "72.5" splits into ["72", "5"], so the pickers preselect 72 and 5.
            // Text without a dot, such as "72", sets only the first picker, and the second one
            // keeps its initial 0.
            if (txt_selected_weight.text.toString().contains(".")) {
                var resultString1: Array<String> =
                    txt_selected_weight.text.toString().split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                myNumberPicker1.value = resultString1[0].toInt()
                myNumberPicker2.value = resultString1[1].toInt()
            } else {
                myNumberPicker1!!.value = txt_selected_weight.text.toString().toInt()
            }
        } else {
            // With no stored weight text, the whole-number picker starts at 100 for "imperial" and
            // at 40 for "matrix". Any other type leaves it at its initial value.
            if (pref.getWeightType().equals("imperial", true)) {
                myNumberPicker1!!.value = 100
            } else if (pref.getWeightType().equals("matrix", true)) {
                myNumberPicker1!!.value = 40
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
            val bottomSheetDialog = workout!!.window!!.findViewById<View>(R.id.design_bottom_sheet)
            bottomSheetDialog.setBackgroundResource(android.R.color.transparent)
            workout!!.show()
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
                var v1: Int = myNumberPicker1.value
                var v2: Int = myNumberPicker2.value
                Log.e("v1", "" + v1)
                if (v2 < 0) {
                    v2 = 0
                }
                txt_selected_weight.text = "${v1}.${v2}"
                pref.setWeight(txt_selected_weight.text.toString())
                workout!!.dismiss()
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

        val simpleDateFormat =
            SimpleDateFormat("MMM dd,yyyy", Locale.US)
        val firestore = FirebaseFirestore.getInstance()

        val docRef = firestore!!.collection("UserData").document(userId).get()
            .addOnSuccessListener(OnSuccessListener<DocumentSnapshot> { documentSnapshot ->
                if (documentSnapshot.exists()) {
                    try {
                        var data = documentSnapshot.get("Progress")

                        if (data != null) {

                            var jsonObject = data as Map<String, Any>
                            for (entry in
                            jsonObject.entries) {
                                if (entry.key.toString().equals("Calories")) {

                                    var map = entry.value as List<Map<String, Object>>
                                    for (item in map) {
                                        val caloryModal = WorkoutDetails(
                                            item.get("Day_Complete").toString(),
                                            item.get("CaloriesPerDay").toString(),
                                            item.get("WorkoutPerDay").toString()
                                        )

                                        // The last argument to insertOrUpdateWorkOut is true only
                                        // when a local row already exists for this Day_Complete
                                        // and its workoutday is above 0. A missing row, or a
                                        // workoutday of 0 or less, passes false.
                                        val list = db.checkCaloryInserted(
                                            item.get("Day_Complete").toString()
                                        )
                                        if (list != null) {
                                            if (list.workoutday!!.toInt() > 0) {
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

        val docRef = firestore.collection("UserData").document(userId).get()
            .addOnSuccessListener(OnSuccessListener<DocumentSnapshot> { documentSnapshot ->
                if (documentSnapshot.exists()) {
                    try {
                        var data = documentSnapshot.get("Progress")

                        if (data != null) {

                            var jsonObject = data as Map<String, Any>
                            for (entry in
                            jsonObject.entries) {
                                if (entry.key.toString().equals("Weight")) {

                                    var map = entry.value as List<Map<String, Object>>

                                    for (item in map) {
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
                                            var simpleDateFormat1 =
                                                SimpleDateFormat("YYYY-MM-dd", Locale.US)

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

    /**
     * Selecting a chart value has no effect, because this callback is empty.
     */
    override fun onValueSelected(e: Entry?, h: Highlight?) {

    }

    /**
     * Clearing a chart selection has no effect either, because this callback is also empty.
     */
    override fun onNothingSelected() {

    }
}
