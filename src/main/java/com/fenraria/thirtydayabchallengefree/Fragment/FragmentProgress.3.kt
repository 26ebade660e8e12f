/*
 * Shows a workout progress screen: the all-time workout count and calorie total from the local
 * database, a calories chart and a weight chart, and the weight unit label. It may also show a
 * rating prompt depending on the day number passed in the arguments. `initializeviews` must run
 * first. It builds the helpers, binds every view and registers this fragment as the click
 * listener. Only after that does it fill in totals, photos and charts. `setWorkoutandCalory` fills
 * the two total labels by adding each stored workout row into the fields `totalWorkout` and
 * `totalCalories`, which belong to this fragment.
 */
package com.fenraria.thirtydayabchallengefree.Fragment

import android.app.AlertDialog
import android.graphics.Typeface
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.aigestudio.wheelpicker.WheelPicker
import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.model.Weight
import com.fenraria.thirtydayabchallengefree.model.WorkoutDetails
import com.fenraria.thirtydayabchallengefree.utility.Config
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.ProgressDialogHelper
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Date

/**
 * One instance serves as the click, seek bar, chart selection and wheel picker listener, so clicks
 * on every registered view arrive at this same object.
 */
class FragmentProgress : Fragment(), View.OnClickListener, SeekBar.OnSeekBarChangeListener,
    OnChartValueSelectedListener, WheelPicker.OnItemSelectedListener {
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    lateinit var txt_today_weight: TextView
    lateinit var txt_weight_unit: TextView
    lateinit var txt_current_weight: TextView
    /**
     * Holds the day number read from the "day" argument. It stays 0 when no workout name is
     * supplied, and 0 suppresses the rating prompt.
     */
    private var rateDay = 0
    lateinit var txt_before: TextView
    lateinit var txt_after: TextView
    lateinit var txt_share: TextView
    lateinit var txt_save_to_photo: TextView
    lateinit var txt_addWeight: TextView
    lateinit var img_before: ImageView
    lateinit var img_after: ImageView
    lateinit var lin_before_noimg: LinearLayout
    lateinit var lin_after_noimg: LinearLayout
    lateinit var lin_beforeImage: LinearLayout
    lateinit var lin_afterImage: LinearLayout
    lateinit var arrdates: ArrayList<Date>
    private lateinit var arrWorkoutDetail: ArrayList<WorkoutDetails>
    lateinit var txt_totalWorkout: TextView
    lateinit var txtCalories: TextView
    lateinit var config: Config
    lateinit var pref: Prefs
    lateinit var db: DatabaseHelper
    /**
     * Running totals. `setWorkoutandCalory` adds to them instead of assigning, so each call adds
     * the stored rows on top of the current value.
     */
    var totalWorkout = 0
    var totalCalories = 0
    private var typeface: Typeface? = null
    lateinit var txt_last_30_days: TextView
    lateinit var tv_cmonth_weight: TextView
    private var tvX: TextView? = null
    private var tvY: TextView? = null
    private var chart: LineChart? = null
    private var barChart: BarChart? = null
    lateinit var progressDialogHelper: ProgressDialogHelper
    lateinit var tv_cmonth: TextView
    lateinit var rel_chart: RelativeLayout
    lateinit var arrweight: ArrayList<Weight>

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
        chart = view.findViewById<View>(R.id.chart11) as LineChart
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
        val builder1 = AlertDialog.Builder(activity!!)
        builder1.setMessage(resources.getString(R.string.enjoy_rate))
        builder1.setPositiveButton(resources.getString(R.string.rate_yes),
                SimpleRateYesListener(this))
        builder1.setNegativeButton(resources.getString(R.string.reset_no),
                SimpleRateNoListener(this))
        val alert11 = builder1.create()
        alert11.show()
    }

    fun rateDialog() {
        val builder1 = AlertDialog.Builder(activity!!)
        builder1.setMessage(resources.getString(R.string.enjoy_rate))
        builder1.setNeutralButton(resources.getString(R.string.dontShowagain)) { dialogInterface, i -> pref.setRateDialogShowInProgress(false) }
        builder1.setPositiveButton(resources.getString(R.string.rate_yes),
                RateYesListener(this))
        builder1.setNegativeButton(resources.getString(R.string.reset_no),
                RateNoListener(this))
        val alert11 = builder1.create()
        alert11.show()
    }

    /**
     * Adds calories and workout counts across every stored workout row. For example, rows with
     * calories 50 and 30 and counts 1 and 2, starting from zero, give totals of 80 and 3. An empty
     * list leaves the totals unchanged. A null result from the database, or a null field in any
     * row, throws at its `!!`.
     */
    fun setWorkoutandCalory() {
        arrWorkoutDetail = db.allWorkoutData!!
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

}
