/*
 * The Workouts tab: the six 30-day plans with their completion; a tap opens the plan in
 * WorkoutDayActivity. Opened with "isFromLogin" (a fresh sign-in), it first brings the days the
 * user completed before back from UserData/<uid>.Workout into the local database. Above the plans,
 * today's water (tap: log a glass) and today's steps (tap: the history).
 */
package com.fenraria.thirtydayabchallengefree.Fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fenraria.thirtydayabchallengefree.MainActivity
import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.ReminderDetailActivity
import com.fenraria.thirtydayabchallengefree.UpdateWaterActivity
import com.fenraria.thirtydayabchallengefree.WorkoutDayActivity
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.steps.UpdateStepsListener
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Registers itself with MainActivity on each resume so step counts pushed through onStepsChanged
 * reach the steps text.
 */
class FragmentWorkout : Fragment(), UpdateStepsListener {
    /**
     * plans, labels and keys are parallel by index; the plan's display name also serves as its
     * workout name in the local database.
     */
    private val plans = intArrayOf(R.string.beginnerlevel1, R.string.beginnerlevel2, R.string.intermediatelevel1,
        R.string.intermediatelevel2, R.string.advancelevel1, R.string.advancelevel2)
    private val labels = intArrayOf(R.string.level_beginner, R.string.level_beginner, R.string.level_intermediate,
        R.string.level_intermediate, R.string.level_advance, R.string.level_advance)
    /** The plans' lists under UserData/<uid>.Workout, as WorkoutSaveShareActivity writes them. */
    private val keys = arrayOf("BeginnerLevel1", "BeginnerLevel2", "IntermediateLevel1",
        "IntermediateLevel2", "AdvanceLevel1", "AdvanceLevel2")
    private lateinit var db: DatabaseHelper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_workout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        db = DatabaseHelper(requireContext())
        // Fragment arguments survive recreation, so a recreated fragment runs the restore again.
        if (arguments?.getBoolean("isFromLogin") == true) restoreProgress()
        view.findViewById<View>(R.id.txt_water_today).setOnClickListener {
            startActivity(Intent(activity, UpdateWaterActivity::class.java))
        }
        view.findViewById<View>(R.id.txt_steps_today).setOnClickListener {
            startActivity(Intent(activity, ReminderDetailActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Redrawn on every resume so completion reflects days finished in WorkoutDayActivity.
        showPlans()
        showWaterAndSteps()
    }

    /** Today's water in litres as UpdateWaterActivity shows it, and today's steps from StepService's row. */
    private fun showWaterAndSteps() {
        val prefs = Prefs(requireContext())
        // Today's row key uses English month abbreviations whatever the device locale.
        val today = SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(Date())
        // A missing row or an unparsable amount counts as 0.
        val water = db.checkWaterInserted(today)?.everyDayWater?.toFloatOrNull() ?: 0f
        // Goal is glass size times glass count, e.g. 250 × 8 = 2000, shown after the division as
        // "2.0".
        val goal = prefs.amountOfGlass.toFloat() * prefs.numberOfGlass.toFloat()
        view?.findViewById<TextView>(R.id.txt_water_today)?.text =
            getString(R.string.water_today, (water / 1000f).toString(), (goal / 1000f).toString())
        // Seeds the text from the database before any pushed update arrives.
        onStepsChanged(db.getAllWalkDataDateWise(today)?.todaySteps?.toIntOrNull() ?: 0)
        MainActivity.setListener(this)
    }

    override fun onStepsChanged(todaySteps: Int) {
        view?.findViewById<TextView>(R.id.txt_steps_today)?.text = getString(R.string.steps_today, todaySteps)
    }

    private fun showPlans() {
        // Does nothing when the view is gone, e.g. when a restore callback arrives late.
        val list = view?.findViewById<LinearLayout>(R.id.ll_plans) ?: return
        // Cleared first so repeated resumes do not stack duplicate rows.
        list.removeAllViews()
        plans.forEachIndexed { i, plan ->
            val name = getString(plan)
            val level = getString(labels[i])
            val row = layoutInflater.inflate(R.layout.row_workout_plan, list, false)
            row.findViewById<TextView>(R.id.tvPlanName).text = name
            row.findViewById<TextView>(R.id.tvPlanLevel).text = level
            row.findViewById<TextView>(R.id.tvPlanComplete).text =
                getString(R.string.plan_complete, db.countCompletionLevel(name) * 100 / 30)
            row.setOnClickListener {
                startActivity(Intent(activity, WorkoutDayActivity::class.java)
                    .putExtra("workoutname", name).putExtra("Workoutlevel", level))
            }
            list.addView(row)
        }
    }

    /** Marks each stored CompDay of each plan done, then redraws the plans. */
    private fun restoreProgress() {
        // Nothing is restored without a signed-in user.
        val user = FirebaseAuth.getInstance().currentUser ?: return
        // Names are resolved now, while attached, instead of inside the asynchronous callback.
        val names = plans.map { getString(it) }
        FirebaseFirestore.getInstance().collection("UserData").document(user.uid).get()
            .addOnSuccessListener { doc ->
                val workout = doc.get("Workout") as? Map<*, *> ?: return@addOnSuccessListener
                keys.forEachIndexed { i, key ->
                    (workout[key] as? List<*>)?.forEach { entry ->
                        val day = (entry as? Map<*, *>)?.get("CompDay")?.toString()?.toIntOrNull()
                        // The index ties each Firestore key to its plan name.
                        if (day != null) db.setCompleteWorkout(day, names[i])
                    }
                }
                showPlans()
            }
    }
}
