/*
 * Shows one day of a workout plan: it reads the workout name and day number from the launching
 * intent, picks a header image, sums the day's calories from the database and inflates one row per
 * exercise into a list. onCreate hides the action bar, attaches a swipe-to-close gesture and
 * creates Prefs. It then runs init before onClickListener, because the listeners read the views
 * and workoutName that init sets. Tapping a row opens the exercise detail screen, and the start
 * button hands day, level, name and the shown calorie text to the countdown screen. The
 * rewarded-video callbacks show toasts and show the ad whenever it reports loaded.
 */
package com.fenraria.thirtydayabchallengefree

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.SFProTextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.r0adkll.slidr.Slidr
import com.r0adkll.slidr.model.SlidrConfig
import com.r0adkll.slidr.model.SlidrListener

class WorkoutDayBreakdownActivity : AppCompatActivity(), RewardedVideoAdListener {

    lateinit var ivWorkout: ImageView
    lateinit var imbtnClose_breckdown: ImageView
    lateinit var tv_Work_kcl: TextView
    lateinit var txt_work_day: TextView
    /**
     * lateinit, so loadRewardedVideoAd and the loaded and failed callbacks throw if they read it
     * before it has been assigned.
     */
    private lateinit var mRewardedVideoAd: RewardedVideoAd
    /**
     * Both defaults are replaced in init from the intent extras, with dayNo falling back to 1 when
     * the "dayno" extra is absent.
     */
    var workoutName = ""
    var dayNo = 0
    /**
     * Nullable, but onCreate assigns it before init, so the !! reads of bmiLevel in init hold.
     */
    var pref: Prefs? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wrokout_day_brakdown)
        supportActionBar!!.hide()
        // Sliding the screen away ends in onBackPressed through the listener set up there.
        SwipeBackGestureNavigation()


        // Must come before init, which reads the BMI level to choose the calorie column.
        pref = Prefs(this)

        init()
        onClickListener()
    }

    /**
     * loadAd is asynchronous, so isLoaded is normally still false right after the request, and the
     * ad is actually shown from onRewardedVideoAdLoaded.
     */
    private fun loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(
            resources.getString(R.string.rewarded_userid1),
            AdRequest.Builder().build()
        )

        if (mRewardedVideoAd.isLoaded)
            mRewardedVideoAd.show()

    }

    fun init() {
        ivWorkout = findViewById(R.id.ivWorkout)
        imbtnClose_breckdown = findViewById(R.id.imbtnClose_breckdown)
        tv_Work_kcl = findViewById(R.id.tv_Work_kcl)

        val context = this
        val db = DatabaseHelper(context)
        workoutName = intent.getStringExtra("workoutname")
        dayNo = intent.getIntExtra("dayno", 1)

        setWorkoutImage()


        // The empty second argument leaves a trailing space, so "Beginner" is shown as "Beginner
        // ".
        findViewById<SFProTextView>(R.id.tvWorkoutDay).text = String.format("%s %s", this.workoutName, "")
        txt_work_day = findViewById(R.id.txt_work_day)
        txt_work_day.text="Day $dayNo"

        // Queried with the same extra and default as dayNo, so it matches the day shown in
        // txt_work_day.
        val lstTotalCaloriesDay =
            db.getTotalCaloriesForPerticularDay(intent.getIntExtra("dayno", 1), workoutName)
        var totalCaloriesDay: Int = 0
        // Sum the day's calories using the column that matches the user's BMI level
        if (lstTotalCaloriesDay != null && lstTotalCaloriesDay.size > 0) {
            for (j in 0 until lstTotalCaloriesDay.size) {
                Log.e("pref!!.BMILevel",pref!!.bmiLevel)
                // A null level adds nothing for that row, and any non-null value outside the five
                // names falls through to Level6. For example, with Normal_weight and two rows
                // burning 10 and 12, the total is 22.
                if(pref!!.bmiLevel != null) {
                    if(pref!!.bmiLevel == "Under_weight") {
                        totalCaloriesDay += lstTotalCaloriesDay[j].burnCalories_Level1
                    }  else if(pref!!.bmiLevel == "Normal_weight") {
                        totalCaloriesDay += lstTotalCaloriesDay[j].burnCalories_Level2
                    } else if(pref!!.bmiLevel == "Over_weight") {
                        totalCaloriesDay += lstTotalCaloriesDay[j].burnCalories_Level3
                    }  else if(pref!!.bmiLevel == "Obesity_1") {
                        totalCaloriesDay += lstTotalCaloriesDay[j].burnCalories_Level4
                    }  else if(pref!!.bmiLevel == "Obesity_2") {
                        totalCaloriesDay += lstTotalCaloriesDay[j].burnCalories_Level5
                    }  else {
                        totalCaloriesDay += lstTotalCaloriesDay[j].burnCalories_Level6
                    }
                }

                Log.e("totalCaloriesDay", totalCaloriesDay.toString())
            }
            // Only set when rows exist, so with no rows the label keeps its layout text, and the
            // start button forwards that text.
            tv_Work_kcl.text = totalCaloriesDay.toString() + " kcl"
        }


        val workoutExercise =
            db.getWorkoutExercise(intent.getIntExtra("dayno", 1), workoutName)

        // Rows are appended to linear_list in the order the query returns them.
        for (i in workoutExercise.indices) {
            val view =
                LayoutInflater.from(context)
                    .inflate(R.layout.row_activity_workout_day_breakdown, null, false)
            val ivExercise = view.findViewById<ImageView>(R.id.ivExercise)
            val tvExercise = view.findViewById<TextView>(R.id.tvExerciseName)
            val tvReps = view.findViewById<TextView>(R.id.tvreps)

            val exercise = workoutExercise[i]
            Log.e("obj.exerciseImage", exercise.exerciseImage)
            // An empty name skips the lookup. getIdentifier returns 0 for an unknown drawable
            // name, and setImageResource(0) then leaves the row without an image.
            if (exercise.exerciseImage != "") {
                val thumbResId = resources.getIdentifier(
                    exercise.exerciseImage, "drawable",
                    packageName
                )
                ivExercise.setImageResource(thumbResId)
            }

            tvExercise.text = exercise.exeriseName
            // Only the first space-separated token is kept, so "15 reps" becomes "15 Reps". A
            // value with no space is used whole.
            tvReps.text = String.format("%s Reps", exercise.exerciseReps.split(" ")[0])
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(
                        this@WorkoutDayBreakdownActivity,
                        WorkoutDetailActivity::class.java
                    );
                    intent.putExtra("exername", exercise.exeriseName);
                    intent.putExtra("exervideo", exercise.exerciseImage);
                    // CLEAR_TOP finishes any activities above an existing WorkoutDetailActivity in
                    // the task and reuses it.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
                    startActivity(intent);
                }
            })

            findViewById<LinearLayout>(R.id.linear_list).addView(view)

        }
    }

    fun onClickListener() {
        findViewById<FrameLayout>(R.id.btnStartWorkout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(
                    this@WorkoutDayBreakdownActivity,
                    WorkoutStartCountDownActivity::class.java
                );
                // Reads the intent again rather than dayNo, so both carry the same value with the
                // same default of 1.
                intent.putExtra("dayno", getIntent().getIntExtra("dayno", 1));
                intent.putExtra("Workoutlevel", getIntent().getStringExtra("Workoutlevel"));
                intent.putExtra("workoutName", workoutName);
                // Forwards the label text including its suffix, for example "22 kcl", not a bare
                // number.
                intent.putExtra("totalCalories", tv_Work_kcl.text.toString());
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
                startActivity(intent);
            }
        })
        imbtnClose_breckdown.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish();
            }
        })
    }

    /**
     * Compares the name against six string resources, with each pair of levels sharing one
     * drawable. A name that matches none leaves ivWorkout unchanged, and this must run after init
     * has assigned ivWorkout.
     */
    fun setWorkoutImage() {
        Log.e("workoutNameBRECK", workoutName);
        if (workoutName == resources.getString(R.string.beginnerlevel1)) {
            ivWorkout.setImageResource(R.drawable.beginner)
        } else if (workoutName == resources.getString(R.string.beginnerlevel2)) {
            ivWorkout.setImageResource(R.drawable.beginner)
        } else if (workoutName == resources.getString(R.string.intermediatelevel1)) {
            ivWorkout.setImageResource(R.drawable.intermediate)
        } else if (workoutName == resources.getString(R.string.intermediatelevel2)) {
            ivWorkout.setImageResource(R.drawable.intermediate)
        } else if (workoutName == resources.getString(R.string.advancelevel1)) {
            ivWorkout.setImageResource(R.drawable.advance_bg)
        } else if (workoutName == resources.getString(R.string.advancelevel2)) {
            ivWorkout.setImageResource(R.drawable.advance_bg)
        }
    }


    //Swipe decor activity
    fun SwipeBackGestureNavigation() {
        val config: SlidrConfig = SlidrConfig.Builder()
            .listener(object : SlidrListener {
                // Returning true tells Slidr the close was handled here.
                override fun onSlideClosed(): Boolean {
                    onBackPressed()
                    return true
                }

                override fun onSlideStateChanged(state: Int) {}
                override fun onSlideChange(percent: Float) {}

                override fun onSlideOpened() {}
            })
            .build()

        // Attach the Slidr Mechanism to this activity
        Slidr.attach(this, config)
    }

    override fun onRewarded(reward: RewardItem) {
        Toast.makeText(
            this, "onRewarded! currency: " + reward.type + " amount: " +
                    reward.amount, Toast.LENGTH_SHORT
        ).show()
    }

    override fun onRewardedVideoAdLeftApplication() {
        Toast.makeText(this, "onRewardedVideoAdLeftApplication", Toast.LENGTH_SHORT).show()
    }

    override fun onRewardedVideoAdClosed() {
        Toast.makeText(this, "onRewardedVideoAdClosed", Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows the ad only if one is still reported loaded, and otherwise just logs the code and
     * shows a toast.
     */
    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
        Log.e("errorCodeerrorCode", errorCode.toString())
        Toast.makeText(this, "onRewardedVideoAdFailedToLoad", Toast.LENGTH_SHORT).show()
        if (mRewardedVideoAd.isLoaded)
            mRewardedVideoAd.show()
    }

    /**
     * Completes the request from loadRewardedVideoAd by showing the ad once the SDK reports it
     * ready.
     */
    override fun onRewardedVideoAdLoaded() {
        Toast.makeText(this, "onRewardedVideoAdLoaded", Toast.LENGTH_SHORT).show()
        if (mRewardedVideoAd.isLoaded)
            mRewardedVideoAd.show()
    }

    override fun onRewardedVideoAdOpened() {
        Toast.makeText(this, "onRewardedVideoAdOpened", Toast.LENGTH_SHORT).show()
    }

    override fun onRewardedVideoStarted() {
        Toast.makeText(this, "onRewardedVideoStarted", Toast.LENGTH_SHORT).show()

    }

    override fun onRewardedVideoCompleted() {
        Toast.makeText(this, "onRewardedVideoCompleted", Toast.LENGTH_SHORT).show()

    }
}
