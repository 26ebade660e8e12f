/*
 * Drives the day workout flow through Robolectric: the countdown screen, the player that steps
 * through the day's exercises, and the hand-off to the day-complete screen. Each test starts from
 * reset(), builds screens with start() or player(), and presses views with click(), which idles
 * the main looper so posted UI work has run before anything is checked. next() then reads the
 * Intent a screen launched, so the tests check the extras passed from one screen to the next.
 * Voice-guide and music preferences are written before the player is built, and the outcome of
 * these tests depends on that order.
 */
package com.fenraria.thirtydayabchallengefree

import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.spotify.android.appremote.api.PlayerApi
import com.spotify.android.appremote.api.SpotifyAppRemote
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WorkoutPlayerTest : WorkoutTestSupport() {
    /**
     * Clears the Firebase, Spotify and FileProvider state left by earlier tests.
     */
    @Before
    fun setUp() = reset()

    /**
     * Passes the same four extras the countdown forwards, for day 2 of the first beginner level,
     * and returns a controller that is already set up and idled.
     */
    private fun player() = start<StartDayWorkoutsActivity>(
        "dayno" to 2, "Workoutlevel" to "Beginner", "WorkoutName" to b1, "totalCalories" to "30 kcl")

    private fun text(a: android.app.Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Reads the resource id that the ImageView's drawable was created from, so icon states can be
     * compared with R.drawable ids.
     */
    private fun icon(a: android.app.Activity) = shadowOf(a.findViewById<ImageView>(R.id.img_spotify_pause).drawable).createdFromResId

    @Test
    fun d1_countdownSpeaksThreeCuesThenOpensPlayer() {
        // Built with no extras and only created. A back press here must not finish the screen.
        val early = Robolectric.buildActivity(WorkoutStartCountDownActivity::class.java).create().get()
        early.onBackPressed()
        assertFalse(early.isFinishing)
        // The countdown is given the name under the key "workoutName", and the forwarded Intent is
        // then checked under "WorkoutName".
        val a = start<WorkoutStartCountDownActivity>("dayno" to 2, "Workoutlevel" to "Beginner", "workoutName" to b1, "totalCalories" to "30 kcl").get()
        val tts = shadowOf(a.textToSpeech)
        // The shadow records every utterance in order, so this checks all three cues and their
        // sequence.
        assertEquals(listOf("Get ready", "You got this", "Smash it"), tts.spokenTextList)
        val i = next(a)
        assertEquals(StartDayWorkoutsActivity::class.java.name, i.component!!.className)
        assertEquals(2, i.getIntExtra("dayno", 0))
        assertEquals(b1, i.getStringExtra("WorkoutName"))
        assertEquals("Beginner", i.getStringExtra("Workoutlevel"))
        assertEquals("30 kcl", i.getStringExtra("totalCalories"))
        assertTrue(a.isFinishing)
    }

    @Test
    fun d2_playerStepsThroughTheDaySpeaksEachAndOpensDayComplete() {
        // Expected names and reps come from the same database the player reads, so the test
        // follows the bundled data rather than fixed exercise names.
        val exercises = DatabaseHelper(app).getWorkoutExercise(2, b1)
        val a = player().get()
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The test calls the init listener itself with SUCCESS before it checks that the first
        // exercise's name and reps were spoken.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals(exercises[0].exeriseName, text(a, R.id.txt_workout_exercise))
        // The step label is position/total. With 8 exercises, for example, it starts at "1/8".
        assertEquals("1/${exercises.size}", text(a, R.id.txt_workout_step))
        assertEquals("30 kcl", text(a, R.id.txt_workout_kcl))
        assertEquals(exercises[0].exeriseName + ", " + exercises[0].exerciseReps, tts.lastSpokenText)
        // Makes size − 1 presses, which reach the last exercise. One more press, further down,
        // leaves the player.
        for (i in 1 until exercises.size) {
            click(a, R.id.btn_workout_next)
            assertEquals(exercises[i].exeriseName, text(a, R.id.txt_workout_exercise))
        }
        assertEquals(exercises.last().exeriseName + ", " + exercises.last().exerciseReps, tts.lastSpokenText)
        click(a, R.id.btn_workout_next)
        val i = next(a)
        assertEquals(WorkoutSaveShareActivity::class.java.name, i.component!!.className)
        assertEquals(b1, i.getStringExtra("WorkoutName"))
        assertEquals(2, i.getIntExtra("dayno", 0))
        // The time handed on must be exactly the clock text the player shows when the day ends.
        assertEquals(text(a, R.id.txt_workout_time), i.getStringExtra("timetaken"))
        assertEquals("Beginner", i.getStringExtra("Workoutlevel"))
        assertTrue(a.isFinishing)
    }

    @Test
    fun d2_voiceOffSpeaksNothing() {
        Prefs(app).setVoiceGuideEnable(false)
        // Clears the recorded last instance, so a null afterwards proves this player created no
        // TextToSpeech at all.
        ShadowTextToSpeech.reset()
        player()
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance())
    }

    @Test
    fun d2_timeFormatting() {
        val a = player().get()
        // Pauses first so the live timer cannot tick between setting seconds and reading the
        // label.
        click(a, R.id.btn_workout_pause)
        for ((s, shown) in listOf(59 to "00:59", 60 to "01:00", 3599 to "59:59", 3600 to "1:00:00", 3725 to "1:02:05")) {
            // One SecondsTimerTask run moves the count from s − 1 to s and formats it. Idling lets
            // the posted label update run. For 3725 that gives 1 h, 2 min, 5 s, shown as
            // "1:02:05". Below 3600 the format is mm:ss, for example 59 gives "00:59".
            a.seconds = s - 1
            SecondsTimerTask(a).run()
            idle()
            assertEquals(shown, text(a, R.id.txt_workout_time))
        }
    }

    @Test
    fun d2_pauseStopsTheClockAndQuitAsks() {
        val a = player().get()
        click(a, R.id.btn_workout_pause)
        assertEquals("Resume", text(a, R.id.btn_workout_pause))
        val paused = a.seconds
        // The sleep is longer than one second of wall-clock time, so a running timer would have
        // ticked at least once.
        Thread.sleep(1300)
        idle()
        assertEquals(paused, a.seconds)
        click(a, R.id.btn_workout_pause)
        assertEquals("Pause", text(a, R.id.btn_workout_pause))
        Thread.sleep(1300)
        idle()
        assertTrue(a.seconds > paused)
        // Back asks for confirmation. The negative button closes the dialog and the workout stays
        // open. The close icon then raises the same question, and the positive button finishes the
        // screen.
        a.onBackPressed()
        val d = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(d.isShowing)
        assertFalse(a.isFinishing)
        click(a, R.id.img_workout_close)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(a.isFinishing)
    }

    @Test
    fun d3_musicPanelPlayPauseAndSkip() {
        Prefs(app).setMusicEnable(true)
        // Music is enabled and the app is marked installed before the player is built, so the
        // player connects to Spotify while it is created.
        SpotifyAppRemote.appInstalledForTests = true
        val a = player().get()
        assertTrue(a.isSpotifyConnected())
        click(a, R.id.img_workout_music)
        assertEquals(View.VISIBLE, a.lin_spotify_music.visibility)
        // The icon toggles on each press. Skipping forward leaves it on the pause icon, and after
        // skipping back the queried player state is not paused.
        assertEquals(R.drawable.play_spotify, icon(a))
        click(a, R.id.img_spotify_pause)
        assertEquals(R.drawable.pause_music, icon(a))
        click(a, R.id.img_spotify_pause)
        assertEquals(R.drawable.play_spotify, icon(a))
        click(a, R.id.img_spotify_next)
        assertEquals(R.drawable.pause_music, icon(a))
        click(a, R.id.img_spotify_previous)
        // The result callback runs only once the looper is idled on the next line.
        a.assertAppRemoteConnected().getPlayerApi().getPlayerState().setResultCallback { assertFalse(it.isPaused) }
        idle()
        // However often the controls are pressed, one player-state subscription keeps the artwork.
        click(a, R.id.img_workout_music)
        click(a, R.id.img_spotify_next)
        // Reads PlayerApi's private subscriptions list through reflection, because it has no
        // public accessor.
        val subscriptions = PlayerApi::class.java.getDeclaredField("subscriptions").apply { isAccessible = true }
        assertEquals(1, (subscriptions.get(a.assertAppRemoteConnected().getPlayerApi()) as List<*>).size)
    }

    @Test
    fun d3_noSpotifyAppOffersInstallAndMusicTapToasts() {
        // Spotify is left marked not installed by reset(), so enabling music makes the player
        // offer an install dialog. After that offer is declined, tapping music shows a toast and
        // the panel stays hidden.
        Prefs(app).setMusicEnable(true)
        val a = player().get()
        val d = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(a.getString(R.string.installSpotify), shadowOf(d).title)
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(d.isShowing)
        click(a, R.id.img_workout_music)
        assertEquals("Spotify not connected", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, a.lin_spotify_music.visibility)
    }

    @Test
    fun d3_musicOffHidesMusicButton() {
        val a = player().get()
        // Music was never enabled here, so the music button is hidden.
        assertEquals(View.GONE, a.findViewById<View>(R.id.img_workout_music).visibility)
    }

    @Test
    fun planDayThroughCountdownPlayerAndDayCompleteBackToThePlan() {
        // Runs the whole chain with a signed-in user.
        signIn()
        val countdown = start<WorkoutStartCountDownActivity>("dayno" to 4, "Workoutlevel" to "Beginner", "workoutName" to b1, "totalCalories" to "12 kcl").get()
        // Builds the player from the Intent the countdown launched, so the extras pass through
        // exactly as they would for a user.
        val player = Robolectric.buildActivity(StartDayWorkoutsActivity::class.java, next(countdown)).setup().get()
        idle()
        // Exactly the day's exercise count of presses: count − 1 to reach the last exercise and
        // one more to finish. This helper takes level then day, the reverse order of
        // getWorkoutExercise.
        repeat(DatabaseHelper(app).getExersizeCount(b1, 4)) { click(player, R.id.btn_workout_next) }
        val done = Robolectric.buildActivity(WorkoutSaveShareActivity::class.java, next(player)).setup().get()
        idle()
        assertEquals("Day 4 completed", text(done, R.id.tv_WorkoutDayComplete))
        click(done, R.id.txt_save_workout)
        val plan = next(done)
        assertEquals(WorkoutDayActivity::class.java.name, plan.component!!.className)
        assertEquals("Beginner", plan.getStringExtra("Workoutlevel"))
        // Saving on the day-complete screen must mark day 4 complete in the database.
        assertTrue(DatabaseHelper(app).getWorkoutDay(b1)!!.single { it.day == 4 }.isComplete)
    }
}
