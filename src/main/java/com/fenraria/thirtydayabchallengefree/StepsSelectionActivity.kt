/*
 * Lets the user choose a daily step goal on an IndicatorSeekBar whose dragged values snap to
 * multiples of steps_count, and saves the chosen goal to Prefs when txt_StepGoal is tapped.
 * onCreate attaches the swipe-back gesture, creates Prefs, then runs init and then
 * onClicklistener. That order matters: init reads pref to seed the bar, and the listeners need the
 * views init looks up. Closing through imbtnClose returns RESULT_OK to the caller.
 */
package com.fenraria.thirtydayabchallengefree

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.r0adkll.slidr.Slidr
import com.r0adkll.slidr.model.SlidrConfig
import com.r0adkll.slidr.model.SlidrListener
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams

class StepsSelectionActivity : AppCompatActivity() {
    /**
     * Snap step for the seek bar: onSeeking rounds every dragged value to a multiple of this.
     */
    var steps_count = 500
    /**
     * Last snapped goal, seeded from the bar in init; this is the value txt_StepGoal saves.
     */
    var currentValue = 0

    lateinit var pref : Prefs
    lateinit var step_progress : IndicatorSeekBar
    lateinit var txt_steps : TextView
    lateinit var txt_StepGoal : TextView
    lateinit var actionbar_title : TextView
    lateinit var imbtnClose : ImageButton
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stepsgoal)
        SwipeBackGestureNavigation()
        pref = Prefs(this)
        init()
        onClicklistener()
    }

    private  fun init() {
        step_progress = findViewById(R.id.step_progress)
        txt_steps = findViewById(R.id.txt_steps)
        txt_StepGoal = findViewById(R.id.txt_StepGoal)
        actionbar_title = findViewById(R.id.actionbar_title)
        actionbar_title.setText(resources.getString(R.string.edit_goal))
        imbtnClose = findViewById(R.id.imbtnClose)
        step_progress.setProgress((pref.stepsCount).toFloat())
        // Read back from the bar rather than from Prefs, so currentValue matches whatever value
        // the bar accepted.
        currentValue = step_progress.progress
        txt_steps.text = "progress: " + pref.stepsCount
    }

     fun onClicklistener(){

            // RESULT_OK is set whether or not a goal was saved before closing.
            imbtnClose.setOnClickListener { setResult(Activity.RESULT_OK)
                finish()  }
        txt_StepGoal.setOnClickListener {
            // Stored as text, and the screen stays open after saving.
            pref.stepsCount = currentValue.toString()
        }
            step_progress.onSeekChangeListener = object : OnSeekChangeListener {
            override fun onSeeking(seekParams: SeekParams) {
                // Snap the progress to the nearest multiple of steps_count
                seekParams.progress =  (Math.round(seekParams.progress.toDouble() / steps_count.toDouble()) * steps_count).toInt()
                val snapped = seekParams.progress
                currentValue = snapped
                txt_steps.text = "progress: " + snapped
            }

            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {
                // These two callbacks show seekBar.progress directly, not the snapped
                // currentValue.
                txt_steps.text = "progress: " + seekBar.progress
            }

            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {
                txt_steps.text = "progress: " + seekBar.progress
            }
        }
    }

    fun SwipeBackGestureNavigation(){
        var config = SlidrConfig.Builder()
            .listener(object  : SlidrListener {
                override fun onSlideChange(percent: Float) {

                }



                override fun onSlideOpened() {

                }



                override fun onSlideClosed(): Boolean {
                    // A finished swipe is routed through onBackPressed, so it closes the screen
                    // the same way the back key does.
                    onBackPressed()
                    return true
                }



                override fun onSlideStateChanged(state: Int) {

                }
            })
            .build()
        Slidr.attach(this, config)
    }

}
