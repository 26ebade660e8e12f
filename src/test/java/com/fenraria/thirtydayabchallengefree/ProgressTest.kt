/*
 * Robolectric tests for MainActivity's Progress tab, plus ProgressTab, the helper object that
 * ProgressPhotoTest uses as well. ProgressTab resets the Firebase classes and signs in a Google
 * user with a user document. It opens the tab from the bottom navigation or as a workout-day
 * launch, then drives the widgets: clicks, the weight dialog and its number-picker sheet, month
 * swipes on the weight chart and reads of chart entries. The tests seed DatabaseHelper tables or
 * Prefs, open the tab and check totals, charts, the rate prompt, and weight rows written locally
 * and to Firestore under Progress.Weight.
 */
package com.fenraria.thirtydayabchallengefree

import android.app.AlertDialog
import android.app.Application
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.DatePicker
import android.widget.NumberPicker
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import androidx.fragment.app.DialogFragment
import com.fenraria.thirtydayabchallengefree.Fragment.FragmentProgress
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Shared steps of the progress tests: a signed-in user and the Progress tab hosted in a plain activity. */
internal object ProgressTab {
    /**
     * A getter, so every call returns the application of the test that is currently running.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Day key, pattern MMM dd, yyyy, used by the weight table and the weight dialog.
     */
    val dayFormat = SimpleDateFormat("MMM dd, yyyy", Locale.US)
    /**
     * Month key that groups weights for the month shown on the chart.
     */
    val monthFormat = SimpleDateFormat("MMM yyyy", Locale.US)
    /**
     * Day format without the space after the comma, as found on photo entries.
     */
    val dayFormatNoSpace = SimpleDateFormat("MMM dd,yyyy", Locale.US)

    /**
     * Firebase state is cleared first and the user signed in after, so userDoc() has a current
     * user when the SignUp entry is written.
     */
    fun reset() {
        FirebaseAuth.reset()
        FirebaseFirestore.reset()
        FirebaseStorage.reset()
        FirebaseAnalytics.loggedEvents.clear()
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-e", null))
        userDoc().set(hashMapOf("SignUp" to hashMapOf("Name" to "Ann")))
    }

    /**
     * The !! throws if nobody is signed in, so this needs reset() to have run.
     */
    fun uid(): String = FirebaseAuth.getInstance().currentUser!!.uid
    /**
     * The signed-in user's document, under the UserData collection and keyed by uid.
     */
    fun userDoc() = FirebaseFirestore.getInstance().collection("UserData").document(uid())

    @Suppress("UNCHECKED_CAST")
    fun progress(): Map<String, Any?> = userDoc().get().result!!.get("Progress") as Map<String, Any?>? ?: emptyMap()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the tab from the home screen: with a workout name and day as the day-complete screen
     *  starts it, or from the bottom navigation (WorkoutName ""). */
    fun open(workoutName: String = "", day: Int = 0): FragmentProgress {
        val intent = Intent(app, MainActivity::class.java)
        // Both extras are set only when a name is given, as the day-complete screen sends them;
        // day is dropped otherwise.
        if (workoutName.isNotEmpty()) intent.putExtra("workoutname", workoutName).putExtra("day", day)
        val home = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
        // Without a name the tab is reached by selecting nav_progress; idle() lets the fragment
        // transaction commit before the lookup below.
        if (workoutName.isEmpty()) {
            home.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.nav_progress
            idle()
        }
        // The cast fails if container holds any other fragment.
        return home.supportFragmentManager.findFragmentById(R.id.container) as FragmentProgress
    }

    fun click(fragment: FragmentProgress, id: Int) {
        fragment.requireView().findViewById<View>(id).performClick()
        idle()
    }

    fun text(fragment: FragmentProgress, id: Int) = fragment.requireView().findViewById<TextView>(id).text.toString()

    /**
     * Newest showing dialog that contains the view; the weight dialog and the picker sheet can be
     * open together, so matching on a view picks the right one.
     */
    fun dialogWith(id: Int): Dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }

    /**
     * Moves from today by whole months, then pins the day: day(-1, 10) is the 10th of last month
     * and day(1, 1) the 1st of next month.
     */
    fun day(offsetMonths: Int, dayOfMonth: Int): Calendar = Calendar.getInstance().apply {
        add(Calendar.MONTH, offsetMonths)
        set(Calendar.DAY_OF_MONTH, dayOfMonth)
    }

    /**
     * Writes a local row straight away, with day and month keys and unit matrix, without going
     * through the dialog.
     */
    fun addWeight(kg: Double, date: Date) =
        DatabaseHelper(app).insertWeight(kg, dayFormat.format(date), monthFormat.format(date), "matrix", false, app)

    fun lineEntries(fragment: FragmentProgress): List<Float> {
        // A chart without data gives an empty list rather than failing.
        val data = fragment.requireView().findViewById<LineChart>(R.id.chart11).data ?: return emptyList()
        val set = data.getDataSetByIndex(0)
        // Returns only the y values of the first data set; x positions are dropped.
        return (0 until set.entryCount).map { set.getEntryForIndex(it).y }
    }

    /** A quick horizontal fling over the month label at the top of rel_chart. */
    fun swipe(fragment: FragmentProgress, toRight: Boolean) {
        val v = fragment.requireView().findViewById<View>(R.id.rel_chart)
        // toRight moves the finger from x 40 to x 400, the other way reverses it; 360 px in 40 ms
        // makes a fast fling.
        val (x0, x1) = if (toRight) 40f to 400f else 400f to 40f
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 10f, 0))
        // The midpoint move at x 220 keeps the down, move, up sequence continuous.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 10f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, 10f, 0))
        idle()
    }

    /** Taps "+ Weight": the weight dialog and, on top of it, the number-picker sheet open. */
    fun openWeightDialog(fragment: FragmentProgress): Dialog {
        click(fragment, R.id.txt_today_weight)
        return dialogWith(R.id.txt_save_weight)
    }

    fun pickWeight(whole: Int, tenth: Int) {
        val sheet = dialogWith(R.id.tv_done)
        // np_string1 holds the whole part and np_string2 the tenth, so pickWeight(72, 5) gives
        // 72.5.
        sheet.findViewById<NumberPicker>(R.id.np_string1).value = whole
        sheet.findViewById<NumberPicker>(R.id.np_string2).value = tenth
        // Done writes the picked value into the dialog's weight text.
        sheet.findViewById<View>(R.id.tv_done).performClick()
        idle()
    }

    fun save(dialog: Dialog) {
        dialog.findViewById<View>(R.id.txt_save_weight).performClick()
        idle()
    }

    @Suppress("UNCHECKED_CAST")
    fun storedWeights() = progress()["Weight"] as List<Map<String, Any?>>
}

@RunWith(RobolectricTestRunner::class)
class ProgressTest {
    private val app get() = ProgressTab.app

    @Before
    fun setUp() = ProgressTab.reset()

    // E1: totals from the workout table, the unit label and the calories bars (zero-calorie days left out).
    @Test
    fun e1_tabShowsTotalsUnitAndCaloriesChart() {
        val db = DatabaseHelper(app)
        db.insertOrUpdateWorkOut("1", "120", "5", false)
        db.insertOrUpdateWorkOut("2", "80", "4", false)
        // Day 3 has zero calories and zero workouts; it still adds to the totals but is left out
        // of the bar chart.
        db.insertOrUpdateWorkOut("3", "0", "0", false)
        Prefs(app).weightType = "imperial"
        val f = ProgressTab.open()
        // Workouts 5 + 4 + 0 = 9 and calories 120 + 80 + 0 = 200.
        assertEquals("9", ProgressTab.text(f, R.id.txt_totalWorkout))
        assertEquals("200", ProgressTab.text(f, R.id.txtCalories))
        // With weightType imperial the label reads lbs.
        assertEquals("Weight(lbs)", ProgressTab.text(f, R.id.txt_weight_unit))
        val bars = f.requireView().findViewById<BarChart>(R.id.chart).data!!.getDataSetByIndex(0)
        // Bars are (day, calories) pairs, and day 3 is missing.
        assertEquals(listOf(1f to 120f, 2f to 80f), (0 until bars.entryCount).map { bars.getEntryForIndex(it).let { e -> e.x to e.y } })
    }

    @Test
    fun e1_emptyStoreLeavesCaloriesChartEmptyAndKgLabel() {
        val f = ProgressTab.open()
        // With no rows the bar chart has no data object at all, not an empty set.
        assertNull(f.requireView().findViewById<BarChart>(R.id.chart).data)
        assertEquals("0", ProgressTab.text(f, R.id.txt_totalWorkout))
        assertEquals("Weight(kg)", ProgressTab.text(f, R.id.txt_weight_unit))
    }

    // E2: the weight chart shows the shown month only; a swipe moves a month; a month without weights shows the prompt.
    @Test
    fun e2_weightChartFollowsTheShownMonth() {
        val today = Calendar.getInstance()
        // The 10th of the previous month, so its weight falls in a different month key.
        val lastMonth = ProgressTab.day(-1, 10)
        ProgressTab.addWeight(70.0, lastMonth.time)
        ProgressTab.addWeight(68.5, today.time)
        val f = ProgressTab.open()
        assertEquals(ProgressTab.monthFormat.format(today.time), ProgressTab.text(f, R.id.tv_cmonth_weight))
        // At open only this month's weight is on the chart.
        assertEquals(listOf(68.5f), ProgressTab.lineEntries(f))
        assertEquals("68.5", ProgressTab.text(f, R.id.txt_current_weight))
        // The last-30-days change is the current weight less the earlier one: 68.5 - 70.0 = -1.5.
        assertEquals("-1.5", ProgressTab.text(f, R.id.txt_last_30_days))

        // A swipe to the right goes back one month.
        ProgressTab.swipe(f, toRight = true)
        assertEquals(ProgressTab.monthFormat.format(lastMonth.time), ProgressTab.text(f, R.id.tv_cmonth_weight))
        assertEquals(listOf(70f), ProgressTab.lineEntries(f))

        // Two left swipes go back to this month and then on to next month, which has no weights.
        ProgressTab.swipe(f, toRight = false)
        ProgressTab.swipe(f, toRight = false)
        assertEquals(ProgressTab.monthFormat.format(ProgressTab.day(1, 1).time), ProgressTab.text(f, R.id.tv_cmonth_weight))
        // A month without weights hides the chart and shows the add-weight prompt instead.
        assertEquals(View.GONE, f.requireView().findViewById<View>(R.id.rel_chart).visibility)
        assertEquals(View.VISIBLE, f.requireView().findViewById<View>(R.id.txt_addWeight).visibility)
    }

    @Test
    fun e2_gainOverThePeriodGetsAPlusSign() {
        ProgressTab.addWeight(70.0, ProgressTab.day(-1, 3).time)
        ProgressTab.addWeight(72.0, Date())
        val f = ProgressTab.open()
        // 72 - 70 gives +2: a gain is prefixed with +, and whole numbers show without .0.
        assertEquals("+2", ProgressTab.text(f, R.id.txt_last_30_days))
        assertEquals("72", ProgressTab.text(f, R.id.txt_current_weight))
    }

    // E3: day 3 shows the plain prompt; "yes" then "ok, sure" opens the store listing.
    @Test
    fun e3_ratePromptYesOpensTheStore() {
        // Opening as day 3 of a named workout raises the rate prompt at once.
        val f = ProgressTab.open("Beginner Level 1", 3)
        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.enjoy_rate), shadowOf(prompt).message.toString())
        // The day-3 prompt has no visible don't-show-again button.
        assertNull(prompt.getButton(DialogInterface.BUTTON_NEUTRAL).takeIf { it.visibility == View.VISIBLE })
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ProgressTab.idle()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.rating_playstore_msg), shadowOf(ask).message.toString())
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ProgressTab.idle()
        val started = shadowOf(f.requireActivity()).nextStartedActivity
        // Yes, then ok, opens the store listing for this package.
        assertEquals("market://details?id=" + app.packageName, started.dataString)
    }

    // Day 12: the prompt with "don't show again"; "no" then "ok, sure" composes the feedback mail.
    @Test
    fun e3_day12PromptNoSendsFeedbackAndCanBeSwitchedOff() {
        val f = ProgressTab.open("Beginner Level 1", 12)
        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        // Only the day-12 prompt carries the don't-show-again neutral button.
        assertEquals(app.getString(R.string.dontShowagain), prompt.getButton(DialogInterface.BUTTON_NEUTRAL).text.toString())
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ProgressTab.idle()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.rate_mail_msg), shadowOf(ask).message.toString())
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ProgressTab.idle()
        val mail = shadowOf(f.requireActivity()).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, mail.action)
        // The feedback mail body includes the app version.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("App Version"))

        ProgressTab.open("Beginner Level 1", 12)
        // A second day-12 open shows the prompt again; its neutral button turns the flag off.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        ProgressTab.idle()
        assertFalse(Prefs(app).isRateDialogShowInProgress)
    }

    @Test
    fun e3_noPromptWithoutAWorkoutNameOrOnOtherDays() {
        ProgressTab.open("", 3)
        ProgressTab.open("Beginner Level 1", 4)
        // Neither an empty name on day 3 nor day 4 with a name shows a prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // With the flag turned off, day 6 shows no prompt either.
        Prefs(app).setRateDialogShowInProgress(false)
        ProgressTab.open("Beginner Level 1", 6)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    // E4 + E5: "+ Weight", the number-picker sheet, save: kg row, chart and current weight, Firestore entry;
    // a second save on the same day replaces the entry.
    @Test
    fun e4_addWeightStoresItLocallyAndInFirestore() {
        val f = ProgressTab.open()
        val dialog = ProgressTab.openWeightDialog(f)
        val date = dialog.findViewById<TextView>(R.id.txt_selected_date).text.toString()
        // The dialog starts on today's date with a default of 40.0 kg.
        assertEquals(ProgressTab.dayFormat.format(Date()), date)
        assertEquals("40.0", dialog.findViewById<TextView>(R.id.txt_selected_weight).text.toString())
        ProgressTab.pickWeight(72, 5)
        assertEquals("72.5", dialog.findViewById<TextView>(R.id.txt_selected_weight).text.toString())
        // Picking already stores the weight string in Prefs, before the save.
        assertEquals("72.5", Prefs(app).weight)
        ProgressTab.save(dialog)
        assertFalse(dialog.isShowing)
        assertEquals(72.5, DatabaseHelper(app).getTodayWeight(date), 0.001)
        assertEquals("72.5", ProgressTab.text(f, R.id.txt_current_weight))
        assertEquals(listOf(72.5f), ProgressTab.lineEntries(f))
        val month = ProgressTab.monthFormat.format(Date())
        // Firestore gets one map holding the date, the weight as a Double, unit matrix and the
        // month key.
        assertEquals(listOf(mapOf("date" to date, "weight" to 72.5, "unit" to "matrix", "month" to month)), ProgressTab.storedWeights())

        val again = ProgressTab.openWeightDialog(f)
        // Reopening starts from the last picked weight.
        assertEquals("72.5", again.findViewById<TextView>(R.id.txt_selected_weight).text.toString())
        ProgressTab.pickWeight(71, 0)
        ProgressTab.save(again)
        assertEquals(71.0, DatabaseHelper(app).getTodayWeight(date), 0.001)
        // A second save on the same day replaces the entry, so the list still holds one map.
        assertEquals(listOf(mapOf("date" to date, "weight" to 71.0, "unit" to "matrix", "month" to month)), ProgressTab.storedWeights())
    }

    @Test
    fun e4_poundsAreSavedAsKilograms() {
        Prefs(app).weightType = "imperial"
        val f = ProgressTab.open()
        val dialog = ProgressTab.openWeightDialog(f)
        // In pounds the default is 100.0.
        assertEquals("100.0", dialog.findViewById<TextView>(R.id.txt_selected_weight).text.toString())
        ProgressTab.pickWeight(150, 0)
        ProgressTab.save(dialog)
        // 150 lb is stored as 68.0 kg, both locally and in Firestore.
        assertEquals(68.0, DatabaseHelper(app).getTodayWeight(ProgressTab.dayFormat.format(Date())), 0.001)
        assertEquals(68.0, ProgressTab.storedWeights().single()["weight"])
    }

    @Test
    fun e4_emptyWeightIsRefused() {
        val f = ProgressTab.open()
        val dialog = ProgressTab.openWeightDialog(f)
        // Clearing the text stands for no weight picked.
        dialog.findViewById<TextView>(R.id.txt_selected_weight).text = ""
        ProgressTab.save(dialog)
        assertEquals("Please Select weight", ShadowToast.getTextOfLatestToast())
        // Neither a local row nor a Firestore Weight entry was written.
        assertEquals("", DatabaseHelper(app).getLowestDate())
        assertNull(ProgressTab.progress()["Weight"])
    }

    // E5: the date of the weight dialog opens the date picker, which writes the picked day as "MMM dd, yyyy".
    @Test
    fun e5_datePickerWritesThePickedDay() {
        val f = ProgressTab.open()
        val dialog = ProgressTab.openWeightDialog(f)
        dialog.findViewById<View>(R.id.txt_selected_date).performClick()
        ProgressTab.idle()
        // The date picker is a DialogFragment tagged SOME_TAG in the activity's fragment manager.
        val sheet = f.requireActivity().supportFragmentManager.findFragmentByTag("SOME_TAG") as DialogFragment
        val alert = sheet.dialog as AlertDialog
        val picked = ProgressTab.day(0, 2)
        (shadowOf(alert).view as DatePicker).updateDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), 2)
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ProgressTab.idle()
        val date = ProgressTab.dayFormat.format(picked.time)
        assertEquals(date, dialog.findViewById<TextView>(R.id.txt_selected_date).text.toString())
        ProgressTab.pickWeight(65, 0)
        ProgressTab.save(dialog)
        // The weight is saved under the picked day's key, not today's.
        assertEquals(65.0, DatabaseHelper(app).getTodayWeight(date), 0.001)
    }
}
