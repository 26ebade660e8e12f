/*
 * Tests the home screen, its bottom tabs and the Workouts tab, then the plan, day-breakdown and
 * exercise-detail screens, all checked against DatabaseHelper's data. Completed days are written
 * with setCompleteWorkout and read back with countCompletionLevel, and the screens turn them into
 * percentages over 30 days with the fraction dropped. Each screen is built from an Intent carrying
 * extras such as workoutname, Workoutlevel and dayno. The Firebase, Firestore and billing fakes
 * are reset after each test because the home screen's start-up work reads them.
 */
package com.fenraria.thirtydayabchallengefree

import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.fenraria.thirtydayabchallengefree.Fragment.FragmentWorkout
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.steps.StepService
import com.fenraria.thirtydayabchallengefree.subscription.SubscriptionActivity
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSensor

/** Home screen, tabs, the Workouts tab and the plan, day and exercise screens. */
@RunWith(RobolectricTestRunner::class)
class WorkoutPlanTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The name of the first plan; completions are stored and counted under this string.
     */
    private val plan = app.getString(R.string.beginnerlevel1)
    private val db = DatabaseHelper(app)

    @After
    fun tearDown() {
        FirebaseAuth.reset()
        FirebaseFirestore.reset()
        BillingClient.testPurchases.clear()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idles after setup so posted start-up work, such as the premium sync checked in c3, has run
     * before the asserts.
     */
    private fun main(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }

    private fun planScreen(): WorkoutDayActivity = Robolectric.buildActivity(WorkoutDayActivity::class.java,
        Intent(app, WorkoutDayActivity::class.java).putExtra("workoutname", plan).putExtra("Workoutlevel", "Beginner"))
        .setup().get()

    private fun breakdown(day: Int): WorkoutDayBreakdownActivity = Robolectric.buildActivity(
        WorkoutDayBreakdownActivity::class.java, Intent(app, WorkoutDayBreakdownActivity::class.java)
            .putExtra("workoutname", plan).putExtra("Workoutlevel", "Beginner").putExtra("dayno", day)).setup().get()

    private fun detail(name: String, video: String): WorkoutDetailActivity = Robolectric.buildActivity(
        WorkoutDetailActivity::class.java, Intent(app, WorkoutDetailActivity::class.java)
            .putExtra("exername", name).putExtra("exervideo", video)).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Takes the next started activity off the queue, so each call consumes one launch.
     */
    private fun Activity.started(): Intent = shadowOf(this).nextStartedActivity

    /**
     * Marks each day of the range complete for the given level name.
     */
    private fun complete(days: IntRange, level: String = plan) = days.forEach { db.setCompleteWorkout(it, level) }

    /** The day row of the plan list (position 0 is the list header). */
    private fun WorkoutDayActivity.dayRow(day: Int): View {
        // Calls getView directly instead of scrolling, so rows past the visible screen can be
        // checked.
        val list = findViewById<ListView>(R.id.listView)
        return list.adapter.getView(day, null, list)
    }

    @Test
    fun c1_homeOpensWorkoutsTabAndPreloadsAds() {
        val a = main()
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.container) is FragmentWorkout)
        assertEquals(R.id.nav_workouts, a.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId)
        assertEquals("WORKOUTS", a.text(R.id.tvtoolbartitle1))
        assertEquals(6, a.findViewById<LinearLayout>(R.id.ll_plans).childCount)
        // The activity itself is the listener for rewarded-ad events.
        assertSame(a, MainActivity.mRewardedVideoAd.rewardedVideoAdListener)
        assertEquals(a.getString(R.string.interstitial_userid_workout), MainActivity.mInterstitialAd.adUnitId)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        // A daily repeating alarm is set when the home screen starts.
        assertTrue(alarms.any { it.interval == AlarmManager.INTERVAL_DAY })
        // Back on the first tab leaves the app instead of emptying the screen.
        a.onBackPressed()
        idle()
        assertTrue(a.isFinishing)
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.container) is FragmentWorkout)
    }

    @Test
    fun c2_foodTabUnpaidOpensPaywallForResult() {
        val a = main()
        // Setting the selected item runs the same selection listener as a tap.
        a.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.nav_food
        val paywall = shadowOf(a).nextStartedActivityForResult
        assertEquals(SubscriptionActivity::class.java.name, paywall.intent.component!!.className)
        // c10 feeds a result back under this request code.
        assertEquals(111, paywall.requestCode)
        // The tab switch is refused, so the Workouts tab stays shown.
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.container) is FragmentWorkout)
    }

    @Test
    fun c3_premiumSyncWithNoPurchaseClearsThePaidFlag() {
        Prefs(app).setPurchase(true)
        main()
        // The billing fake holds no purchase, so the start-up sync clears the saved flag.
        assertFalse(Prefs(app).getPurchase())
    }

    @Test
    fun c4_workoutsTabShowsCompletionAndOpensPlan() {
        complete(1..3)
        val a = main()
        val row = a.findViewById<LinearLayout>(R.id.ll_plans).getChildAt(0)
        assertEquals(plan, row.findViewById<TextView>(R.id.tvPlanName).text.toString())
        // 3 of 30 days is 10%.
        assertEquals("10% complete", row.findViewById<TextView>(R.id.tvPlanComplete).text.toString())
        row.performClick()
        val i = a.started()
        assertEquals(WorkoutDayActivity::class.java.name, i.component!!.className)
        assertEquals(plan, i.getStringExtra("workoutname"))
        assertEquals("Beginner", i.getStringExtra("Workoutlevel"))
    }

    @Test
    fun c4_afterLoginTheSavedDaysComeBack() {
        val uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword("a@b.co", "secret1").result!!.user!!.uid
        // Remote progress is stored per level key, with one map per completed day.
        FirebaseFirestore.getInstance().collection("UserData").document(uid).set(mapOf("Workout" to
            mapOf("BeginnerLevel2" to listOf(mapOf("CompDay" to "1"), mapOf("CompDay" to "4")))))
        // isFromLogin makes the home screen pull the saved days from Firestore into the local
        // table.
        val a = main(Intent(app, MainActivity::class.java).putExtra("isFromLogin", true))
        val level2 = app.getString(R.string.beginnerlevel2)
        // The BeginnerLevel2 key lands under the beginnerlevel2 string, and nothing is added to
        // the first plan.
        assertEquals(2, db.countCompletionLevel(level2))
        assertEquals(0, db.countCompletionLevel(plan))
        val row = a.findViewById<LinearLayout>(R.id.ll_plans).getChildAt(1)
        // 2 of 30 days is 6.67%, and the fraction is dropped.
        assertEquals("6% complete", row.findViewById<TextView>(R.id.tvPlanComplete).text.toString())
    }

    @Test
    fun c4_workoutsTabShowsTodaysWaterAndStepsAndOpensTheirScreens() {
        // Kept as a controller so the screen can be paused and resumed later.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        val a = home.get()
        // Nothing has been logged yet, and the goal comes from Prefs as left by the app.
        assertEquals("Water today: 0.0 / 1.6 LITER", a.text(R.id.txt_water_today))
        a.findViewById<View>(R.id.txt_water_today).performClick()
        val water = a.started()
        assertEquals(UpdateWaterActivity::class.java.name, water.component!!.className)
        val glass = Robolectric.buildActivity(UpdateWaterActivity::class.java, water).setup().get()
        // Logs two glasses on the water screen.
        repeat(2) { glass.findViewById<View>(R.id.txt_Water).performClick() }
        // The tab refreshes its water line on resume.
        home.pause().resume()
        assertEquals("Water today: 0.4 / 1.6 LITER", a.text(R.id.txt_water_today))

        val sensors = app.getSystemService(SensorManager::class.java)
        val counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)
        shadowOf(sensors).addSensor(counter)
        // The step service gets a fake counter: 5000 is the baseline and 5040 adds 40, which the
        // tab shows without a resume.
        Robolectric.buildService(StepService::class.java).create().startCommand(0, 1)
        for (count in floatArrayOf(5000f, 5040f)) shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(counter).setValues(floatArrayOf(count)).build())
        assertEquals("Steps today: 40", a.text(R.id.txt_steps_today))
        a.findViewById<View>(R.id.txt_steps_today).performClick()
        // The steps line opens the same detail screen as the water total.
        assertEquals(ReminderDetailActivity::class.java.name, a.started().component!!.className)
    }

    @Test
    fun c5_planScreenShowsLevelCompletionAndDays() {
        complete(1..7)
        val a = planScreen()
        assertEquals("Beginner", a.text(R.id.tvWorkoutLevel))
        assertEquals("23% complete", a.text(R.id.tvWorkoutComplete)) // 700 / 30, fraction dropped
        assertEquals(23, a.findViewById<SeekBar>(R.id.seekBar).progress)
        // 31 rows: a header at position 0, then days 1 to 30.
        assertEquals(31, a.findViewById<ListView>(R.id.listView).adapter.count)
        assertEquals("Day 7", a.dayRow(7).findViewById<TextView>(R.id.tvDay).text.toString())
        // The last done day reads Done, the following day reads Next, and later days read nothing.
        assertEquals("Done", a.dayRow(7).findViewById<TextView>(R.id.tvDayStatus).text.toString())
        assertEquals("Next", a.dayRow(8).findViewById<TextView>(R.id.tvDayStatus).text.toString())
        assertEquals("", a.dayRow(9).findViewById<TextView>(R.id.tvDayStatus).text.toString())
    }

    @Test
    fun c6_resetAsksThenClearsThePlanHereAndInFirestore() {
        idle() // the app's start-up premium sync runs first; no account or record of an earlier test stays
        FirebaseAuth.reset(); FirebaseFirestore.reset()
        val uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword("a@b.co", "secret1").result!!.user!!.uid
        val doc = FirebaseFirestore.getInstance().collection("UserData").document(uid)
        // A remote record for this plan with one completed day, which the reset must empty.
        doc.set(mapOf("Workout" to mapOf("BeginnerLevel1" to listOf(mapOf("CompDay" to "1")))))
        complete(1..7)
        // Another plan's days, which the reset must leave alone.
        complete(1..2, app.getString(R.string.advancelevel1))
        val a = planScreen()
        // The reset button sits in the action bar's custom view, not in the content layout.
        val reset = a.supportActionBar!!.customView.findViewById<ImageButton>(R.id.imbtnRestart)
        // This first tap is cancelled with the negative button, which keeps all 7 days.
        reset.performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(7, db.countCompletionLevel(plan))
        // This second tap is confirmed with the positive button.
        reset.performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the Firestore write and the screen refresh run.
        idle()
        assertEquals(0, db.countCompletionLevel(plan))
        assertEquals(2, db.countCompletionLevel(app.getString(R.string.advancelevel1)))
        assertEquals("0% complete", a.text(R.id.tvWorkoutComplete))
        assertEquals("", a.dayRow(7).findViewById<TextView>(R.id.tvDayStatus).text.toString())
        val workout = doc.get().result!!.get("Workout") as Map<*, *>
        // The plan's key stays in Firestore with an empty list rather than being removed.
        assertEquals(emptyList<Any>(), workout["BeginnerLevel1"])
    }

    @Test
    fun c7_tappingADayOpensItsBreakdownAtOnceWithoutAnAd() {
        val a = planScreen()
        // dayRow(5) is the row for day 5, because the header takes position 0.
        a.dayRow(5).performClick()
        val i = a.started()
        assertEquals(WorkoutDayBreakdownActivity::class.java.name, i.component!!.className)
        assertEquals(5, i.getIntExtra("dayno", 0))
        assertEquals(plan, i.getStringExtra("workoutname"))
        assertEquals("Beginner", i.getStringExtra("Workoutlevel"))
        // The day was reported before any ad: an ad watched to the end and closed opens the same
        // day once, and the failed preload of the next ad opens nothing.
        val ad = MainActivity.mRewardedVideoAd.rewardedVideoAdListener
        ad.onRewardedVideoCompleted()
        ad.onRewardedVideoAdClosed()
        idle()
        // The ad flow reports the same day once more, and nothing follows it.
        assertEquals(5, a.started().getIntExtra("dayno", 0))
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun c8_breakdownShowsDayCaloriesExercisesAndStarts() {
        // Over_weight selects the third calorie column, burnCalories_Level3.
        Prefs(app).setBMILevel("Over_weight")
        val a = breakdown(3)
        // The day total is the sum of that column over the day's rows.
        val kcal = db.getTotalCaloriesForPerticularDay(3, plan)!!.sumOf { it.burnCalories_Level3 }
        assertEquals("Day 3", a.text(R.id.txt_work_day))
        assertEquals("$kcal kcl", a.text(R.id.tv_Work_kcl))
        val exercises = db.getWorkoutExercise(3, plan)
        val rows = a.findViewById<LinearLayout>(R.id.linear_list)
        assertEquals(exercises.size, rows.childCount)
        val first = rows.getChildAt(0)
        assertEquals(exercises[0].exeriseName, first.findViewById<TextView>(R.id.tvExerciseName).text.toString())
        // Only the number before the first space of the reps text is shown.
        assertEquals(exercises[0].exerciseReps.split(" ")[0] + " Reps", first.findViewById<TextView>(R.id.tvreps).text.toString())
        // The exercise's image name resolves to a drawable of the same name.
        assertEquals(app.resources.getIdentifier(exercises[0].exerciseImage, "drawable", app.packageName),
            shadowOf(first.findViewById<ImageView>(R.id.ivExercise).drawable).createdFromResId)
        first.performClick()
        val d = a.started()
        assertEquals(WorkoutDetailActivity::class.java.name, d.component!!.className)
        assertEquals(exercises[0].exeriseName, d.getStringExtra("exername"))
        // The detail screen receives the image name under the exervideo extra.
        assertEquals(exercises[0].exerciseImage, d.getStringExtra("exervideo"))
        a.findViewById<View>(R.id.btnStartWorkout).performClick()
        val s = a.started()
        assertEquals(WorkoutStartCountDownActivity::class.java.name, s.component!!.className)
        assertEquals(3, s.getIntExtra("dayno", 0))
        // The countdown screen gets the plan under workoutName with a capital N, unlike the other
        // screens.
        assertEquals(plan, s.getStringExtra("workoutName"))
        assertEquals("Beginner", s.getStringExtra("Workoutlevel"))
        // The calorie text is passed on unchanged.
        assertEquals("$kcal kcl", s.getStringExtra("totalCalories"))
    }

    @Test
    fun c8_caloriesFollowTheBmiBand() {
        val rows = db.getTotalCaloriesForPerticularDay(12, plan)!!
        // The empty band is tried last and is expected to use the sixth column.
        val bands = listOf("Under_weight", "Normal_weight", "Over_weight", "Obesity_1", "Obesity_2", "")
        val shown = bands.map { Prefs(app).setBMILevel(it); breakdown(12).text(R.id.tv_Work_kcl) }
        val expected = listOf<(com.fenraria.thirtydayabchallengefree.model.TotalCaloriesDay) -> Int>(
            { it.burnCalories_Level1 }, { it.burnCalories_Level2 }, { it.burnCalories_Level3 },
            { it.burnCalories_Level4 }, { it.burnCalories_Level5 }, { it.burnCalories_Level6 })
            .map { band -> "${rows.sumOf(band)} kcl" }
        assertEquals(expected, shown)
        // Day 12's six column sums all differ, so each band is shown to pick its own column.
        assertEquals(6, shown.toSet().size)
    }

    @Test
    fun c9_exerciseDetailShowsStepsAndItsVideoOrImage() {
        val a = detail("Crunches", "crunches")
        assertEquals("Crunches", a.text(R.id.tv_exername))
        val steps = a.findViewById<ListView>(R.id.listdetail).adapter
        // The steps come from getExerciseDesc, in order.
        assertEquals(db.getExerciseDesc("Crunches"), (0 until steps.count).map { steps.getItem(it) })
        assertEquals(3, steps.count)
        // Crunches has a clip, so the video panel is shown and the image panel hidden.
        assertEquals(View.VISIBLE, a.findViewById<RelativeLayout>(R.id.rel_video).visibility)
        assertEquals(View.GONE, a.findViewById<RelativeLayout>(R.id.rel_image).visibility)
        a.findViewById<View>(R.id.btnGotit).performClick()
        assertTrue(a.isFinishing)

        // A side plank shows a still icon instead.
        val p = detail("Side Plank Left", "side_plank_left")
        assertEquals(View.VISIBLE, p.findViewById<RelativeLayout>(R.id.rel_image).visibility)
        assertEquals(R.drawable.side_plank_left_icon,
            shadowOf(p.findViewById<ImageView>(R.id.img_detail_exe).drawable).createdFromResId)
    }

    @Test
    fun c9_everyExerciseHasItsImageAndItsClipOrIcon() {
        // Collects the image names across all 30 days of two plans, with duplicates removed.
        val names = listOf(R.string.beginnerlevel1, R.string.advancelevel2).flatMap { level ->
            (1..30).flatMap { day -> db.getWorkoutExercise(day, app.getString(level)) }
        }.map { it.exerciseImage }.toSet()
        val res = app.resources
        for (n in names) {
            assertNotEquals(n, 0, res.getIdentifier(n, "drawable", app.packageName))
            // Planks and side planks need only the drawable; every other exercise also needs a raw
            // clip of the same name.
            if (n != "plank" && !n.startsWith("side_plank")) {
                assertNotEquals(n, 0, res.getIdentifier(n, "raw", app.packageName))
            }
        }
    }

    @Test
    fun c10_paywallResultOkReopensFoodWhichStillAsksAnUnpaidUser() {
        val a = main()
        a.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.nav_food
        val paywall = shadowOf(a).nextStartedActivityForResult
        // RESULT_OK makes the home screen select Food again.
        shadowOf(a).receiveResult(paywall.intent, Activity.RESULT_OK, null)
        val again = shadowOf(a).nextStartedActivityForResult
        // The user is still unpaid, so the paywall opens again with the same request code.
        assertEquals(SubscriptionActivity::class.java.name, again.intent.component!!.className)
        assertEquals(111, again.requestCode)
    }
}
