/*
 * Shows a pre-workout countdown that advances each time a shared animation finishes. The counter
 * starts at 4 and is decreased on every animation end. At 3, 2 and 1 it shows a phrase on both the
 * main and shadow text and speaks it aloud. At 1 it forwards the incoming workout extras to
 * StartDayWorkoutsActivity and finishes. The text-to-speech engine is created in onCreate and
 * released in onDestroy.
 */
package com.fenraria.thirtydayabchallengefree

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.appcompat.app.AppCompatActivity

import com.fenraria.thirtydayabchallengefree.utility.SFProTextView
import com.fenraria.thirtydayabchallengefree.utility.SwipeBackGesture
import com.fenraria.thirtydayabchallengefree.utility.TransparentStatusNavigation

import java.util.Locale

class WorkoutStartCountDownActivity : AppCompatActivity(), Animation.AnimationListener {

    /**
     * Starts one above the first visible number because onAnimationEnd decrements before
     * displaying, so the first shown value is 3.
     */
    var count: Int = 4
    /**
     * Nullable because the engine is created in onCreate and may still be initializing when the
     * first phrase is spoken.
     */
    var textToSpeech: TextToSpeech? = null
    /**
     * Left empty so the back button cannot interrupt the countdown.
     */
    override fun onBackPressed() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workoutstart_countdown)

        supportActionBar!!.hide()

        //swipe back gesture
        SwipeBackGesture(this, true)

        //make bottom navigation bar transparent
        TransparentStatusNavigation(this).setBottomNavTransparent()

        //get status bar height
        TransparentStatusNavigation(this).getstatusBarHeight()

        // The language is set only when initialization did not report ERROR.
        textToSpeech = TextToSpeech(applicationContext, TextToSpeech.OnInitListener { status ->
            if (status != TextToSpeech.ERROR) {
                textToSpeech!!.setLanguage(Locale.US)
            }

        })
        //Start countdown
        startAnimationtext()
    }

    /**
     * Covers the three-argument speak call used below Lollipop.
     */
    @Suppress("DEPRECATION")
    override fun onAnimationEnd(animation: Animation?) {
        // Trace: 4→3 shows get_ready, 3→2 shows you_got_this, 2→1 shows smash_it; any other value
        // changes only the number.
        count -= 1
        findViewById<SFProTextView>(R.id.tvCountdown).text = count.toString()
        findViewById<SFProTextView>(R.id.tvCountdownshadow).text = count.toString()
        if (count==3)
        {
            findViewById<SFProTextView>(R.id.tvCountdesc).text = resources.getString(R.string.get_ready)
            findViewById<SFProTextView>(R.id.tvCountdescshadow).text = resources.getString(R.string.get_ready)
            val toSpeak: String = resources.getString(R.string.get_ready)
            if (textToSpeech != null){
                // A phrase still playing is stopped first, and QUEUE_FLUSH also drops any queued
                // speech, so only the newest phrase is heard.
                if (textToSpeech!!.isSpeaking)
                {
                    textToSpeech!!.stop()
                }
            }
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            {
                textToSpeech!!.speak(toSpeak,TextToSpeech.QUEUE_FLUSH,null,null)
            }
            else
            {
                textToSpeech!!.speak(toSpeak,TextToSpeech.QUEUE_FLUSH,null)
            }

        }
        else if (count==2)
        {
            findViewById<SFProTextView>(R.id.tvCountdesc).text = resources.getString(R.string.you_got_this)
            findViewById<SFProTextView>(R.id.tvCountdescshadow).text = resources.getString(R.string.you_got_this)
            val toSpeak: String = resources.getString(R.string.you_got_this)
            if (textToSpeech != null){
                if (textToSpeech!!.isSpeaking)
                {
                    textToSpeech!!.stop()
                }
            }
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            {
                textToSpeech!!.speak(toSpeak,TextToSpeech.QUEUE_FLUSH,null,null)
            }
            else
            {
                textToSpeech!!.speak(toSpeak,TextToSpeech.QUEUE_FLUSH,null)
            }
        }
        else if (count==1)
        {
            findViewById<SFProTextView>(R.id.tvCountdesc).text = resources.getString(R.string.smash_it)
            findViewById<SFProTextView>(R.id.tvCountdescshadow).text = resources.getString(R.string.smash_it)
            val toSpeak: String = resources.getString(R.string.smash_it)
            if (textToSpeech != null){
                if (textToSpeech!!.isSpeaking)
                {
                    textToSpeech!!.stop()
                }
            }
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            {
                textToSpeech!!.speak(toSpeak,TextToSpeech.QUEUE_FLUSH,null,null)
            }
            else
            {
                textToSpeech!!.speak(toSpeak,TextToSpeech.QUEUE_FLUSH,null)
            }
        }
        // The loop continues while the count is above 1, so navigation happens right after
        // smash_it is shown and spoken at 1.
        if (count > 1) {
            startAnimationtext()
        }
        else
        {
            val intent = Intent(this@WorkoutStartCountDownActivity, StartDayWorkoutsActivity::class.java)
            // When the incoming intent has no dayno, 1 is passed on.
            intent.putExtra("dayno", getIntent().getIntExtra("dayno",1))
            intent.putExtra("Workoutlevel", getIntent().getStringExtra("Workoutlevel"))
            // The incoming key is lowercase "workoutName" and the outgoing key is "WorkoutName".
            intent.putExtra("WorkoutName",getIntent().getStringExtra("workoutName"))
            intent.putExtra("totalCalories",getIntent().getStringExtra("totalCalories"))
            // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
            // StartDayWorkoutsActivity instead of stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }

    }

    override fun onAnimationStart(animation: Animation?) {

    }

    override fun onAnimationRepeat(animation: Animation?) {

    }

    fun startAnimationtext() {
        // A fresh animation is loaded each round and runs on both shadow views, and this activity
        // is its listener, so each end callback drives the next step.
        val animation: Animation = AnimationUtils.loadAnimation(this, R.anim.translatecountdown)
        findViewById<SFProTextView>(R.id.tvCountdownshadow).startAnimation(animation)
        findViewById<SFProTextView>(R.id.tvCountdescshadow).startAnimation(animation)

        animation.setAnimationListener(this)
    }

    override fun onDestroy() {
        //Shutdown textspeaker

        if (textToSpeech!=null)
        {
            // stop() ends any current speech before shutdown() releases the engine.
            textToSpeech!!.stop()
            textToSpeech!!.shutdown()
        }
        super.onDestroy()
    }

}
