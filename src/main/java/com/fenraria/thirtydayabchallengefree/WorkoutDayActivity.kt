/*
 * Shows a 30-day workout plan as a list of days with a completion percentage and a parallax
 * header, and sends the user to WorkoutDayBreakdownActivity once a rewarded video ad closes.
 * onCreate sets up the custom action bar and makes this activity the
 * listener of the rewarded ad held in MainActivity. It then calls init, which reads the
 * "workoutname" and "Workoutlevel" extras, fills the progress views and attaches the list adapter.
 * The adapter gets this activity as its WorkoutDayListener, and getWorkoutVideoResponse stores the
 * chosen day, which the close callback later passes on as "dayno". resetWorkout clears progress in the
 * database, rebuilds the list and passes the reset to UpdateFirebaseField.
 */
package com.fenraria.thirtydayabchallengefree

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.AbsListView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.fenraria.thirtydayabchallengefree.adapter.CAWorkoutDay
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.listener.WorkoutDayListener
import com.fenraria.thirtydayabchallengefree.utility.Config
import com.fenraria.thirtydayabchallengefree.utility.SFProTextView
import com.fenraria.thirtydayabchallengefree.utility.UpdateFirebaseField
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.r0adkll.slidr.Slidr
import com.r0adkll.slidr.model.SlidrConfig
import com.r0adkll.slidr.model.SlidrListener

class WorkoutDayActivity : AppCompatActivity(), RewardedVideoAdListener, WorkoutDayListener {
    private var listView: ListView? = null
    var workoutName = ""
    var workoutlevel = ""
    /**
     * Assigned in onCreate before anything else in this class reads it.
     */
    lateinit var config: Config

    lateinit var db: DatabaseHelper
    lateinit var tv_header: TextView
    lateinit var imbtn_reload: ImageButton
    lateinit var imbtn_close: ImageButton
    /**
     * Placeholder view inside the list header; its top offset sets where the sticky view is drawn.
     */
    private var stickyViewSpacer: View? = null
    private var stickyView: LinearLayout? = null
    /**
     * Moved at half the scroll distance while the first list row is visible.
     */
    lateinit var heroImageView: RelativeLayout

    /**
     * Day number from the last getWorkoutVideoResponse call and sent as "dayno"; it stays 0 until
     * that callback runs.
     */
    var workoutday = 0
    private val MAX_ROWS = 20

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wrokout_day)
        config=Config()
        setCustomActionBar()

        // The ad instance lives in a shared field on MainActivity, so setting the listener here
        // sends its callbacks to this activity from now on.
        MainActivity.mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this)
        MainActivity.mRewardedVideoAd!!.setRewardedVideoAdListener(this)


        // init must run before setWorkoutImage, because it fills workoutName from the intent.
        init()
        setWorkoutImage()

        listView!!.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, upScrollState: Int) {

            }


            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int,
                                  totalItemCount: Int) {

                // Only while the first row is visible
                if (listView!!.getFirstVisiblePosition() == 0) {
                    val firstChild = listView!!
                            .getChildAt(0)
                    // topY is the first row's top edge relative to the list; it goes negative as
                    // the list scrolls up and is 0 when no row has been laid out yet.
                    val topY = if (firstChild == null) 0 else firstChild.getTop()
                    // Move sticky view on top of list view.
                    val headerTopMargin = Math.max(0,
                            topY + stickyViewSpacer!!.getTop())

                    // Example: if the spacer sits 300 px into the header and the list has scrolled
                    // 120 px, topY is -120 and the sticky view sits at 180; after 400 px, max(0,
                    // -100) pins it at 0, and the hero image moves to half of topY.
                    stickyView!!.setY(headerTopMargin.toFloat())
                    // Parallax: the hero image moves at half the scroll speed
                    heroImageView.setY(topY * 0.5f)


                }
            }
        })
    }


    /**
     * Requests the next ad for the shared instance, using the ad unit id from string resources, so
     * an ad can be ready the next time a day is opened.
     */
    private fun loadRewardedVideoAd() {

        MainActivity.mRewardedVideoAd!!.loadAd(resources.getString(R.string.rewarded_userid1), AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build())
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun setCustomActionBar() {
        // Replaces the default title with the header_workout layout as a custom view.
        supportActionBar!!.displayOptions = ActionBar.DISPLAY_SHOW_CUSTOM
        supportActionBar!!.setDisplayShowCustomEnabled(true)
        supportActionBar!!.setCustomView(R.layout.header_workout)
        // Removing the Toolbar's content insets lets the custom header span the full width.
        val v = supportActionBar!!.customView
        (v.parent as Toolbar).setContentInsetsAbsolute(0, 0)



        val imbtnReload = v.findViewById(R.id.imbtnRestart) as ImageButton
        val imbtnRestartShow = v.findViewById(R.id.imbtnRestart_show) as ImageButton
        val imbtnClose = v.findViewById(R.id.imbtnClose) as ImageButton
        imbtnReload.setVisibility(View.VISIBLE)
        imbtnRestartShow.setVisibility(View.VISIBLE)
        // Reload does not reset at once; it opens a confirmation dialog first.
        imbtnReload.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                resetWorkout()

            }
        })
        imbtnClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()

            }
        })

    }


    fun init() {

        val seekbar = findViewById(R.id.seekBar) as SeekBar
        // The seek bar only shows progress, so user input on it is turned off.
        seekbar.setEnabled(false)

        db = DatabaseHelper(this)
        // The launching intent must carry both "workoutname" and "Workoutlevel" extras, because
        // they are stored in non-null String fields.
        workoutName = getIntent().getStringExtra("workoutname")
        workoutlevel = getIntent().getStringExtra("Workoutlevel")
        Log.e("workoutName", workoutName)
        Log.e("workoutlevel", workoutlevel)

        listView = findViewById(R.id.listView) as ListView
        heroImageView = findViewById(R.id.frameview) as RelativeLayout
        stickyView = findViewById(R.id.stickyView) as LinearLayout
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // List header holding the placeholder for the sticky view
        val listHeader = inflater
                .inflate(R.layout.activity_workout_day_header, null)
        stickyViewSpacer = listHeader.findViewById(R.id.stickyViewPlaceholder)
        // The header is added before setAdapter is called further down.
        listView!!.addHeaderView(listHeader)
        SwipeBackGestureNavigation()
        val tvworkoutLevel=findViewById(R.id.tvWorkoutLevel)as SFProTextView
        tvworkoutLevel.setText(workoutlevel)
        // Writes the shared companion counter, so other code reading WorkoutDayActivity.day sees
        // the latest completed-day count.
        day = db.countCompletionLevel(getIntent().getStringExtra("workoutname"))
        Log.e("day", day.toString())
        // Integer percent of a 30-day plan: 12 days gives 1200 / 30 = 40, and 7 days gives 700 /
        // 30 = 23, with the fraction dropped.
        val daycomplete = day * 100 / 30
        val tvWorkoutComplete=findViewById(R.id.tvWorkoutComplete) as SFProTextView
        tvWorkoutComplete.setText(daycomplete.toString() +"% complete")
        val seekbar1 = findViewById(R.id.seekBar) as SeekBar
        seekbar1.setProgress(daycomplete)


        var dayRows = db.getWorkoutDay(intent.getStringExtra("workoutname"))
        val workoutstatus = intent.getStringExtra("workoutname")
        val workoutname = intent.getStringExtra("workoutname")
        val mRewardedVideoAd=MainActivity.mRewardedVideoAd

        // The adapter gets the shared ad instance and this activity as its listener, which links
        // row actions to the ad callbacks below.
        val workoutDay = CAWorkoutDay(this, R.layout.row_activity_workout_day, dayRows!!, workoutstatus, workoutname,mRewardedVideoAd!!,this)
        listView!!.setAdapter(workoutDay)
    }


    /**
     * On "yes" the database reset runs first, so setWorkout then reads the cleared counts and
     * shows 0%; the remote reset follows, and "no" only closes the dialog.
     */
    fun resetWorkout() {

        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.reset_message))
        builder.setPositiveButton(resources.getString(R.string.reset_yes)) { dialog, which ->
            db.restartAllWorkout(workoutName)
            Log.e("workoutName", workoutName)
            setWorkout()
            val updatefirbaseFeild = UpdateFirebaseField(this)
            updatefirbaseFeild.ResetWorkoutFirebase(this, workoutName)
            dialog.dismiss()
        }

        builder.setNegativeButton(resources.getString(R.string.reset_no)) { dialog, which -> dialog.dismiss() }

        val alert = builder.create()
        alert.show()


    }

    /**
     * Repeats the progress and list part of init. It builds a new adapter from fresh database rows
     * instead of updating the old one, so the list, percentage and seek bar match the database
     * again.
     */
    fun setWorkout() {
        day = db.countCompletionLevel(getIntent().getStringExtra("workoutname"))
        Log.e("day", day.toString())
        val daycomplete = day * 100 / 30
        val tvWorkoutComplete = findViewById(R.id.tvWorkoutComplete) as SFProTextView
        tvWorkoutComplete.setText(daycomplete.toString() + "% complete")
        val seekbar1 = findViewById(R.id.seekBar) as SeekBar
        seekbar1.setProgress(daycomplete)


        val dayRows = db.getWorkoutDay(intent.getStringExtra("workoutname"))
        val workoutstatus = intent.getStringExtra("workoutname")
        val workoutname = intent.getStringExtra("workoutname")
        val mRewardedVideoAd=MainActivity.mRewardedVideoAd

        val workoutDay = CAWorkoutDay(this, R.layout.row_activity_workout_day, dayRows!!, workoutstatus, workoutname,mRewardedVideoAd!!,this)
        listView!!.setAdapter(workoutDay)


    }

    /**
     * Chooses the header image from the workout name: both level 1 and level 2 of each tier share
     * one drawable, and a name that matches none leaves the image set by the layout.
     */
    fun setWorkoutImage() {

        Log.e("workout", workoutName)
        if (workoutName.equals(resources.getString(R.string.beginnerlevel1))) {
            val iv_workout = findViewById(R.id.ivWorkout) as ImageView
            iv_workout.setImageResource(R.drawable.beginner)
        } else if (workoutName.equals(resources.getString(R.string.beginnerlevel2))) {
            val iv_workout = findViewById(R.id.ivWorkout) as ImageView
            iv_workout.setImageResource(R.drawable.beginner)
        } else if (workoutName.equals(resources.getString(R.string.intermediatelevel1))) {
            val iv_workout = findViewById(R.id.ivWorkout) as ImageView
            iv_workout.setImageResource(R.drawable.intermediate)
        } else if (workoutName.equals(resources.getString(R.string.intermediatelevel2))) {
            val iv_workout = findViewById(R.id.ivWorkout) as ImageView
            iv_workout.setImageResource(R.drawable.intermediate)
        } else if (workoutName.equals(resources.getString(R.string.advancelevel1))) {
            val iv_workout = findViewById(R.id.ivWorkout) as ImageView
            iv_workout.setImageResource(R.drawable.advance_bg)
        } else if (workoutName.equals(resources.getString(R.string.advancelevel2))) {
            val iv_workout = findViewById(R.id.ivWorkout) as ImageView
            iv_workout.setImageResource(R.drawable.advance_bg)
        }
    }

    /**
     * Restarts this screen with the same intent, with the transition animation turned off on both
     * the finish and the start.
     */
    fun restartActivity() {
        finish()
        overridePendingTransition(0, 0)
        startActivity(getIntent())
        overridePendingTransition(0, 0)
    }

    public override fun onPause() {
        super.onPause()
        // Turns off the transition animation whenever this screen is paused.
        overridePendingTransition(0, 0)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }



    /**
     * Attaches swipe-to-go-back; only a full slide-closed event acts, and it goes through
     * onBackPressed like the close button does.
     */
    fun SwipeBackGestureNavigation() {
        val config = SlidrConfig.Builder()
                .listener(object : SlidrListener {
                    override fun onSlideStateChanged(state: Int) {

                    }

                    override fun onSlideChange(percent: Float) {

                    }

                    override fun onSlideOpened() {

                    }

                    override fun onSlideClosed(): Boolean {
                        onBackPressed()
                        return true
                    }


                })
                .build()
        Slidr.attach(this, config)

    }
    override fun onRewarded(reward: RewardItem) {
        Log.e("onRewarded", "onRewarded")

    }

    /**
     * When the ad closes, the next ad is loaded first and then the breakdown screen opens for the
     * recorded workout, level and day.
     */
    override fun onRewardedVideoAdClosed() {
        Log.e("onRewardedVideoAdClosed", "onRewardedVideoAdClosed")
        loadRewardedVideoAd()
        val intent=Intent(this,WorkoutDayBreakdownActivity::class.java)
        // CLEAR_TOP means that if WorkoutDayBreakdownActivity is already in the back stack, the
        // activities above it are removed instead of another copy being stacked.
        intent.flags=Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("workoutname", workoutName)
        intent.putExtra("Workoutlevel", workoutlevel)
        intent.putExtra("dayno", workoutday)
        startActivity(intent)
    }
    /**
     * Loads run in the background (after an ad closes, or still pending from the main screen),
     * and a day with no ad ready opens at once, so a failed load opens nothing.
     */
    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
        Log.e("errorCodeerrorCode", errorCode.toString())
        Log.e("loadeddd",  MainActivity.mRewardedVideoAd!!.isLoaded().toString())
    }
    /**
     * Stores the day reported through WorkoutDayListener; this must run before an ad callback
     * fires, or "dayno" carries the old value.
     */
    override fun getWorkoutVideoResponse(workoutname: String, workoutlevel: String, dayNo: Int) {
        super.getWorkoutVideoResponse(workoutname, workoutlevel, dayNo)
        workoutday=dayNo
    }

    override fun onRewardedVideoAdLeftApplication() {}

    override fun onRewardedVideoAdLoaded() {}

    override fun onRewardedVideoAdOpened() {
        Log.e("onRewarded", "onRewarded")
    }

    override fun onRewardedVideoStarted() {
        Log.e("onRewardedVideoStarted", "onRewardedVideoStarted")
    }

    /**
     * A video watched to the end is closed afterwards, and the close callback loads the next ad
     * and opens the breakdown screen, so nothing is done here.
     */
    override fun onRewardedVideoCompleted() {
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()

    }
    companion object {
        /**
         * Shared across all instances; init and setWorkout overwrite it with the completed-day
         * count from DatabaseHelper.countCompletionLevel.
         */
        var day = 0
    }
}
