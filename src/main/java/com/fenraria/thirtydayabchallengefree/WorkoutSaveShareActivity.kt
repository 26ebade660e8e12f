/*
 * Records and presents one finished workout day, using the workout name, day number and time taken
 * from the launching Intent. On create it fills the summary views, upserts the day into the
 * signed-in user's Firestore UserData document and logs an analytics event. It also stores the
 * day's calories and exercise count through DatabaseHelper, adding them to any record already
 * there, and mirrors the result to Firestore; recreated keeps the event and the totals from
 * counting twice. The user then shares a snapshot of the details layout, crops a picked or shot
 * photo for ShareProgressActivity, or leaves for WorkoutDayActivity or MainActivity. isShareDone,
 * set in onStop and cleared in onActivityResult, sends a user coming back from another screen to
 * MainActivity.
 */
package com.fenraria.thirtydayabchallengefree

import android.Manifest
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.model.TotalCaloriesDay
import com.fenraria.thirtydayabchallengefree.model.WorkoutCalories
import com.fenraria.thirtydayabchallengefree.model.WorkoutDetails
import com.fenraria.thirtydayabchallengefree.utility.HiddenActivity
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.SFProTextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.r0adkll.slidr.Slidr
import com.r0adkll.slidr.model.SlidrConfig
import com.r0adkll.slidr.model.SlidrListener
import com.theartofdev.edmodo.cropper.CropImage

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Reads its input only from the launching Intent: WorkoutName, Workoutlevel, dayno (1 when absent)
 * and timetaken. shareDatatoFirebase dereferences FirebaseAuth.currentUser with !! on the
 * synchronous path of onCreate, so the screen requires a signed-in user; with none, creation
 * throws.
 */
class WorkoutSaveShareActivity : AppCompatActivity() {
    lateinit var share_workout: LinearLayout
    lateinit var lin_shareSelfi: LinearLayout
    /**
     * Rendered to a bitmap by drawToBitmap when the user shares. Whatever it shows at that moment,
     * including tx_kcl, is what ends up in the JPEG.
     */
    lateinit var lin_share_detail: LinearLayout
    lateinit var db: DatabaseHelper
    /**
     * Shows dayCalories as summed by insertWorkoutandCalories. Its text is also forwarded to
     * ShareProgressActivity as totalCaloriesDay, so when no calorie rows exist the layout's
     * initial text is what gets sent.
     */
    lateinit var tx_kcl: TextView
    lateinit var tx_exersize: TextView
    lateinit var tx_duration: TextView
    var DIALOG_SHOW  =true
    /**
     * Starts true and is set false only in onRequestPermissionsResult, when storage access was
     * denied with "don't ask again". While it is false, sharePhoto and AddPhotoClick follow a
     * failed check with a dialog leading to the app's settings page, because the system no longer
     * shows its own prompt.
     */
    var PERMISSION  =true
    /**
     * Day totals written through DatabaseHelper and Firestore when the day already had a stored
     * record. In the other branch the fresh values are written directly and these stay 0.
     */
    var totalCalory = 0
    var totalWorkout: Int = 0
    /**
     * Request codes for gallery and camera results. onActivityResult tells them apart from each
     * other and from CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, so all three must differ.
     */
    val SELECT_PHOTO = 100
    val TAKE_PHOTO = 101

    var cameraPictureUrl: Uri? = null
    lateinit var mAdView : AdView

    /**
     * Completed-day counts per level. setCompleteProgress fills only the one matching WorkoutName;
     * the others stay 0.
     */
    var dayBeginnerLevel1: Int = 0
    var dayIntermediateLevel1: Int = 0
    var dayAdvanceLevel1: Int = 0
    var dayBeginnerLevel2: Int = 0
    var dayIntermediateLevel2: Int = 0
    var dayAdvanceLevel2: Int = 0
    /**
     * Whole percent of the 30-day plan done for the current level, truncated by integer division:
     * 7 days give 700 / 30 = 23, and 30 days give 100. shareDatatoFirebase copies it into the
     * Firestore entry as CompPercentage.
     */
    var progress1: Int = 0

    /**
     * Where the camera is told to write the photo. It is set in gettingPicFromCamara just before
     * launch and read with !! when TAKE_PHOTO returns, because the camera's result Intent need not
     * carry the Uri.
     */
    var tempFileUri: Uri? = null
    /**
     * Exercise count for this workout and day, from DatabaseHelper.getExersizeCount. It is shown
     * in tx_exersize and added to the day's stored exercise total.
     */
    var count_exe: Int = 0

    /**
     * Set in onCreate before init, so shareLogDatatoFirebase, which dereferences it with !!, finds
     * it ready.
     */
    var mFirebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Created before init because insertWorkoutandCalories reads the BMI level from it.
     */
    lateinit var pref:Prefs

    /**
     * True after onStop, telling onResume that the user left this screen and came back.
     * onActivityResult clears it because Android delivers a result before onResume, so returning
     * from the picker, camera or cropper does not count as leaving.
     */
    var isShareDone: Boolean =false

    /**
     * True when the screen is recreated (rotation, process restore): this workout is then already
     * in the day's totals and the analytics log.
     */
    var recreated: Boolean = false

    /**
     * Order matters here: recreated, pref and mFirebaseAnalytics must all be set before init,
     * which reads all three.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a restored state bundle marks recreation; a fresh launch for a new completion
        // passes null.
        recreated = savedInstanceState != null
        setContentView(R.layout.activity_workout_saveshare)
        supportActionBar!!.hide()
        pref = Prefs(this)

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this@WorkoutSaveShareActivity)

        init()

        MobileAds.initialize(this)
        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
    }

    /**
     * Wires the views, then runs the record steps in a fixed order. count_exe and progress1 are
     * computed before the Firestore entry and the calorie totals that read them.
     */
    fun init(){
        share_workout = findViewById(R.id.share_workout)
        lin_shareSelfi = findViewById(R.id.lin_shareSelfi)
        lin_share_detail = findViewById(R.id.lin_share_detail)


        tx_kcl=findViewById<TextView>(R.id.tx_kcl)
        // String.format with "%s" turns a missing WorkoutName into the text "null" rather than
        // failing.
        findViewById<SFProTextView>(R.id.tv_WorkoutChallenge).setText(String.format("%s",intent.getStringExtra("WorkoutName")))
        // Builds "<day> N <completed>" from two string resources around dayno; a launch without
        // dayno reads as day 1.
        findViewById<SFProTextView>(R.id.tv_WorkoutDayComplete).setText(String.format("%s %d %s",resources.getString(R.string.day),intent.getIntExtra("dayno",1),resources.getString(R.string.completed)))

        db = DatabaseHelper(this)
        tx_exersize = findViewById(R.id.tx_exersize)
        tx_duration = findViewById(R.id.tx_duration)
        count_exe=db.getExersizeCount(intent.getStringExtra("WorkoutName"), intent.getIntExtra("dayno", 1))
        tx_exersize.setText(count_exe.toString())
        tx_duration.setText(intent.getStringExtra("timetaken"))

        // Must run before shareDatatoFirebase, which copies progress1 into its entry at the moment
        // the entry is built. shareDatatoFirebase runs on every create, recreation included. A
        // repeat only replaces the entry for the same CompDay.
        setCompleteProgress()

        //add data to fireabse
        shareDatatoFirebase()

        if (!recreated) shareLogDatatoFirebase()
        if(intent.getIntExtra("dayno",1)==30){
            share30DayCompletiontoFirebase()
        }
        lin_shareSelfi.setOnClickListener{
            ShareProgressClick()
        }
        // Shares a JPEG snapshot of lin_share_detail through sharePhoto.
        share_workout.setOnClickListener{
            sharePhoto()
        }

        // Runs last so that count_exe is already set. It writes tx_kcl, whose text
        // ShareProgressActivity later receives.
        insertWorkoutandCalories()
    }

    /**
     * Returns to MainActivity. With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task
     * is brought forward and the activities above it, this one included, are finished. The extras
     * use the keys "workoutname", "Workoutlevel" and "day", which differ in case and name from the
     * keys read here.
     */
    fun CloseClick(view: View) {
        val gotToMain  = Intent(this,MainActivity::class.java)
        gotToMain.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        gotToMain.putExtra("workoutname",intent.getStringExtra("WorkoutName"))
        gotToMain.putExtra("Workoutlevel",intent.getStringExtra("Workoutlevel"))
        gotToMain.putExtra("day",intent.getIntExtra("dayno",1))
        startActivity(gotToMain)

    }

    /**
     * updateCompleteDay is called both here and in ShareProgressClick, so the day is stored
     * whichever of the two ways the user continues.
     */
    fun SaveClick(view: View) {
        updateCompleteDay()
        gotoWorkoutDay()

    }

    /**
     * Picks the level whose string resource equals WorkoutName, ignoring case, and turns that
     * level's DatabaseHelper completion count into progress1. Kotlin's nullable equals returns
     * false for a null name, so a missing or unknown name matches no branch and progress1 stays 0.
     * Example: 12 completed days of beginnerlevel2 give 1200 / 30 = 40.
     */
    fun setCompleteProgress() {
        if (intent.getStringExtra("WorkoutName").equals(resources.getString(R.string.beginnerlevel1),true)) {
            dayBeginnerLevel1 = db.countCompletionLevel(resources.getString(R.string.beginnerlevel1))
            progress1 = (dayBeginnerLevel1 * 100) / 30
        } else if (intent.getStringExtra("WorkoutName").equals(resources.getString(R.string.beginnerlevel2),true)) {
            dayBeginnerLevel2 = db.countCompletionLevel(resources.getString(R.string.beginnerlevel2))
            progress1 = (dayBeginnerLevel2 * 100) / 30
        } else if (intent.getStringExtra("WorkoutName").equals(resources.getString(R.string.advancelevel1),true)) {
            dayAdvanceLevel1 = db.countCompletionLevel(resources.getString(R.string.advancelevel1))
            progress1 = (dayAdvanceLevel1 * 100) / 30
        } else if (intent.getStringExtra("WorkoutName").equals(resources.getString(R.string.advancelevel2),true)) {
            dayAdvanceLevel2 = db.countCompletionLevel(resources.getString(R.string.advancelevel2))
            progress1 = (dayAdvanceLevel2 * 100) / 30
        } else if (intent.getStringExtra("WorkoutName").equals(resources.getString(R.string.intermediatelevel1),true)) {
            dayIntermediateLevel1 = db.countCompletionLevel(resources.getString(R.string.intermediatelevel1))
            progress1 = (dayIntermediateLevel1 * 100) / 30
        } else if (intent.getStringExtra("WorkoutName").equals(resources.getString(R.string.intermediatelevel2),true)) {
            dayIntermediateLevel2 = db.countCompletionLevel(resources.getString(R.string.intermediatelevel2))
            progress1 = (dayIntermediateLevel2 * 100) / 30
        }
    }

    /**
     * Adds this day to the user's Firestore history in two steps: it reads UserData/uid, edits the
     * level's array in memory, then writes it back with SetOptions.merge. Merge keeps the other
     * level keys under Workout and the other document fields, but an array value is replaced
     * whole, which is why the full list is written back. Nothing is written if the document does
     * not exist or WorkoutName matches none of the six levels. Both callbacks run later on the
     * main thread, after init has returned.
     */
    private fun shareDatatoFirebase() {
        // Every value is a string. CompDay and Day both carry the day number, and CompDay is the
        // key used to find an existing entry.
        val workoutEntry = HashMap<String, String>()
        workoutEntry["CompDay"] = intent.getIntExtra("dayno",1).toString()
        workoutEntry["Level"] = intent.getStringExtra("WorkoutName")
        workoutEntry["TimeSpent"] = intent.getStringExtra("timetaken")
        workoutEntry["CompDay"] = intent.getIntExtra("dayno",1).toString()
        workoutEntry["Day"] = intent.getIntExtra("dayno",1).toString()
        workoutEntry["CompPercentage"] = progress1.toString()

        val auth: FirebaseAuth = FirebaseAuth.getInstance()
        val user = auth.currentUser
        val uid = user!!.uid

        val db: FirebaseFirestore = FirebaseFirestore.getInstance()
        db.collection("UserData").document(uid).get().addOnSuccessListener { documentSnapshot ->
            if (documentSnapshot.exists()) {

                // A present Workout map gets an upsert into the level's array; an absent one sends
                // control to the else branch, which starts a new array.
                if (documentSnapshot.get("Workout") != null) {
                    val map = documentSnapshot.get("Workout") as  Map<String, Any>

                    // The six level branches below differ only in the map key they read and write:
                    // BeginnerLevel1/2, IntermediateLevel1/2 and AdvanceLevel1/2.
                    if (intent.getStringExtra("WorkoutName").equals(resources.getString(R.string.beginnerlevel1),true)) {
                        var levelEntries: ArrayList<HashMap<String, String>>
                        if (map.get("BeginnerLevel1") != null) {
                            // The stored array is edited in place and written back whole,
                            // including the entries for other days.
                            levelEntries = map.get("BeginnerLevel1") as ArrayList<HashMap<String, String>>
                            var alreadyAdded = false
                            // Replaces the first entry whose CompDay matches dayno and stops;
                            // otherwise the entry is appended. Example: entries for days 1, 2 and
                            // 3 with dayno 2 replace index 1 and keep size 3, while dayno 4
                            // appends and gives size 4.
                            for (i in levelEntries.indices) {
                                if (levelEntries[i].get("CompDay")
                                        .toString().equals(intent.getIntExtra("dayno",1).toString(),true)
                                ) {
                                    levelEntries.set(i, workoutEntry)
                                    Log.e("", "UPDATE WORKOUT RECORD")
                                    alreadyAdded = true
                                    break
                                }
                            }
                            if (!alreadyAdded) {
                                Log.e("", "NEW  WORKOUT INSERTED")
                                levelEntries.add(levelEntries.size, workoutEntry)
                            }
                        }
                        else {
                            // Workout exists but has no key for this level, so the level's list
                            // starts with only this entry.
                            levelEntries = ArrayList()
                            levelEntries.add(workoutEntry)
                        }
                        // Nesting the data as Workout, then level, then list lets the merge touch
                        // only this level's key.
                        val workout = HashMap<String, Any>()
                        workout["BeginnerLevel1"] = levelEntries
                        val update = HashMap<String, Any>()
                        update["Workout"] = workout

                        Log.e("already added", update.toString())
                        // A failed write is only logged, and the screen carries on either way.
                        db.collection("UserData")
                            .document(uid)
                            .set(update, SetOptions.merge())
                            .addOnSuccessListener(OnSuccessListener<Void?> {
                            })
                            .addOnFailureListener(OnFailureListener { e ->
                                Log.d("", "Error writing document", e)
                            })
                        Log.e("DietDetailActivity", "RECEIPE FAV SUCCESS")
                    } else if (intent.getStringExtra("WorkoutName").equals(resources.getString(R.string.beginnerlevel2),true)) {

                        var levelEntries: ArrayList<HashMap<String, String>>
                        if (map.get("BeginnerLevel2") != null) {
                            levelEntries = map.get("BeginnerLevel2") as ArrayList<HashMap<String, String>>
                            var alreadyAdded = false
                            for (i in levelEntries.indices) {
                                if (levelEntries[i].get("CompDay")
                                        .toString().equals(intent.getIntExtra("dayno",1).toString(),true)
                                ) {
                                    levelEntries.set(i, workoutEntry)
                                    Log.e("", "UPDATE WORKOUT RECORD")
                                    alreadyAdded = true
                                    break
                                }
                            }
                            if (!alreadyAdded) {
                                Log.e("", "NEW  WORKOUT INSERTED")
                                levelEntries.add(levelEntries.size, workoutEntry)
                            }
                        }
                        else {
                            levelEntries = ArrayList()
                            levelEntries.add(workoutEntry)
                        }
                        val workout = HashMap<String, Any>()
                        workout["BeginnerLevel2"] = levelEntries
                        val update = HashMap<String, Any>()
                        update["Workout"] = workout

                        Log.e("already added", update.toString())
                        db.collection("UserData")
                            .document(uid)
                            .set(update, SetOptions.merge())
                            .addOnSuccessListener(OnSuccessListener<Void?> {
                            })
                            .addOnFailureListener(OnFailureListener { e ->
                                Log.d("", "Error writing document", e)
                            })
                        Log.e("DietDetailActivity", "RECEIPE FAV SUCCESS")
                    } else if (intent.getStringExtra("WorkoutName").equals(resources.getString(R.string.intermediatelevel1),true)) {

                        var levelEntries: ArrayList<HashMap<String, String>>
                        if (map.get("IntermediateLevel1") != null) {
                            levelEntries = map.get("IntermediateLevel1") as ArrayList<HashMap<String, String>>
                            var alreadyAdded = false
                            for (i in levelEntries.indices) {
                                if (levelEntries[i].get("CompDay")
                                        .toString().equals(intent.getIntExtra("dayno",1).toString(),true)
                                ) {
                                    levelEntries.set(i, workoutEntry)
                                    Log.e("", "UPDATE WORKOUT RECORD")
                                    alreadyAdded = true
                                    break
                                }
                            }
                            if (!alreadyAdded) {
                                Log.e("", "NEW  WORKOUT INSERTED")
                                levelEntries.add(levelEntries.size, workoutEntry)
                            }
                        }
                        else {
                            levelEntries = ArrayList()
                            levelEntries.add(workoutEntry)
                        }
                        val workout = HashMap<String, Any>()
                        workout["IntermediateLevel1"] = levelEntries
                        val update = HashMap<String, Any>()
                        update["Workout"] = workout

                        Log.e("already added", update.toString())
                        db.collection("UserData")
                            .document(uid)
                            .set(update, SetOptions.merge())
                            .addOnSuccessListener(OnSuccessListener<Void?> {
                            })
                            .addOnFailureListener(OnFailureListener { e ->
                                Log.d("", "Error writing document", e)
                            })
                        Log.e("DietDetailActivity", "RECEIPE FAV SUCCESS")
                    } else if (intent.getStringExtra("WorkoutName").equals(resources.getString(R.string.intermediatelevel2),true)) {

                        var levelEntries: ArrayList<HashMap<String, String>>
                        if (map.get("IntermediateLevel2") != null) {
                            levelEntries = map.get("IntermediateLevel2") as ArrayList<HashMap<String, String>>
                            var alreadyAdded = false
                            for (i in levelEntries.indices) {
                                if (levelEntries[i].get("CompDay")
                                        .toString().equals(intent.getIntExtra("dayno",1).toString(),true)
                                ) {
                                    levelEntries.set(i, workoutEntry)
                                    Log.e("", "UPDATE WORKOUT RECORD")
                                    alreadyAdded = true
                                    break
                                }
                            }
                            if (!alreadyAdded) {
                                Log.e("", "NEW  WORKOUT INSERTED")
                                levelEntries.add(levelEntries.size, workoutEntry)
                            }
                        }
                        else {
                            levelEntries = ArrayList()
                            levelEntries.add(workoutEntry)
                        }
                        val workout = HashMap<String, Any>()
                        workout["IntermediateLevel2"] = levelEntries
                        val update = HashMap<String, Any>()
                        update["Workout"] = workout

                        Log.e("already added", update.toString())
                        db.collection("UserData")
                            .document(uid)
                            .set(update, SetOptions.merge())
                            .addOnSuccessListener(OnSuccessListener<Void?> {
                            })
                            .addOnFailureListener(OnFailureListener { e ->
                                Log.d("", "Error writing document", e)
                            })
                        Log.e("DietDetailActivity", "RECEIPE FAV SUCCESS")
                    }else if (intent.getStringExtra("WorkoutName").equals(resources.getString(R.string.advancelevel1),true)) {
                        var levelEntries: ArrayList<HashMap<String, String>>
                        if (map.get("AdvanceLevel1") != null) {
                            levelEntries = map.get("AdvanceLevel1") as ArrayList<HashMap<String, String>>
                            var alreadyAdded = false
                            for (i in levelEntries.indices) {
                                if (levelEntries[i].get("CompDay")
                                        .toString().equals(intent.getIntExtra("dayno",1).toString(),true)
                                ) {
                                    levelEntries.set(i, workoutEntry)
                                    Log.e("", "UPDATE WORKOUT RECORD")
                                    alreadyAdded = true
                                    break
                                }
                            }
                            if (!alreadyAdded) {
                                Log.e("", "NEW  WORKOUT INSERTED")
                                levelEntries.add(levelEntries.size, workoutEntry)
                            }
                        }
                        else {
                            levelEntries = ArrayList()
                            levelEntries.add(workoutEntry)
                        }
                        val workout = HashMap<String, Any>()
                        workout["AdvanceLevel1"] = levelEntries
                        val update = HashMap<String, Any>()
                        update["Workout"] = workout

                        Log.e("already added", update.toString())
                        db.collection("UserData")
                            .document(uid)
                            .set(update, SetOptions.merge())
                            .addOnSuccessListener(OnSuccessListener<Void?> {
                            })
                            .addOnFailureListener(OnFailureListener { e ->
                                Log.d("", "Error writing document", e)
                            })
                        Log.e("DietDetailActivity", "RECEIPE FAV SUCCESS")
                    }else if (intent.getStringExtra("WorkoutName").equals(resources.getString(R.string.advancelevel2),true)) {

                        var levelEntries: ArrayList<HashMap<String, String>>
                        if (map.get("AdvanceLevel2") != null) {
                            levelEntries = map.get("AdvanceLevel2") as ArrayList<HashMap<String, String>>
                            var alreadyAdded = false
                            for (i in levelEntries.indices) {
                                if (levelEntries[i].get("CompDay")
                                        .toString().equals(intent.getIntExtra("dayno",1).toString(),true)
                                ) {
                                    levelEntries.set(i, workoutEntry)
                                    Log.e("", "UPDATE WORKOUT RECORD")
                                    alreadyAdded = true
                                    break
                                }
                            }
                            if (!alreadyAdded) {
                                Log.e("", "NEW  WORKOUT INSERTED")
                                levelEntries.add(levelEntries.size, workoutEntry)
                            }
                        }
                        else {
                            levelEntries = ArrayList()
                            levelEntries.add(workoutEntry)
                        }
                        val workout = HashMap<String, Any>()
                        workout["AdvanceLevel2"] = levelEntries
                        val update = HashMap<String, Any>()
                        update["Workout"] = workout

                        Log.e("already added", update.toString())
                        db.collection("UserData")
                            .document(uid)
                            .set(update, SetOptions.merge())
                            .addOnSuccessListener(OnSuccessListener<Void?> {
                            })
                            .addOnFailureListener(OnFailureListener { e ->
                                Log.d("", "Error writing document", e)
                            })
                        Log.e("DietDetailActivity", "RECEIPE FAV SUCCESS")
                    }
                }
                else {
                    // No Workout map exists yet, so whichever level branch matches writes a
                    // one-entry list.
                    val workoutDetailsList = ArrayList<HashMap<String, String>>()
                    workoutDetailsList.add(workoutEntry)
                    if (intent.getStringExtra("WorkoutName").equals(resources.getString(R.string.beginnerlevel1),true)) {
                        val workout = HashMap<String, Any>()
                        workout["BeginnerLevel1"] = workoutDetailsList
                        val update = HashMap<String, Any>()
                        update["Workout"] = workout
                        Log.e("easymapeasymap", update.toString())
                        db.collection("UserData")
                            .document(uid)
                            .set(update, SetOptions.merge())
                            .addOnSuccessListener(OnSuccessListener<Void?> {
                            })
                            .addOnFailureListener(OnFailureListener { e ->
                                Log.d("", "Error writing document", e)
                            })
                        Log.e("DietDetailActivity", "RECEIPE FAV SUCCESS")
                    } else if (intent.getStringExtra("WorkoutName").equals(resources.getString(R.string.beginnerlevel2),true)) {
                        val workout = HashMap<String, Any>()
                        workout["BeginnerLevel2"] = workoutDetailsList
                        val update = HashMap<String, Any>()
                        update["Workout"] = workout
                        Log.e("easymapeasymap", update.toString())
                        db.collection("UserData")
                            .document(uid)
                            .set(update, SetOptions.merge())
                            .addOnSuccessListener(OnSuccessListener<Void?> {
                            })
                            .addOnFailureListener(OnFailureListener { e ->
                                Log.d("", "Error writing document", e)
                            })
                        Log.e("DietDetailActivity", "RECEIPE FAV SUCCESS")
                    } else if (intent.getStringExtra("WorkoutName").equals(resources.getString(R.string.intermediatelevel1),true)) {
                        val workout = HashMap<String, Any>()
                        workout["IntermediateLevel1"] = workoutDetailsList
                        val update = HashMap<String, Any>()
                        update["Workout"] = workout
                        Log.e("easymapeasymap", update.toString())
                        db.collection("UserData")
                            .document(uid)
                            .set(update, SetOptions.merge())
                            .addOnSuccessListener(OnSuccessListener<Void?> {
                            })
                            .addOnFailureListener(OnFailureListener { e ->
                                Log.d("", "Error writing document", e)
                            })
                        Log.e("DietDetailActivity", "RECEIPE FAV SUCCESS")
                    } else if (intent.getStringExtra("WorkoutName").equals(resources.getString(R.string.intermediatelevel2),true)) {
                        val workout = HashMap<String, Any>()
                        workout["IntermediateLevel2"] = workoutDetailsList
                        val update = HashMap<String, Any>()
                        update["Workout"] = workout
                        Log.e("easymapeasymap", update.toString())
                        db.collection("UserData")
                            .document(uid)
                            .set(update, SetOptions.merge())
                            .addOnSuccessListener(OnSuccessListener<Void?> {
                            })
                            .addOnFailureListener(OnFailureListener { e ->
                                Log.d("", "Error writing document", e)
                            })
                        Log.e("DietDetailActivity", "RECEIPE FAV SUCCESS")
                    }else if (intent.getStringExtra("WorkoutName").equals(resources.getString(R.string.advancelevel1),true)) {
                        val workout = HashMap<String, Any>()
                        workout["AdvanceLevel1"] = workoutDetailsList
                        val update = HashMap<String, Any>()
                        update["Workout"] = workout
                        Log.e("easymapeasymap", update.toString())
                        db.collection("UserData")
                            .document(uid)
                            .set(update, SetOptions.merge())
                            .addOnSuccessListener(OnSuccessListener<Void?> {
                            })
                            .addOnFailureListener(OnFailureListener { e ->
                                Log.d("", "Error writing document", e)
                            })
                        Log.e("DietDetailActivity", "RECEIPE FAV SUCCESS")
                    }else if (intent.getStringExtra("WorkoutName").equals(resources.getString(R.string.advancelevel2),true)) {
                        val workout = HashMap<String, Any>()
                        workout["AdvanceLevel2"] = workoutDetailsList
                        val update = HashMap<String, Any>()
                        update["Workout"] = workout
                        Log.e("easymapeasymap", update.toString())
                        db.collection("UserData")
                            .document(uid)
                            .set(update, SetOptions.merge())
                            .addOnSuccessListener(OnSuccessListener<Void?> {
                            })
                            .addOnFailureListener(OnFailureListener { e ->
                                Log.d("", "Error writing document", e)
                            })
                        Log.e("DietDetailActivity", "RECEIPE FAV SUCCESS")
                    }
                }
            }
        }.addOnFailureListener(OnFailureListener { e ->
            Log.d("", "Error writing document", e)
        })
    }


    /**
     * Stores the day through updateCompleteDay before opening the picker, so the day is recorded
     * even if no photo is chosen.
     */
    fun ShareProgressClick(){
        updateCompleteDay()
        sharePictoFirebase()
        AddPhotoClick()
    }

    /**
     * If the storage permission is missing, checkPermission has already asked for it and nothing
     * is shared on this tap; the user taps again after granting.
     */
    fun sharePhoto(){
        if(checkPermission()){
            // store returns null when the write fails, and ?.let then skips sharing.
            store(drawToBitmap(lin_share_detail))?.let { shareImage(it) }
        }else if(!PERMISSION){
            val alt_bld = AlertDialog.Builder(this)
            alt_bld.setMessage("Allow permission to access photos, media, and files on your device")
            alt_bld.setNeutralButton(
                "OK") { dialog, which ->
                val intent = Intent()
                // ACTION_APPLICATION_DETAILS_SETTINGS with a "package" Uri built from packageName
                // opens this app's own settings page, where storage access can be granted by hand.
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                startActivity(intent)
            }
            val alert = alt_bld.create()
        // Show the alert
            alert.show()
        }

    }

    /**
     * Same permission gate as sharePhoto, but on success it opens the gallery-or-camera dialog
     * instead of sharing.
     */
    fun AddPhotoClick() {
        if(checkPermission()){
            imagesPickerShow()
        }else if(!PERMISSION){
            val alt_bld = AlertDialog.Builder(this)
            alt_bld.setMessage("Allow permission to access photos, media, and files on your device")
            alt_bld.setNeutralButton(
                "OK") { dialog, which ->
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                startActivity(intent)
            }
            val alert = alt_bld.create()
            // Show the alert
            alert.show()
        }

    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is granted. Otherwise it fires the system
     * request with code 0, which onRequestPermissionsResult matches, and returns false at once
     * without waiting for the answer.
     */
    fun checkPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                0)
            return false
        }
        return true
    }

    /**
     * Renders the view through its drawing cache. The bitmap is taken while the cache is enabled,
     * because the cache is only built in that state. The view must already be laid out with a
     * non-zero size for a cache to exist.
     */
    private fun drawToBitmap(layout: View): Bitmap {
        layout.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(layout.drawingCache)
        layout.isDrawingCacheEnabled = false
        return bitmap
    }

    /**
     * Handles only request code 0 from checkPermission. After a denial,
     * shouldShowRequestPermissionRationale returning false means the user chose not to be asked
     * again, so PERMISSION becomes false and later taps show the settings dialog.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            0 -> if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //"NEVER ASK AGAIN" is selected.
                    PERMISSION = false
                }
            }
        }
    }

    /**
     * Drives the photo chain: a gallery or camera result is sent to the cropper, and a crop result
     * opens ShareProgressActivity. Results other than RESULT_OK, such as a cancelled picker, do
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, imageReturnedIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent)

        // This runs before onResume. Clearing the flag that onStop set while the picker, camera or
        // cropper was on top keeps onResume from jumping to MainActivity.
        isShareDone= false

        when (requestCode) {
            SELECT_PHOTO -> if (resultCode == RESULT_OK) {
                // The gallery returns the chosen image's content Uri in data.
                val pictureUri = imageReturnedIntent!!.data
                cropImage(pictureUri!!)
            }
            TAKE_PHOTO -> if (resultCode == RESULT_OK) {
                // The camera wrote the photo to the EXTRA_OUTPUT location, so the saved
                // tempFileUri is used instead of the result Intent.
                cropImage(tempFileUri!!)
            }
            // CROP_IMAGE_ACTIVITY_REQUEST_CODE is the request code under which the crop screen,
            // started by CropImage.activity(...).start(this), reports its result.
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> //crop
                if (resultCode == RESULT_OK) {
                    val result = CropImage.getActivityResult(imageReturnedIntent!!)
                    // CLEAR_TOP only has an effect when a ShareProgressActivity is already in the
                    // task; otherwise a new one is started on top of this screen.
                    val gotoCompareImageScreen = Intent(this, ShareProgressActivity::class.java)
                    gotoCompareImageScreen.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    gotoCompareImageScreen.putExtra("imageUri", result.uri.toString())
                    gotoCompareImageScreen.putExtra("dayno", intent.getIntExtra("dayno",1))
                    gotoCompareImageScreen.putExtra("workoutname",intent.getStringExtra("WorkoutName"))
                    gotoCompareImageScreen.putExtra("Workoutlevel", intent.getStringExtra("Workoutlevel"))
                    gotoCompareImageScreen.putExtra("timetaken", intent.getStringExtra("timetaken"))
                    // Sends the calories text exactly as insertWorkoutandCalories displayed it.
                    gotoCompareImageScreen.putExtra("totalCaloriesDay", tx_kcl.text.toString())
                    startActivity(gotoCompareImageScreen)
                }
        }
    }


    /**
     * The cropped result comes back to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private fun cropImage(sourceUri: Uri) {
        CropImage.activity(sourceUri).start(this);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to the app_name folder on external storage, named
     * compare_ plus a timestamp down to the second. It returns the file, or null on failure. Two
     * saves within the same second share a name, and the later one overwrites the first. If mkdirs
     * fails, the FileOutputStream constructor throws and the catch returns null.
     */
    private fun store(bm: Bitmap): File? {
        val dirPath =
            Environment.getExternalStorageDirectory().absolutePath + "/" +resources.getString(R.string.app_name)
        val dir = File(dirPath)
        if (!dir.exists()) dir.mkdirs()
        val fileName = "compare_" + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + ".jpg"
        val file = File(dirPath, fileName)
        try {
            // use closes the stream on both success and exception, so a failed compress does not
            // leave the file open.
            FileOutputStream(file).use { fOut ->
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
                fOut.flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed write shares nothing.
            return null
        }
        return file
    }

    /**
     * Shows the two-choice dialog inflated from pickup_image_dialog. The window background is made
     * transparent so that only the inflated layout's own drawing shows. Each choice starts its
     * activity and then dismisses the dialog.
     */
    private fun imagesPickerShow() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        val layoutInflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val mView =
            layoutInflater.inflate(R.layout.pickup_image_dialog, null)
        val gallery =
            mView.findViewById<View>(R.id.tv_addgallery)
        val capture =
            mView.findViewById<View>(R.id.tv_addcamera)
        builder.setView(mView)
        val mAlertDialog = builder.show()
        // window is non-null once show() has returned, which the !! relies on.
        mAlertDialog.window!!
            .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        capture.setOnClickListener {
            gettingPicFromCamara()
            mAlertDialog.dismiss()
        }
        gallery
            .setOnClickListener {
                gettingPicFromGallery()
                mAlertDialog.dismiss()
            }
    }

    private fun gettingPicFromCamara() {
        val takePictureIntent =
            Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePictureIntent.putExtra(
            "android.intent.extra.screenOrientation",
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        )

        val photo = createImageFile()
        photo.getParentFile().mkdirs()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tempFileUri = FileProvider.getUriForFile(this,
                "com.fenraria.thirtydayabchallengefree.fileprovider",
                photo)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri)
        } else {
            tempFileUri = Uri.fromFile(photo)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri)
        }
        startActivityForResult(takePictureIntent, TAKE_PHOTO)
    }

    /**
     * Only builds the File path, in the same folder and naming scheme as store; the file itself is
     * written by the camera when it saves. Locale.US keeps the timestamp in ASCII digits.
     */
    private fun createImageFile(): File { // Create an image file name
        val timeStamp: String =
            SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val imageFileName = "compare_" + timeStamp + ".jpg"
        val dirPath =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(
                R.string.app_name)
        val dir = File(dirPath)
        if (!dir.exists()) dir.mkdirs()
        return File(dirPath, imageFileName)
    }

    /**
     * Opens a single-image picker that reports under SELECT_PHOTO. The EXTRA_ALLOW_MULTIPLE value
     * is read back from the intent just created, which holds no such extra, so it is always false.
     * onActivityResult handles only the one Uri in data.
     */
    private fun gettingPicFromGallery() {
        var galleryIntent: Intent
        // ACTION_OPEN_DOCUMENT needs API 19 (KITKAT); older versions fall back to
        // ACTION_GET_CONTENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            galleryIntent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, galleryIntent
                    .getBooleanExtra(
                        HiddenActivity.ALLOW_MULTIPLE_IMAGES, false
                    )
            )
            galleryIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        } else {
            galleryIntent = Intent(Intent.ACTION_GET_CONTENT)
        }
        galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        // The read grant lets this app open the returned Uri, which the cropper then reads.
        galleryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        galleryIntent
            .setType("image/*")
        startActivityForResult(galleryIntent, SELECT_PHOTO)
    }

    /**
     * Shares the saved JPEG through the system chooser. The FileProvider authority is packageName
     * plus ".fileprovider" and must match the provider declared in the manifest. The Uri travels
     * in EXTRA_STREAM with a read grant so the receiving app can open it. If no activity can take
     * the Intent, a toast is shown instead.
     */
    fun shareImage(file: File) {
        val shareIntent = Intent()
        val photoURI: Uri = FileProvider.getUriForFile(this,
            packageName + ".fileprovider", file)
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "image/*"

        try {
            shareIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                shareIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                shareIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
            }
            shareIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI)
            startActivity(
                Intent.createChooser(
                    shareIntent,
                    "Share Screenshot"))

        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "No App Available", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Stores the day as complete for WorkoutName through DatabaseHelper.setCompleteWorkout. Only
     * SaveClick and ShareProgressClick call it, so CloseClick and the share-snapshot path leave
     * the day unmarked.
     */
    fun updateCompleteDay(){
        val dayNo = intent.getIntExtra("dayno",1)
        val workoutLevel = intent.getStringExtra("WorkoutName")
        db.setCompleteWorkout(dayNo,workoutLevel)
    }

    /**
     * Opens WorkoutDayActivity with CLEAR_TOP, which finishes the activities above an existing
     * instance. Only the "workoutname" and "Workoutlevel" extras are passed, not the day.
     */
    fun gotoWorkoutDay(){
        val workoutintent  = Intent(this, WorkoutDayActivity::class.java)
        workoutintent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        workoutintent.putExtra("workoutname",intent.getStringExtra("WorkoutName"))
        workoutintent.putExtra("Workoutlevel",intent.getStringExtra("Workoutlevel"))
        startActivity(workoutintent)
    }
    /**
     * Logs workout_complete with a timestamp, the day, the time taken, and WorkoutName under both
     * category and difficulty. init calls it only when the screen was not recreated, and it needs
     * mFirebaseAnalytics from onCreate.
     */
    fun shareLogDatatoFirebase() {
        val currentDateandTime = SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.getDefault()).format(Date())
        val params = Bundle()
        params.putString("workout_date_time", currentDateandTime)
        params.putString("workout_category", intent.getStringExtra("WorkoutName"))
        params.putString("workout_difficulty", intent.getStringExtra("WorkoutName"))
        params.putInt("workout_day", intent.getIntExtra("dayno", 1))
        params.putString("workout_duration", intent.getStringExtra("timetaken"))
        mFirebaseAnalytics!!.logEvent("workout_complete", params)
    }

    fun share30DayCompletiontoFirebase() {
        val currentDateandTime = SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.getDefault()).format(Date())
        val params = Bundle()
        params.putString("workout_date_time", currentDateandTime)
        params.putString("workout_category", intent.getStringExtra("WorkoutName"))
        params.putString("workout_difficulty", intent.getStringExtra("WorkoutName"))
        params.putInt("workout_day", intent.getIntExtra("dayno", 1))
    }

    fun sharePictoFirebase() {
        val params = Bundle()
    }

    /**
     * Passing 0, 0 turns off the transition animation when this screen is covered or left.
     */
    override fun onPause() {
        super.onPause()
        overridePendingTransition(0, 0)
    }

    /**
     * Any stop marks the screen as left; onActivityResult undoes this for the photo flows.
     */
    override fun onStop() {
        isShareDone= true
        super.onStop()
    }

    /**
     * Coming back after the screen was stopped, for example from the share sheet or
     * ShareProgressActivity, goes to MainActivity with the same extras as CloseClick. The flag is
     * reset first, so the jump happens only once per stop. On the first resume after onCreate the
     * flag is still false.
     */
    override fun onResume() {
        if(isShareDone){
            isShareDone =false
            val gotToMain  = Intent(this,MainActivity::class.java)
            gotToMain.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            gotToMain.putExtra("workoutname",intent.getStringExtra("WorkoutName"))
            gotToMain.putExtra("Workoutlevel",intent.getStringExtra("Workoutlevel"))
            gotToMain.putExtra("day",intent.getIntExtra("dayno",1))
            startActivity(gotToMain)
        }
        super.onResume()
    }

    /**
     * Computes the calories for this workout and day, then adds them, with count_exe, to the day's
     * stored totals. For each DatabaseHelper row it takes one burn column chosen by BMI level:
     * Under_weight uses Level1, Normal_weight Level2, Over_weight Level3, Obesity_1 Level4,
     * Obesity_2 Level5, and any other value Level6. Example: Normal_weight with two rows of 10 and
     * 15 in burnCalories_Level2 shows 25.
     */
    fun insertWorkoutandCalories(){

        val day = intent.getIntExtra("dayno", 1)
        val level = intent.getStringExtra("WorkoutName")

        var totalCaloriesDay = 0
        var dayCalories = 0
        val totalCals: ArrayList<TotalCaloriesDay>? =
            db.getTotalCaloriesForPerticularDay(day, level)
        // With no rows, tx_kcl keeps its layout text and dayCalories stays 0 for the totals below.
        if (totalCals != null && totalCals.size > 0) {
            val itemCount = totalCals.size
            for (i in 0 until itemCount) {
                // With no BMI level stored, totalCaloriesDay is never assigned, so each row adds
                // its initial 0 and the sum is 0.
                if (pref.getBMILevel() !=null){
                    if (pref.getBMILevel().equals("Under_weight")
                    ) {
                        totalCaloriesDay = totalCals[i].burnCalories_Level1
                    } else if (pref.getBMILevel().equals("Normal_weight" ) ) {
                        totalCaloriesDay = totalCals[i].burnCalories_Level2

                    } else if (pref.getBMILevel().equals("Over_weight")
                    ) {
                        totalCaloriesDay = totalCals[i].burnCalories_Level3

                    } else if (pref.getBMILevel().equals("Obesity_1") ) {
                        totalCaloriesDay = totalCals[i].burnCalories_Level4

                    } else if (pref.getBMILevel().equals("Obesity_2")
                    ) {
                        totalCaloriesDay = totalCals[i].burnCalories_Level5

                    } else {
                        totalCaloriesDay = totalCals[i].burnCalories_Level6
                    }

                }
                dayCalories = dayCalories+totalCaloriesDay
                Log.e("totalCaloriesDay", dayCalories.toString())
            }
            tx_kcl.text = dayCalories.toString()
        }
        // A recreated screen shows the calories again but does not add them a second time.
        if (recreated) return
        // Only the day number is passed, not the level, so the level plays no part in choosing the
        // stored record.
        val workoutDetail: WorkoutDetails? = db.checkCaloryInserted(intent.getIntExtra("dayno",1).toString())
        Log.e("ROBINROBIN", intent.getIntExtra("dayno",1).toString())

        // A record whose workoutday is above 0 gets this workout added to it. Example: a stored
        // 120 kcal and 10 exercises, plus 25 kcal and 8 exercises, are written as 145 and 18. The
        // stored strings must be numeric, since parseInt throws otherwise.
        if (workoutDetail != null && Integer.parseInt(workoutDetail.workoutday!!) >0) {

            totalCalory = Integer.parseInt(workoutDetail.workoutCalories!!)+dayCalories
            totalWorkout = Integer.parseInt(workoutDetail.workoutCount!!)+count_exe

            Log.e("totalCalory", ""+totalCalory+"")
            db.insertOrUpdateWorkOut(intent.getIntExtra("dayno",1).toString(), totalCalory.toString(),totalWorkout.toString(), true)
            val workoutCaloriesObj = WorkoutCalories()
            workoutCaloriesObj.setWorkoutPerDay(totalWorkout.toString())
            workoutCaloriesObj.setCaloriesPerDay(totalCalory.toString())
            workoutCaloriesObj.setDay_Complete(intent.getIntExtra("dayno",1).toString())
            // The same totals are mirrored into Progress.Calories in Firestore.
            writeCaloriesProgress(workoutCaloriesObj)
        } else {
            // With no usable record, the day starts with this workout's own calories and exercise
            // count.
            db.insertOrUpdateWorkOut(intent.getIntExtra("dayno",1).toString(), dayCalories.toString(),count_exe.toString(), false)
            val workoutCaloriesObj = WorkoutCalories()
            workoutCaloriesObj.setWorkoutPerDay(count_exe.toString())
            workoutCaloriesObj.setCaloriesPerDay(dayCalories.toString())
            workoutCaloriesObj.setDay_Complete(intent.getIntExtra("dayno",1).toString())
            writeCaloriesProgress(workoutCaloriesObj)
            WriteWorkoutDetailFirebase(workoutCaloriesObj)
        }
    }
    private fun writeCaloriesDataInFireStore(workoutCalories: WorkoutCalories) {

        val auth: FirebaseAuth = FirebaseAuth.getInstance()
        val user = auth.currentUser
        val uid = user!!.uid

        val db: FirebaseFirestore = FirebaseFirestore.getInstance()
        db.collection("UserData").document(uid).get()
            .addOnSuccessListener { documentSnapshot ->
                if (documentSnapshot.exists()) {
                    Log.e("DATA", "" + workoutCalories.caloriesPerDay)
                }
            }
            .addOnFailureListener { e ->
                Log.d("", "Error writing document", e)
            }
    }

    /**
     * Builds a map of the three calorie fields. When someone is signed in, it reads UserData/uid
     * and logs the map if the document exists; the log line is its only output. The try covers
     * only the synchronous part, because the listeners run later, outside it.
     */
    fun WriteWorkoutDetailFirebase(workoutCalories: WorkoutCalories) {
        try {
            val caloriesEntry = HashMap<String, String>()
            caloriesEntry["CaloriesPerDay"] =
                workoutCalories.caloriesPerDay
            caloriesEntry["WorkoutPerDay"] = workoutCalories.workoutPerDay
            caloriesEntry["Day_Complete"] = workoutCalories.day_Complete
            val auth: FirebaseAuth = FirebaseAuth.getInstance()
            if (auth.currentUser !=null){
                val db: FirebaseFirestore = FirebaseFirestore.getInstance()
                val user = auth.currentUser
                val uid = user!!.uid

                db.collection("UserData").document(uid).get().addOnSuccessListener { documentSnapshot ->
                    if (documentSnapshot.exists()) {
                        Log.e("DATA", "" + caloriesEntry)
                    }
                }
                    .addOnFailureListener { e ->
                        Log.d("", "Error writing document", e)
                    }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("error", e.message.toString())
        }
    }

    /**
     * Mirrors one day's totals into the Progress.Calories array of UserData/uid, reading first and
     * then writing, like shareDatatoFirebase. Entries are matched on Day_Complete by exact string.
     * The loop does not stop at a match, so every matching entry is replaced; with no match, the
     * entry is appended. Example: entries for days 1 and 2 plus an update for day 2 replace the
     * second entry, while day 3 makes three entries. Nothing is written when the document does not
     * exist.
     */
    private fun writeCaloriesProgress(workoutCalories: WorkoutCalories) {
        val auth: FirebaseAuth =FirebaseAuth.getInstance()
        val db: FirebaseFirestore = FirebaseFirestore.getInstance()
        val user = auth.currentUser
        val uid = user!!.uid
        val caloriesEntry = HashMap<String, Any>()

        caloriesEntry["CaloriesPerDay"] = workoutCalories.caloriesPerDay
        caloriesEntry["WorkoutPerDay"] = workoutCalories.workoutPerDay
        caloriesEntry["Day_Complete"] =workoutCalories.day_Complete

        db.collection("UserData").document(uid).get().addOnSuccessListener { documentSnapshot ->
            var caloriesEntries: ArrayList<HashMap<String, Any>>
            if (documentSnapshot.exists()) {
                // A missing Progress map and a missing Calories array both lead to a fresh
                // one-entry list.
                if (documentSnapshot.data!!["Progress"] != null) {
                    val map =
                        documentSnapshot.data!!["Progress"] as HashMap<String, Any>
                    Log.e("DATA",""+map)
                    if (map.get("Calories") != null) {
                        caloriesEntries = map.get("Calories") as ArrayList<HashMap<String, Any>>
                        var alreadyAdded = false
                        Log.e("DATA",""+caloriesEntries)
                        for (i in caloriesEntries.indices) {
                            if (caloriesEntries[i].get("Day_Complete").toString().equals(intent.getIntExtra("dayno",1).toString())) {
                                caloriesEntries[i] = caloriesEntry
                                alreadyAdded = true
                                Log.e("", "UPDARE RECEIPES FAV RECORD")
                            }
                        }
                        if (!alreadyAdded) {
                            Log.e("", "NEW RECEIPES FAV INSERTED")
                            caloriesEntries.add(caloriesEntries.size, caloriesEntry)
                        }
                    } else {
                        caloriesEntries = ArrayList()
                        caloriesEntries.add(caloriesEntry)
                    }
                } else {
                    caloriesEntries = ArrayList()
                    caloriesEntries.add(caloriesEntry)
                }

                // Merge keeps the other fields of Progress and of the document, while the Calories
                // array is replaced whole.
                val progress = HashMap<String, Any>()
                progress["Calories"] = caloriesEntries
                val update = HashMap<String, Any>()
                update["Progress"] = progress

                db.collection("UserData")
                    .document(uid)
                    .set(update, SetOptions.merge())
                    .addOnSuccessListener { documentSnapshot ->
                    }
                    .addOnFailureListener { e -> Log.d("", "Error writing document", e)
                    }
                Log.e("DietDetailActivity", "RECEIPE FAV SUCCESS")
            }
        }.addOnFailureListener { e ->
            Log.d("",
                "Error writing document",
                e)
        }
    }

    private fun writeWeightDataInFireStore(workoutDetailsCalories: WorkoutCalories) {
        val auth: FirebaseAuth = FirebaseAuth.getInstance()
        val user = auth.currentUser
        val uid = user!!.uid

        val db: FirebaseFirestore = FirebaseFirestore.getInstance()
        db.collection("UserData").document(uid).get()
            .addOnSuccessListener { documentSnapshot ->
                if (documentSnapshot.exists()) {
                    Log.e("DATA", "" + workoutDetailsCalories.workoutPerDay)
                }
            }
            .addOnFailureListener { e ->
                Log.d("", "Error writing document", e)
            }
    }


    fun SwipeBackGestureNavigation(){

    // you can change values of config whenever you like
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
    /**
     * Leaving the body empty and not calling super is what stops the system back action from
     * finishing this screen. The user leaves through CloseClick, SaveClick or the photo and share
     * flows.
     */
    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
