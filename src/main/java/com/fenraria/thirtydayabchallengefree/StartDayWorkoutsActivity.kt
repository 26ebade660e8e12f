/*
 * Runs one day's workout on screen. The day's exercise list is read once from the database, step
 * indexes into it, and nextStep either advances or ends the session. A Timer ticks once a second
 * into seconds; pausing cancels it and resuming creates a new one. finishWorkout stops the clock
 * and passes the formatted time on. Voice and music are set up only when their Prefs flags are on,
 * and onDestroy releases the timer, speech engine and Spotify connection.
 */
package com.fenraria.thirtydayabchallengefree

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.utility.DateUtils
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.spotify.android.appremote.api.ConnectionParams
import com.spotify.android.appremote.api.Connector
import com.spotify.android.appremote.api.SpotifyAppRemote
import com.spotify.android.appremote.api.error.CouldNotFindSpotifyApp
import com.spotify.android.appremote.api.error.SpotifyDisconnectedException
import com.spotify.protocol.client.Subscription
import com.spotify.protocol.types.PlayerState

import java.util.Locale
import java.util.Timer

/**
 * The workout player: steps through the day's exercises of db.getWorkoutExercise, counts the
 * elapsed seconds with SecondsTimerTask, speaks each exercise when the voice guide is on, offers a
 * Spotify mini player when music is on, and at the end opens WorkoutSaveShareActivity.
 */
class StartDayWorkoutsActivity : AppCompatActivity() {

    lateinit var lin_spotify_music: LinearLayout
    lateinit var img_spotify_pause: ImageView
    lateinit var img_spotify_img: ImageView
    lateinit var txtTime: TextView
    lateinit var btnPause: TextView
    lateinit var pref: Prefs

    /** Elapsed workout time in seconds, advanced by SecondsTimerTask. */
    var seconds: Int = 0
    /**
     * Zero-based index into exercises; showStep displays it as step + 1.
     */
    var step: Int = 0
    /**
     * True while the pause button has stopped the clock; the button passes the opposite value on
     * each tap.
     */
    var workoutPaused: Boolean = false
    /**
     * Written only through setPause.
     */
    private var musicPaused: Boolean = false
    private var timer: Timer? = null
    private var textToSpeech: TextToSpeech? = null
    /**
     * Set in onConnected and null until then; Spotify actions reach it through
     * assertAppRemoteConnected.
     */
    private var mSpotifyAppRemote: SpotifyAppRemote? = null
    /**
     * Every connection result is also mirrored into DateUtils.setSpotifyConnected.
     */
    private var spotifyConnected: Boolean = false
    /** The one player-state subscription that keeps the artwork current, made by the first music action. */
    var playerStateSubscription: Subscription<PlayerState>? = null
    /**
     * Loaded on first use, which is the showStep call in onCreate. The WorkoutName extra is passed
     * as the level, and missing extras give day 1 and an empty level.
     */
    private val exercises by lazy {
        DatabaseHelper(this).getWorkoutExercise(intent.getIntExtra("dayno", 1), intent.getStringExtra("WorkoutName") ?: "")
    }

    /**
     * Read only by connectSpotify when building the ConnectionParams.
     */
    private val CLIENT_ID: String = "YOUR_SPOTIFY_CLIENT_ID"
    private val REDIRECT_URI: String = "abschallengeornate://spotify-login-callback"

    /**
     * Invoked for connection failures other than a missing Spotify app, showing a generic toast.
     */
    var errorCallback: ((Throwable) -> Unit)? = { Toast.makeText(this, R.string.err_generic_toast, Toast.LENGTH_SHORT).show() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_day_workouts)
        supportActionBar?.hide()
        pref = Prefs(this)
        lin_spotify_music = findViewById(R.id.lin_spotify_music)
        img_spotify_pause = findViewById(R.id.img_spotify_pause)
        img_spotify_img = findViewById(R.id.img_spotify_img)
        txtTime = findViewById(R.id.txt_workout_time)
        btnPause = findViewById(R.id.btn_workout_pause)
        findViewById<TextView>(R.id.txt_workout_kcl).text = intent.getStringExtra("totalCalories")

        // No engine is created while the voice guide is off, so textToSpeech stays null and
        // speakStep does nothing.
        if (pref.isVoiceGuideEnable) {
            textToSpeech = TextToSpeech(applicationContext) { status ->
                if (status != TextToSpeech.ERROR) {
                    // The first exercise is spoken from this init callback, since the engine
                    // cannot speak before it reports a status other than ERROR.
                    textToSpeech?.setLanguage(Locale.US)
                    speakStep()
                }
            }
        }
        findViewById<View>(R.id.btn_workout_next).setOnClickListener { nextStep() }
        btnPause.setOnClickListener { pauseWorkout(!workoutPaused) }
        findViewById<View>(R.id.img_workout_close).setOnClickListener { quitDialog() }

        val music = findViewById<View>(R.id.img_workout_music)
        if (pref.isMusicEnable) {
            music.setOnClickListener(SpotifyMusicClickListener(this))
            // Play/pause first asks for the player state and lets PlaybackStateCallback act on it.
            // All three controls go through spotifyCall, so a missing connection shows a toast
            // instead of throwing.
            img_spotify_pause.setOnClickListener { spotifyCall { it.getPlayerApi().getPlayerState().setResultCallback(PlaybackStateCallback(it, this)) } }
            findViewById<View>(R.id.img_spotify_next).setOnClickListener { spotifyCall { it.getPlayerApi().skipNext().setResultCallback(SkipNextResultCallback(this)) } }
            findViewById<View>(R.id.img_spotify_previous).setOnClickListener { spotifyCall { it.getPlayerApi().skipPrevious().setResultCallback(SkipPreviousResultCallback(this)) } }
            // The connection is attempted at start, before any tap on the music button.
            connectSpotify()
        } else {
            // With music off, no Spotify listeners are set and no connection is attempted.
            music.visibility = View.GONE
        }
        // The first exercise is shown before the clock starts; the first tick comes one second
        // later.
        showStep()
        startTimer()
    }

    fun isSpotifyConnected(): Boolean = spotifyConnected

    fun setPause(pause: Boolean) {
        musicPaused = pause
    }

    /** Shows the elapsed time as mm:ss, or h:mm:ss from one hour on, and returns it. */
    fun timeFormatted(): String {
        // Example: 125 s gives "02:05" and 3725 s gives "1:02:05" (3725/3600 = 1, 3725/60 % 60 =
        // 2, 3725 % 60 = 5).
        val text = if (seconds >= 3600) String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        else String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
        // Every call also writes the text into txtTime, so formatting refreshes the display as a
        // side effect.
        txtTime.text = text
        return text
    }

    fun assertAppRemoteConnected(): SpotifyAppRemote {
        val remote = mSpotifyAppRemote
        // A remote that exists but has lost its connection counts as disconnected.
        if (remote != null && remote.isConnected()) return remote
        throw SpotifyDisconnectedException()
    }

    private fun spotifyCall(call: (SpotifyAppRemote) -> Unit) {
        try {
            // Only the disconnection error is caught; other exceptions thrown by the call pass
            // through.
            call(assertAppRemoteConnected())
        } catch (e: SpotifyDisconnectedException) {
            Toast.makeText(this, "Spotify not connected", Toast.LENGTH_SHORT).show()
        }
    }

    private fun connectSpotify() {
        // showAuthView(true) lets the Spotify SDK show its authorization screen when needed.
        val params = ConnectionParams.Builder(CLIENT_ID).setRedirectUri(REDIRECT_URI).showAuthView(true).build()
        SpotifyAppRemote.connect(this, params, object : Connector.ConnectionListener {
            override fun onConnected(spotifyAppRemote: SpotifyAppRemote) {
                mSpotifyAppRemote = spotifyAppRemote
                spotifyConnected = true
                DateUtils.setSpotifyConnected(true)
            }

            override fun onFailure(throwable: Throwable) {
                spotifyConnected = false
                DateUtils.setSpotifyConnected(false)
                // A missing Spotify app leads to the install prompt; every other failure goes to
                // errorCallback, if it is set.
                if (throwable is CouldNotFindSpotifyApp) installSpotifyAPK() else errorCallback?.invoke(throwable)
            }
        })
    }

    private fun installSpotifyAPK() {
        AlertDialog.Builder(this)
            .setTitle(R.string.installSpotify)
            .setPositiveButton(R.string.reset_yes) { _, _ ->
                try {
                    // Opens the store listing for the Spotify package. The catch covers devices
                    // where no app handles market links.
                    startActivity(Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.spotify.music")))
                } catch (e: Exception) {
                    Toast.makeText(this, "Couldn't launch the market", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton(R.string.reset_no, InstallSpotifyDismissListener)
            .show()
    }

    private fun showStep() {
        // An index past the end, or an empty list, leaves the views as they are.
        val exercise = exercises.getOrNull(step) ?: return
        // Example: step 2 of 7 exercises shows "3/7".
        findViewById<TextView>(R.id.txt_workout_step).text = String.format(Locale.US, "%d/%d", step + 1, exercises.size)
        findViewById<TextView>(R.id.txt_workout_exercise).text = exercise.exeriseName
        findViewById<TextView>(R.id.txt_workout_reps).text = exercise.exerciseReps
        // The image name is resolved as a drawable at run time. A result of 0 means there is no
        // such drawable, and the previous image stays.
        val imageId = resources.getIdentifier(exercise.exerciseImage, "drawable", packageName)
        if (imageId != 0) findViewById<ImageView>(R.id.img_workout_exercise).setImageResource(imageId)
    }

    /** Speaks the current exercise and its reps when the voice guide is on. */
    private fun speakStep() {
        val exercise = exercises.getOrNull(step) ?: return
        // QUEUE_FLUSH drops any speech still playing, so quick taps on next speak only the latest
        // exercise.
        textToSpeech?.speak(exercise.exeriseName + ", " + exercise.exerciseReps, TextToSpeech.QUEUE_FLUSH, null, null)
    }

    /** Moves to the next exercise; after the last one the workout ends. */
    fun nextStep() {
        // Example with 5 exercises: taps at steps 0 to 3 advance, and a tap at step 4 ends the
        // workout. An empty list ends it on the first tap.
        if (step + 1 < exercises.size) {
            step++
            showStep()
            speakStep()
        } else {
            finishWorkout()
        }
    }

    private fun finishWorkout() {
        // The clock is stopped first so the time passed on is final.
        stopTimer()
        val intent = Intent(this, WorkoutSaveShareActivity::class.java)
        intent.putExtra("WorkoutName", getIntent().getStringExtra("WorkoutName"))
        intent.putExtra("dayno", getIntent().getIntExtra("dayno", 1))
        intent.putExtra("timetaken", timeFormatted())
        intent.putExtra("Workoutlevel", getIntent().getStringExtra("Workoutlevel"))
        // CLEAR_TOP reuses a WorkoutSaveShareActivity already in the task and closes anything
        // above it.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    /** Stops or restarts the clock; the button offers the opposite action. */
    fun pauseWorkout(pause: Boolean) {
        workoutPaused = pause
        // Resuming creates a fresh Timer whose first tick is a full second away, so a partly
        // counted second before the pause is dropped. Pausing does not stop speech or music.
        if (pause) stopTimer() else startTimer()
        btnPause.setText(if (pause) R.string.wk_resume else R.string.wk_pause)
    }

    private fun startTimer() {
        // Any running timer is cancelled first, so repeated starts never leave two timers ticking.
        stopTimer()
        // java.util.Timer runs SecondsTimerTask on its own background thread: first after 1000 ms,
        // then every 1000 ms.
        timer = Timer().also { it.scheduleAtFixedRate(SecondsTimerTask(this), 1000, 1000) }
    }

    private fun stopTimer() {
        // A cancelled Timer cannot be scheduled again, so the field is cleared and startTimer
        // builds a new one.
        timer?.cancel()
        timer = null
    }

    private fun quitDialog() {
        // Yes closes the player without finishWorkout, so no time or result reaches
        // WorkoutSaveShareActivity.
        AlertDialog.Builder(this)
            .setMessage(R.string.wk_quit)
            .setPositiveButton(R.string.reset_yes) { _, _ -> finish() }
            .setNegativeButton(R.string.reset_no, QuitWorkoutDismissListener)
            .show()
    }

    override fun onBackPressed() {
        // Back never leaves the workout directly; it always asks first.
        quitDialog()
    }

    override fun onPause() {
        super.onPause()
        // The clock keeps running while the activity is paused. Only OnPauseNoOpRunnable is posted
        // to the main thread one second later.
        Handler(Looper.getMainLooper()).postDelayed(OnPauseNoOpRunnable, 1000)
    }

    override fun onDestroy() {
        // Releases the timer, the speech engine and the Spotify connection; TextToSpeech needs
        // shutdown to free its engine.
        stopTimer()
        textToSpeech?.stop()
        textToSpeech?.shutdown()
        SpotifyAppRemote.disconnect(mSpotifyAppRemote)
        super.onDestroy()
    }
}
