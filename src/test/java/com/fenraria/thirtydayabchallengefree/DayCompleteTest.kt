/*
 * Tests WorkoutSaveShareActivity, the screen shown after a workout day, under the plain
 * Application class so that the app's own start-up does not run. dayComplete starts it with b1 as
 * WorkoutName, a day number, the time "03:05" and the Beginner level. The tests read back its
 * labels, its analytics event, the local rows through DatabaseHelper and the user's UserData
 * document. The d5 and d6 cases check how Firestore arrays are merged: the entry for the same day
 * is replaced in place and a new day is appended at the end. The remaining cases follow each
 * button: save, close, selfie with camera and crop, and share.
 */
package com.fenraria.thirtydayabchallengefree

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.google.firebase.analytics.FirebaseAnalytics
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DayCompleteTest : WorkoutTestSupport() {
    /**
     * lazy builds the helper only on first use in a test body, which comes after reset() in setUp
     * has run.
     */
    private val db by lazy { DatabaseHelper(app) }

    @Before
    fun setUp() {
        reset()
        // The BMI level picks the calorie column: Normal_weight pairs with burnCalories_Level2 in
        // d4, and Obesity_2 in d6 with burnCalories_Level5.
        Prefs(app).setBMILevel("Normal_weight")
    }

    /**
     * Returns the controller rather than the activity, so tests can recreate the screen or send it
     * away and back.
     */
    private fun dayComplete(day: Int = 2) = start<WorkoutSaveShareActivity>(
        "WorkoutName" to b1, "dayno" to day, "timetaken" to "03:05", "Workoutlevel" to "Beginner")

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Sums one calorie column over every exercise row of that day; the screen must show this total
     * in tx_kcl.
     */
    private fun kcal(day: Int, pick: (com.fenraria.thirtydayabchallengefree.model.TotalCaloriesDay) -> Int) =
        db.getTotalCaloriesForPerticularDay(day, b1)!!.sumOf(pick)

    @Suppress("UNCHECKED_CAST")
    private fun list(doc: Map<String, Any>, group: String, key: String) = (doc[group] as Map<String, Any>)[key] as List<Map<String, Any>>

    @Test
    fun d4_dayCompleteShowsTheDayAndLogsAnalytics() {
        signIn()
        val c = dayComplete()
        val a = c.get()
        assertEquals(b1, text(a, R.id.tv_WorkoutChallenge))
        assertEquals("Day 2 completed", text(a, R.id.tv_WorkoutDayComplete))
        // The exercise count, duration and calories must match what DatabaseHelper reports for day
        // 2.
        assertEquals(db.getExersizeCount(b1, 2).toString(), text(a, R.id.tx_exersize))
        assertEquals("03:05", text(a, R.id.tx_duration))
        assertEquals(kcal(2) { it.burnCalories_Level2 }.toString(), text(a, R.id.tx_kcl))
        // indexOf pairs the event with its parameters at the same position; if the event was never
        // logged, the index is -1 and the lookup throws.
        val i = FirebaseAnalytics.loggedEvents.indexOf("workout_complete")
        assertEquals("03:05", FirebaseAnalytics.loggedParams[i].getString("workout_duration"))
        assertEquals(2, FirebaseAnalytics.loggedParams[i].getInt("workout_day"))
        // Back does not finish this screen. After leaveAndReturn, it moves on to MainActivity with
        // the plan, level and day.
        a.onBackPressed()
        assertFalse(a.isFinishing)
        leaveAndReturn(c)
        val main = next(a)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(b1, main.getStringExtra("workoutname"))
        assertEquals("Beginner", main.getStringExtra("Workoutlevel"))
        assertEquals(2, main.getIntExtra("day", 0))
    }

    @Test
    fun d5_workoutLogReplacesTheSameDayAndAppendsOthers() {
        // Day 2 already has an "old" entry and day 1 has another; the list for a different level
        // must stay untouched.
        val old = arrayListOf(hashMapOf("CompDay" to "2", "TimeSpent" to "old"), hashMapOf("CompDay" to "1", "TimeSpent" to "09:00"))
        val uid = signIn(mapOf("Workout" to hashMapOf("BeginnerLevel1" to old, "AdvanceLevel1" to arrayListOf(hashMapOf("CompDay" to "7")))))
        db.setCompleteWorkout(1, b1)
        dayComplete(2)
        var log = list(userDoc(uid), "Workout", "BeginnerLevel1")
        assertEquals(listOf("2", "1"), log.map { it["CompDay"] })
        // The day-2 entry is replaced at index 0 with every field written as a string, Level
        // included; day 5 has no match and is appended at the end.
        assertEquals(mapOf("CompDay" to "2", "Level" to b1, "TimeSpent" to "03:05", "Day" to "2", "CompPercentage" to "3"), log[0])
        dayComplete(5)
        log = list(userDoc(uid), "Workout", "BeginnerLevel1")
        assertEquals(listOf("2", "1", "5"), log.map { it["CompDay"] })
        assertEquals(1, list(userDoc(uid), "Workout", "AdvanceLevel1").size)
    }

    @Test
    fun d5_firstLogOfADocumentWithoutWorkout() {
        val uid = signIn()
        // With no Workout field, the map and list are created and hold only day 4.
        dayComplete(4)
        assertEquals(listOf("4"), list(userDoc(uid), "Workout", "BeginnerLevel1").map { it["CompDay"] })
    }

    @Test
    fun d6_dayCaloriesAddToTheStoredDayAndReplaceItsFirestoreEntry() {
        Prefs(app).setBMILevel("Obesity_2")
        // Day 2 already stands at 40 kcal over 3 workouts, both here and in the local row inserted
        // next.
        val uid = signIn(mapOf("Progress" to hashMapOf("Calories" to arrayListOf(
            hashMapOf("Day_Complete" to "2", "CaloriesPerDay" to "40", "WorkoutPerDay" to "3"),
            hashMapOf("Day_Complete" to "1", "CaloriesPerDay" to "9", "WorkoutPerDay" to "1")))))
        db.insertOrUpdateWorkOut("2", "40", "3", false)
        // Turning the device recreates the screen; the workout is added and logged once only.
        val a = dayComplete(2).recreate().get().also { idle() }
        assertEquals(1, FirebaseAnalytics.loggedEvents.count { it == "workout_complete" })
        val kcal = kcal(2) { it.burnCalories_Level5 }
        val count = db.getExersizeCount(b1, 2)
        assertEquals(kcal.toString(), text(a, R.id.tx_kcl))
        val row = db.checkCaloryInserted("2")!!
        // Totals add up: if the day's exercises sum to 25 kcal, the row must read 65, and a second
        // add caused by the recreate would give 90.
        assertEquals((40 + kcal).toString(), row.workoutCalories)
        assertEquals((3 + count).toString(), row.workoutCount)
        val cal = list(userDoc(uid), "Progress", "Calories")
        // The day-2 entry is replaced in place with the new totals, and day 1 stays after it.
        assertEquals(listOf("2", "1"), cal.map { it["Day_Complete"] })
        assertEquals(mapOf("Day_Complete" to "2", "CaloriesPerDay" to (40 + kcal).toString(), "WorkoutPerDay" to (3 + count).toString()), cal[0])
        // Day 3 has no stored row, so its total starts from zero and a new Firestore entry is
        // appended.
        dayComplete(3)
        assertEquals(listOf("2", "1", "3"), list(userDoc(uid), "Progress", "Calories").map { it["Day_Complete"] })
        assertEquals(kcal(3) { it.burnCalories_Level5 }.toString(), db.checkCaloryInserted("3")!!.workoutCalories)
    }

    @Test
    fun d7_saveMarksTheDayAndReturnsToThePlan() {
        signIn()
        val a = dayComplete().get()
        // Save marks only day 2 in the local plan and opens WorkoutDayActivity for the same
        // workout and level.
        click(a, R.id.txt_save_workout)
        assertEquals(listOf(2), db.getWorkoutDay(b1)!!.filter { it.isComplete }.map { it.day })
        val i = next(a)
        assertEquals(WorkoutDayActivity::class.java.name, i.component!!.className)
        assertEquals(b1, i.getStringExtra("workoutname"))
        assertEquals("Beginner", i.getStringExtra("Workoutlevel"))
    }

    @Test
    fun d8_closeGoesToProgressWithoutMarkingTheDay() {
        signIn()
        val a = dayComplete().get()
        click(a, R.id.txt_close_workout)
        val i = next(a)
        assertEquals(MainActivity::class.java.name, i.component!!.className)
        assertEquals(2, i.getIntExtra("day", 0))
        assertEquals("Beginner", i.getStringExtra("Workoutlevel"))
        // Close leaves no day marked, unlike save and the selfie button.
        assertEquals(0, db.countCompletionLevel(b1))
    }

    @Test
    fun d9_selfieMarksTheDayThenCameraAndCropOpenThePhotoCard() {
        signIn()
        val a = dayComplete().get()
        // The first tap only asks for storage permission, yet it marks the day complete; once
        // permission is granted, the second tap opens the photo-source dialog.
        click(a, R.id.lin_shareSelfi)
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).lastRequestedPermission.requestedPermissions[0])
        assertEquals(1, db.countCompletionLevel(b1))
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(a, R.id.lin_shareSelfi)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_addcamera).performClick()
        idle()
        val camera = next(a)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The capture intent carries a Uri under the app's fileprovider authority; the same Uri
        // must reach ShareProgressActivity after cropping.
        val photo = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("${app.packageName}.fileprovider", photo.authority)
        // RESULT_OK with no data intent is enough to move on to the crop screen.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null)
        val crop = next(a)
        // CropImageActivity is only created, and whatever result code and intent it holds at that
        // point are handed back.
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop).create().get()
        shadowOf(a).receiveResult(crop, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        val card = next(a)
        assertEquals(ShareProgressActivity::class.java.name, card.component!!.className)
        assertEquals(photo.toString(), card.getStringExtra("imageUri"))
        assertEquals(2, card.getIntExtra("dayno", 0))
        assertEquals(b1, card.getStringExtra("workoutname"))
        assertEquals("Beginner", card.getStringExtra("Workoutlevel"))
        assertEquals("03:05", card.getStringExtra("timetaken"))
        // The card receives the calories as the text shown on screen.
        assertEquals(text(a, R.id.tx_kcl), card.getStringExtra("totalCaloriesDay"))
    }

    @Test
    fun d10_shareTheWorkoutCardOrToastWhenNoAppTakesIt() {
        signIn()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val a = dayComplete().get()
        click(a, R.id.share_workout)
        val chooser = next(a)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Share Screenshot", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/*", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The file name is compare_, then 8 digits, an underscore, 6 digits and .jpg, in a folder
        // named after the app.
        assertTrue(uri.path!!.matches(Regex(".*/${app.getString(R.string.app_name)}/compare_\\d{8}_\\d{6}\\.jpg")))
        val saved = java.io.File(android.os.Environment.getExternalStorageDirectory(), app.getString(R.string.app_name)).listFiles()!!
        // single() also checks that exactly one file was written.
        assertTrue(saved.single().length() > 0)
        // checkActivities(true) makes startActivity throw ActivityNotFoundException for intents no
        // activity resolves, so the second share ends in the no-app toast.
        shadowOf(app).checkActivities(true)
        click(a, R.id.share_workout)
        assertEquals("No App Available", ShadowToast.getTextOfLatestToast())
    }
}
