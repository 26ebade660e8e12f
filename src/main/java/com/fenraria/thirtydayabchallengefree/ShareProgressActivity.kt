/*
 * Shows a finished workout day as a card that can be shared: the exercise count comes from the
 * database, while time, calories, day and the starting photo URI come from the launching intent.
 * The photo can be replaced through a camera or gallery pick, and every such result passes through
 * the cropper before setPictureInImageView shows it. Sharing renders the card layout to a bitmap,
 * writes it as a JPEG on external storage and offers it through a chooser. The isShareDone flag
 * ties onStop to onResume so that a rating dialog can appear on return, and onActivityResult
 * clears it so that returning from the picker or cropper does not count. Write permission gates
 * both picking and sharing.
 */
package com.fenraria.thirtydayabchallengefree

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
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
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.utility.HiddenActivity
import com.fenraria.thirtydayabchallengefree.utility.ImageHelper
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.google.firebase.analytics.FirebaseAnalytics
import com.r0adkll.slidr.Slidr
import com.r0adkll.slidr.model.SlidrConfig
import com.r0adkll.slidr.model.SlidrListener
import com.theartofdev.edmodo.cropper.CropImage

import kotlinx.android.synthetic.main.activity_workout_shareprogress.*

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ShareProgressActivity : AppCompatActivity() {

    lateinit var tx_exersize_share: TextView
    lateinit var tx_duration_share: TextView
    lateinit var tx_kcl_share: TextView
    /**
     * The card layout that drawToBitmap captures, so whatever it shows on screen at share time is
     * what ends up in the image.
     */
    lateinit var rel_image: RelativeLayout
    /**
     * Created in onCreate before init, because init queries the exercise count from it.
     */
    lateinit var db: DatabaseHelper
    /**
     * Day number from the "dayno" extra, with a default of 1. Only onResume reads it, to decide
     * whether a rating dialog appears.
     */
    var rateDay = 0
    /**
     * Set true by every onStop. onResume consumes it and clears it, and onActivityResult clears it
     * earlier when a picker, camera or cropper result comes back.
     */
    var isShareDone: Boolean = false
    /**
     * Assigned in onCreate after init. Its first reads happen in onResume and in the rating
     * dialogs, which all run later.
     */
    lateinit var pref: Prefs
    /**
     * Set in init. shareworkoutDetailFirebase dereferences it with !!, which relies on init having
     * run in onCreate.
     */
    var mFirebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Request codes that onActivityResult tests before the cropper's code. A crop result is
     * recognised only if the library's code differs from both of these values.
     */
    val SELECT_PHOTO = 100
    val TAKE_PHOTO = 101
    /**
     * Target of the camera capture. It is assigned just before the camera launches and is read
     * back when the TAKE_PHOTO result arrives.
     */
    var tempFileUri: Uri? = null
    var cameraPictureUrl: Uri? = null
    /**
     * Starts true and turns false only when a denial comes back without a rationale to show. From
     * then on AddPhotoClick offers the app settings page instead of relying on the system prompt.
     */
    var PERMISSION: Boolean = true
    /**
     * Filled from the "workoutname" extra in init, and compared against string resources in
     * setWorkoutLable.
     */
    var workoutName: String = ""


    /**
     * The order matters here: db must exist before init queries it, and onClickListener needs the
     * views from the layout set just before.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workout_shareprogress)
        db = DatabaseHelper(this)
        init()
        pref = Prefs(this)
        onClickListener()
    }

    fun init() {
        // Requires the theme to provide a support action bar, because !! throws if there is none.
        supportActionBar!!.hide()
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        tx_duration_share = findViewById(R.id.tx_duration_share)
        tx_exersize_share = findViewById(R.id.tx_exersize_share)
        tx_kcl_share = findViewById(R.id.tx_kcl_share)
        rel_image = findViewById(R.id.rel_image)

        // Counts the exercises for this workout name and day. The day falls back to 1 when "dayno"
        // is absent.
        val exerciseCount = db.getExersizeCount(
            intent.getStringExtra("workoutname"),
            intent.getIntExtra("dayno", 1)
        )
        // Concatenating with "" turns the Int into text. Passing an Int straight to a TextView
        // would be treated as a string resource id.
        tx_exersize_share.text = "" + exerciseCount
        tx_duration_share.text = intent.getStringExtra("timetaken")

        // The caller must pass "imageUri". setPictureInImageView decodes it right away on the main
        // thread and puts the card into photo mode, so the screen opens with the Share and Change
        // photo labels.
        val photoUri = Uri.parse(intent.getStringExtra("imageUri"))
        setPictureInImageView(photoUri)
        // Uses the same default of 1 as the other "dayno" reads.
        rateDay = intent.getIntExtra("dayno", 1)

        tx_kcl_share.text = intent.getStringExtra("totalCaloriesDay")

        workoutName = intent.getStringExtra("workoutname")
        // Must run after workoutName is assigned, because it only compares that field.
        setWorkoutLable()
        // For example, dayno 7 gives "DAY 7 COMPLETE".
        tv_WorkoutDayComplete_share.text =
            String.format("DAY %d COMPLETE", intent.getIntExtra("dayno", 1))


        // Runs from init, after setContentView, so the slide-back wrapper attaches to an activity
        // that already has its content.
        SwipeBackGestureNavigation()
    }


    /**
     * Maps the workout name to a fixed uppercase title by comparing it with six string resources.
     * A name equal to R.string.intermediatelevel2 yields "INTERMEDIATE LEVEL 2 CHALLENGE", and a
     * name that matches none leaves the layout's own text in place.
     */
    fun setWorkoutLable() {
        // Logs at error level on every call, whatever the value.
        Log.e("workout", workoutName)
        if (workoutName == resources.getString(R.string.beginnerlevel1)) {
            tv_WorkoutChallenge_share.text =
                String.format("%s CHALLENGE", "BEGINNER LEVEL 1")
        } else if (workoutName == resources.getString(R.string.beginnerlevel2)) {
            tv_WorkoutChallenge_share.text =
                String.format("%s CHALLENGE", "BEGINNER LEVEL 2")
        } else if (workoutName == resources.getString(R.string.intermediatelevel1)) {
            tv_WorkoutChallenge_share.text =
                String.format("%s CHALLENGE", "INTERMEDIATE LEVEL 1")
        } else if (workoutName == resources.getString(R.string.intermediatelevel2)) {
            tv_WorkoutChallenge_share.text =
                String.format("%s CHALLENGE", "INTERMEDIATE LEVEL 2")
        } else if (workoutName == resources.getString(R.string.advancelevel1)) {
            tv_WorkoutChallenge_share.text =
                String.format("%s CHALLENGE", "ADVANCE LEVEL 1")
        } else if (workoutName == resources.getString(R.string.advancelevel2)) {
            tv_WorkoutChallenge_share.text =
                String.format("%s CHALLENGE", "ADVANCE LEVEL 2")
        }

    }

    /**
     * Wires only the close and second buttons. The add-photo button is handled by AddPhotoClick,
     * which takes a View like a click handler.
     */
    fun onClickListener() {

        // Returns to MainActivity and passes on the workout name and level plus the day number,
        // then calls finish so this screen leaves the stack.
        imbtnClose_share.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@ShareProgressActivity, MainActivity::class.java)
                // Assigning flags replaces any others. With CLEAR_TOP, an existing MainActivity in
                // the task has the activities above it cleared.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.putExtra(
                    "workoutname",
                    this@ShareProgressActivity.intent.getStringExtra("workoutname")
                )
                intent.putExtra(
                    "Workoutlevel",
                    this@ShareProgressActivity.intent.getStringExtra("Workoutlevel")
                )
                // The day moves from the incoming "dayno" key to the outgoing "day" key, with a
                // default of 1.
                intent.putExtra("day", this@ShareProgressActivity.intent.getIntExtra("dayno", 1))
                startActivity(intent)
                finish()
            }
        })
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The second button's role depends on its current label: after a picture is shown
                // it reads "change photo" and resets the card, and otherwise it acts as cancel.
                if (btnCancel.text == resources.getString(R.string.change_photo)) {
                    this@ShareProgressActivity.changePhoto(btnCancel)
                } else {
                    this@ShareProgressActivity.CancelClick(btnCancel)
                }
            }
        })
    }

    /**
     * Opens the photo picker while the button reads "add a photo", and shares the card otherwise.
     * Acts only when write permission is already held. Otherwise checkPermission just fires the
     * system request, and nothing happens after a grant until the user taps again.
     */
    fun AddPhotoClick(view: View) {
        if (checkPermission()) {
            // The button label, set by setPictureInImageView or changePhoto, picks the mode. When
            // sharing, only a non-null file from store reaches shareImage.
            if (btnAddPhoto.text == resources.getString(R.string.add_a_photo)) imagesPickerShow()
            else store(drawToBitmap(rel_image))?.let { shareImage(it) }
        } else {
            // A permanent denial makes the request from checkPermission come back denied without
            // any prompt, so this dialog becomes the user's path to the settings page.
            if (!PERMISSION) {
                val builder1: AlertDialog.Builder = AlertDialog.Builder(this)
                builder1.setMessage("Allow permission to access photos, media, and files on your device")
                builder1.setNeutralButton(
                    "OK",
                    object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {

                            val intent: Intent = Intent()
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            // Builds a "package:" URI for this app, which the app details settings
                            // screen needs in order to open the right entry, where storage access
                            // can be switched on.
                            val uri: Uri = Uri.fromParts(
                                "package",
                                this@ShareProgressActivity.packageName,
                                null
                            )
                            intent.setData(uri)
                            startActivity(intent)

                        }
                    })
                val alertDialog: AlertDialog = builder1.create()
                alertDialog.show()
            }
        }
    }

    /**
     * Returns the card to add-photo mode, the reverse of setPictureInImageView. The old bitmap
     * stays in ivPic1 but is hidden. The two labels set here are what AddPhotoClick and the second
     * button's listener test, so they must stay in step.
     */
    fun changePhoto(view: View) {
        ivPic.visibility = View.GONE
        linear_ribbon.visibility = View.GONE
        linear_addpic.visibility = View.VISIBLE
        btnAddPhoto.text = resources.getString(R.string.add_a_photo)
        btnCancel.text = resources.getString(R.string.cancel)
    }

    /**
     * Opens WorkoutDayActivity with CLEAR_TOP and the workout name and level. Unlike the close
     * button, it passes no day and does not call finish.
     */
    fun CancelClick(view: View) {
        val i = Intent(this, WorkoutDayActivity::class.java)
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        i.putExtra("workoutname", intent.getStringExtra("workoutname"))
        i.putExtra("Workoutlevel", intent.getStringExtra("Workoutlevel"))
        startActivity(i)
    }


    /**
     * Copies the view's drawing cache into a new bitmap, so the result stays valid after the cache
     * is turned off. The view must already be laid out, because the cache is built from its
     * current size and drawing.
     */
    private fun drawToBitmap(layout: View): Bitmap {
        layout.isDrawingCacheEnabled = true
        // The copy is taken before the cache is disabled, since disabling the cache can release
        // the cached bitmap.
        val bitmap = Bitmap.createBitmap(layout.drawingCache)
        layout.isDrawingCacheEnabled = false
        return bitmap
    }

    /**
     * Saves the bitmap as a quality-100 JPEG named "compare_" plus a yyyyMMdd_HHmmss stamp, in an
     * app-named folder on external storage. Two saves in the same second produce the same name and
     * overwrite each other. A write failure is logged and returns null, so nothing is shared.
     */
    private fun store(bm: Bitmap): File? {
        val dirPath: String
        val fileName: String
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        fileName = "compare_$timeStamp.jpg"
        // The folder sits under the external storage root and is named after app_name. The result
        // of mkdirs is not checked, so a folder that cannot be created shows up as an exception
        // from FileOutputStream, which the catch below handles.
        val sdPath = Environment.getExternalStorageDirectory()
        dirPath = sdPath.absolutePath + "/" + resources.getString(R.string.app_name)
        val dir = File(dirPath)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val file = File(dirPath, fileName)
        try {
            // use closes the stream even if compress throws. flush pushes the buffered JPEG bytes
            // out before the close.
            FileOutputStream(file).use { fOut ->
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
                fOut.flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return file
    }

    /**
     * Logs the share analytics event first, so the event is recorded even if no app then takes the
     * image. getUriForFile throws IllegalArgumentException if the file lies outside the paths
     * configured for the packageName + ".fileprovider" authority.
     */
    fun shareImage(file: File) {
        shareworkoutDetailFirebase()
        val uri: Uri = FileProvider.getUriForFile(
            this,
            packageName + ".fileprovider",
            file
        )
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "image/*"
        try {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
            }
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
            // The read grant lets the receiving app open the content URI without holding any
            // storage permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // EXTRA_STREAM is where ACTION_SEND receivers look for the attached image.
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            // If no activity can take the chooser intent, the ActivityNotFoundException below
            // turns into a short toast.
            startActivity(
                Intent.createChooser(
                    intent,
                    "Share Screenshot"
                )
            )
        } catch (e: ActivityNotFoundException) {

            Toast.makeText(this, "No App Available", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Any stop counts, including opening the share chooser, the camera, the gallery or the
     * cropper, or leaving the app.
     */
    override fun onStop() {
        isShareDone = true
        super.onStop()

    }


    /**
     * Shows a rating prompt on return after a stop, if the preference still allows it. Day 1 and
     * days 3, 6, 9 and 15 get simpleRateDialog, day 12 gets rateDialog with its "don't show again"
     * option, and days such as 2 or 4 get nothing. The checks run before super.onResume.
     */
    override fun onResume() {
        if (isShareDone) {
            // Cleared first, so each stop produces at most one dialog.
            isShareDone = false
            if (pref.isRateDialogShowInShare()) {

                if (rateDay == 1 || rateDay % 3 == 0) {
                    if (rateDay == 12) {
                        rateDialog()
                    } else {
                        simpleRateDialog()
                    }
                }
            }
        }

        super.onResume()
    }

    /**
     * Builds a two-level dialog. "Yes" asks the user to rate and opens the market page. "No"
     * offers a feedback mail with device details, and the "no" buttons at the second level just
     * dismiss. The preference is never changed here, so the dialog can return on later qualifying
     * resumes.
     */
    fun simpleRateDialog() {
        val builder1: AlertDialog.Builder = AlertDialog.Builder(this)
        builder1.setMessage(resources.getString(R.string.enjoy_rate))
        builder1.setPositiveButton(
            resources.getString(R.string.rate_yes),
            object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    val builder1: AlertDialog.Builder = AlertDialog.Builder(this@ShareProgressActivity)
                    builder1.setMessage(resources.getString(R.string.rating_playstore_msg))
                    builder1.setPositiveButton(
                        resources.getString(R.string.okSure),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                // A market: URI with this package id. If nothing handles it,
                                // startActivity throws and the catch shows a toast.
                                val uri: Uri = Uri.parse("market://details?id=" + packageName)
                                val intent: Intent = Intent(Intent.ACTION_VIEW, uri)
                                try {
                                    startActivity(intent)
                                } catch (e: Exception) {
                                    Toast.makeText(
                                        this@ShareProgressActivity,
                                        "Couldn't launch the market",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }

                            }
                        })
                    builder1.setNegativeButton(
                        resources.getString(R.string.no),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                di.dismiss()
                            }
                        })

                    val alertDialog: AlertDialog = builder1.create()
                    alertDialog.show()
                }
            })
        builder1.setNegativeButton(
            resources.getString(R.string.reset_no),
            object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    val builder1: AlertDialog.Builder = AlertDialog.Builder(this@ShareProgressActivity)
                    builder1.setMessage(resources.getString(R.string.rate_mail_msg))
                    builder1.setPositiveButton(
                        resources.getString(R.string.okSure),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                // Opens with blank lines and a rule so the user writes above it,
                                // then appends the SDK_INT and the app's versionName. On an API 29
                                // device, for example, it adds "Device version: 29".
                                var defaultMessage =
                                    "\n\n_________________________________\n Please write feedback above line."
                                defaultMessage += "\n\nDevice: Android"
                                val release = Build.VERSION.SDK_INT
                                defaultMessage += "\nDevice version: $release"
                                var pInfo: PackageInfo? = null
                                try {
                                    pInfo =
                                        packageManager.getPackageInfo(
                                            packageName,
                                            0
                                        )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                defaultMessage += "\nApp Version: " + pInfo!!.versionName
                                val Email = Intent(Intent.ACTION_SEND)
                                Email.putExtra(
                                    Intent.EXTRA_EMAIL,
                                    arrayOf("feedback@apps.example")
                                )
                                Email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                                Email.putExtra(Intent.EXTRA_TEXT, defaultMessage)
                                Email.putExtra(Intent.EXTRA_SUBJECT, "30 Day Squat")
                                Email.type = "plain/text"
                                startActivity(Email)
                            }
                        })

                    builder1.setNegativeButton(
                        resources.getString(R.string.no),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                di.dismiss()
                            }
                        })

                    val alertDialog: AlertDialog = builder1.create()
                    alertDialog.show()
                }
            })
        val alertDialog: AlertDialog = builder1.create()
        alertDialog.show()


    }

    /**
     * Same flow as simpleRateDialog, plus a neutral button that calls
     * pref.setRateDialogShowInShare(false).
     */
    fun rateDialog() {
        val builder1: AlertDialog.Builder = AlertDialog.Builder(this)
        builder1.setMessage(resources.getString(R.string.enjoy_rate))
        builder1.setNeutralButton(resources.getString(R.string.dontShowagain),
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        // Storing false makes onResume's preference check fail, so no later resume
                        // on this screen shows either rating dialog.
                        pref.setRateDialogShowInShare(false)
                    }
                })
        builder1.setPositiveButton(
                resources.getString(R.string.rate_yes),
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        val builder1: AlertDialog.Builder = AlertDialog.Builder(this@ShareProgressActivity)
                        builder1.setMessage(resources.getString(R.string.rating_playstore_msg))
                        builder1.setPositiveButton(
                                resources.getString(R.string.okSure),
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(di: DialogInterface, i: Int) {
                                        val uri: Uri = Uri.parse("market://details?id=" + packageName)
                                        val intent: Intent = Intent(Intent.ACTION_VIEW, uri)
                                        try {
                                            startActivity(intent)
                                        } catch (e: Exception) {
                                            Toast.makeText(
                                                    this@ShareProgressActivity,
                                                    "Couldn't launch the market",
                                                    Toast.LENGTH_SHORT
                                            ).show()
                                        }

                                    }
                                })
                        builder1.setNegativeButton(
                                resources.getString(R.string.no),
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(di: DialogInterface, i: Int) {
                                        di.dismiss()
                                    }
                                })

                        val alertDialog: AlertDialog = builder1.create()
                        alertDialog.show()
                    }
                })
        builder1.setNegativeButton(
                resources.getString(R.string.reset_no),
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        val builder1: AlertDialog.Builder = AlertDialog.Builder(this@ShareProgressActivity)
                        builder1.setMessage(resources.getString(R.string.rate_mail_msg))
                        builder1.setPositiveButton(
                                resources.getString(R.string.okSure),
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(di: DialogInterface, i: Int) {
                                        var defaultMessage =
                                                "\n\n_________________________________\n Please write feedback above line."
                                        defaultMessage += "\n\nDevice: Android"
                                        val release = Build.VERSION.SDK_INT
                                        defaultMessage += "\nDevice version: $release"
                                        var pInfo: PackageInfo? = null
                                        try {
                                            pInfo =
                                                    packageManager.getPackageInfo(
                                                            packageName,
                                                            0
                                                    )
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                        defaultMessage += "\nApp Version: " + pInfo!!.versionName
                                        val Email = Intent(Intent.ACTION_SEND)
                                        Email.putExtra(
                                                Intent.EXTRA_EMAIL,
                                                arrayOf("feedback@apps.example")
                                        )
                                        Email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                                        Email.putExtra(Intent.EXTRA_TEXT, defaultMessage)
                                        Email.putExtra(Intent.EXTRA_SUBJECT, "30 Day Squat")
                                        Email.type = "plain/text"
                                        startActivity(Email)
                                    }
                                })

                        builder1.setNegativeButton(
                                resources.getString(R.string.no),
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(di: DialogInterface, i: Int) {
                                        di.dismiss()
                                    }
                                })
                        val alertDialog: AlertDialog = builder1.create()
                        alertDialog.show()
                    }
                })
        val alertDialog: AlertDialog = builder1.create()
        alertDialog.show()


    }

    /**
     * Inflates a custom layout with camera and gallery entries. show() returns the dialog, and the
     * listeners keep it so they can dismiss it after launching the pick.
     */
    private fun imagesPickerShow() {
        val dialogBuilder = androidx.appcompat.app.AlertDialog.Builder(this)
        val inflater: LayoutInflater =
                getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView: View = inflater.inflate(R.layout.pickup_image_dialog, null)
        dialogBuilder.setView(dialogView)

        val tv_addcamera: View = dialogView.findViewById(R.id.tv_addcamera)
        val tv_gallery: View = dialogView.findViewById(R.id.tv_addgallery)
        val dialog: androidx.appcompat.app.AlertDialog = dialogBuilder.show()
        // window is non-null once the dialog is shown. The transparent background lets the
        // inflated layout's own shape show through.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        tv_addcamera.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Starts the camera first, then dismisses the dialog. The result comes
                        // back under TAKE_PHOTO.
                        gettingPicFromCamara()
                        dialog.dismiss()
                    }
                }
        )

        tv_gallery.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                gettingPicFromGallery()
                dialog.dismiss()
            }
        })
    }


    private fun gettingPicFromCamara() {

        val cameraIntent =
                Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // A plain string extra asking for landscape. The camera app decides whether to honour it.
        cameraIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // createImageFile only builds the path. The camera app creates the file when it writes the
        // picture.
        val file = createImageFile()
        file.parentFile.mkdirs()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tempFileUri = FileProvider.getUriForFile(
                    this,
                    packageName + ".fileprovider",
                    file
            )
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri)
        } else {
            tempFileUri = Uri.fromFile(file)
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri)
        }
        startActivityForResult(cameraIntent, TAKE_PHOTO)

    }

    /**
     * From KitKat on, the pick uses ACTION_OPEN_DOCUMENT with a persistable grant flag, and older
     * versions use ACTION_GET_CONTENT. Both are limited to local images, and the result arrives
     * under SELECT_PHOTO.
     */
    private fun gettingPicFromGallery() {
        val intent: Intent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.putExtra(
                    Intent.EXTRA_ALLOW_MULTIPLE, intent.getBooleanExtra(
                    HiddenActivity.ALLOW_MULTIPLE_IMAGES, false
            )
            )
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        } else {
            intent = Intent(Intent.ACTION_GET_CONTENT)
        }
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.type = "image/*"
        startActivityForResult(
                intent,
                SELECT_PHOTO
        )
    }


    /**
     * Uses the same folder and "compare_" name pattern as store, but with Locale.US so the
     * timestamp digits stay ASCII whatever the device locale. For example, the name has the form
     * compare_yyyyMMdd_HHmmss.jpg.
     */
    private fun createImageFile(): File {
        val dirPath: String
        val fileName: String
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        fileName = "compare_$timeStamp.jpg"
        val sdPath = Environment.getExternalStorageDirectory()
        dirPath = sdPath.absolutePath + "/" + getString(R.string.app_name)
        val dir = File(dirPath)
        if (!dir.exists()) {
            dir.mkdirs()
        }

        val file = File(dirPath, fileName)
        return file
    }

    /**
     * Decodes the whole image synchronously through the content resolver, which throws if the URI
     * cannot be read. It rounds the bitmap with ImageHelper.getRoundedCornerBitmap and the value
     * 30, shows it through Glide, and switches the labels to Share and Change photo, which the
     * button handlers test later.
     */
    fun setPictureInImageView(uri: Uri) {

        var bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, uri)
        bitmap = ImageHelper.getRoundedCornerBitmap(bitmap, 30)

        Glide.with(this)
                .load(bitmap)
                .into(ivPic1)
        ivPic.visibility = View.VISIBLE
        linear_ribbon.visibility = View.VISIBLE
        linear_addpic.visibility = View.GONE
        btnAddPhoto.text = resources.getString(R.string.share)
        btnCancel.text = resources.getString(R.string.change_photo)


    }

    /**
     * Chains the pick to the crop: a gallery or camera result starts the cropper, and the crop
     * result is shown on the card. Results that are not RESULT_OK change nothing apart from the
     * flag reset.
     */
    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Opening the camera, gallery or cropper stopped this activity. This result arrives before
        // onResume, so clearing the flag here keeps the rating dialog from appearing on that
        // return.
        isShareDone = false
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PHOTO) {
                // The gallery returns the chosen URI in data, and !! requires it to be present.
                val selectedImageUri = data!!.data
                cropImage(selectedImageUri!!)
            } else if (requestCode == TAKE_PHOTO) {
                // A capture with EXTRA_OUTPUT may return no data, so the URI saved before launch
                // is what gets cropped.
                cropImage(tempFileUri!!)
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // The cropper's result URI points to the cropped image, which replaces the card
                // photo.
                val result: CropImage.ActivityResult = CropImage.getActivityResult(data!!)
                val resultUri: Uri = result.getUri()
                setPictureInImageView(resultUri)
            }
        }
    }

    /**
     * The crop result comes back to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private fun cropImage(sourceUri: Uri) {
        CropImage.activity(sourceUri).start(this@ShareProgressActivity);
    }

    fun shareworkoutDetailFirebase() {
        val params = Bundle()
        // Logs "share_photo_workout" with an empty bundle. shareImage is its only caller here.
        mFirebaseAnalytics!!.logEvent("share_photo_workout", params);
    }

    /**
     * Returns whether write permission is held. When it is not, the request goes out with code 0
     * and the method returns false at once, while the answer arrives later in
     * onRequestPermissionsResult.
     */
    fun checkPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
            return false
        } else {
            return true
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Handle Permission grant results
        if (requestCode == 0 && grantResults.isNotEmpty()) {

            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // A first plain denial still has a rationale to show, so PERMISSION stays true. A
                // denial with no rationale, for example after "don't ask again", sets it to false.
                // The value lives only in this activity instance.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) PERMISSION =
                        false
            }

        }


    }

    /**
     * Attaches a slide-to-dismiss gesture whose listener's only action is calling onBackPressed
     * when the slide closes. The other callbacks are empty.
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

}
