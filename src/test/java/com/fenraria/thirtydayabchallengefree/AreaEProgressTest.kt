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
import androidx.appcompat.app.AppCompatActivity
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

/** Shared steps of the area E tests: a signed-in user and the Progress tab hosted in a plain activity. */
internal object ProgressTab {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val dayFormat = SimpleDateFormat("MMM dd, yyyy", Locale.US)
    val monthFormat = SimpleDateFormat("MMM yyyy", Locale.US)

    fun reset() {
        FirebaseAuth.reset()
        FirebaseFirestore.reset()
        FirebaseStorage.reset()
        FirebaseAnalytics.loggedEvents.clear()
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-e", null))
        userDoc().set(hashMapOf("SignUp" to hashMapOf("Name" to "Ann")))
    }

    fun uid(): String = FirebaseAuth.getInstance().currentUser!!.uid
    fun userDoc() = FirebaseFirestore.getInstance().collection("UserData").document(uid())

    @Suppress("UNCHECKED_CAST")
    fun progress(): Map<String, Any?> = userDoc().get().result!!.get("Progress") as Map<String, Any?>

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the tab the way MainActivity does: a new FragmentProgress with WorkoutName and day. */
    fun open(workoutName: String = "", day: Int = 0): FragmentProgress {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = FragmentProgress::class.java.newInstance()
        fragment.arguments = android.os.Bundle().apply { putString("WorkoutName", workoutName); putInt("day", day) }
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
        idle()
        return fragment
    }

    fun click(fragment: FragmentProgress, id: Int) {
        fragment.requireView().findViewById<View>(id).performClick()
        idle()
    }

    fun text(fragment: FragmentProgress, id: Int) = fragment.requireView().findViewById<TextView>(id).text.toString()

    fun dialogWith(id: Int): Dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }

    fun day(offsetMonths: Int, dayOfMonth: Int): Calendar = Calendar.getInstance().apply {
        add(Calendar.MONTH, offsetMonths)
        set(Calendar.DAY_OF_MONTH, dayOfMonth)
    }

    fun addWeight(kg: Double, date: Date) =
        DatabaseHelper(app).insertWeight(kg, dayFormat.format(date), monthFormat.format(date), "matrix", false, app)

    fun lineEntries(fragment: FragmentProgress): List<Float> {
        val data = fragment.requireView().findViewById<LineChart>(R.id.chart11).data ?: return emptyList()
        val set = data.getDataSetByIndex(0)
        return (0 until set.entryCount).map { set.getEntryForIndex(it).y }
    }
}

@RunWith(RobolectricTestRunner::class)
class AreaEProgressTest {
    private val app get() = ProgressTab.app

    @Before
    fun setUp() = ProgressTab.reset()

    // E1: totals from the workout table, the unit label and the calories bars (zero-calorie days left out).
    @Test
    fun e1_tabShowsTotalsUnitAndCaloriesChart() {
        val db = DatabaseHelper(app)
        db.insertOrUpdateWorkOut("1", "120", "5", false)
        db.insertOrUpdateWorkOut("2", "80", "4", false)
        db.insertOrUpdateWorkOut("3", "0", "0", false)
        Prefs(app).weightType = "imperial"
        val f = ProgressTab.open()
        assertEquals("9", ProgressTab.text(f, R.id.txt_totalWorkout))
        assertEquals("200", ProgressTab.text(f, R.id.txtCalories))
        assertEquals("Weight(lbs)", ProgressTab.text(f, R.id.txt_weight_unit))
        val bars = f.requireView().findViewById<BarChart>(R.id.chart).data!!.getDataSetByIndex(0)
        assertEquals(listOf(1f to 120f, 2f to 80f), (0 until bars.entryCount).map { bars.getEntryForIndex(it).let { e -> e.x to e.y } })
    }

    @Test
    fun e1_emptyStoreLeavesCaloriesChartEmptyAndKgLabel() {
        val f = ProgressTab.open()
        assertNull(f.requireView().findViewById<BarChart>(R.id.chart).data)
        assertEquals("0", ProgressTab.text(f, R.id.txt_totalWorkout))
        assertEquals("Weight(kg)", ProgressTab.text(f, R.id.txt_weight_unit))
    }
}
