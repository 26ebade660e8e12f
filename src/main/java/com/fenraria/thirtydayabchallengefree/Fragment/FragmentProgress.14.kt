/*
 * Uploads before/after progress photos to Firebase Storage, logs analytics events and shows result
 * dialogs; it also supplies chart axis/value formatters and comparators for weights, workouts and
 * dated entries. The upload chain starts at uploadBeforeImage, which reads uriImageBefore, uploads
 * the bytes, stores the download URL, and then either chains to uploadAfterImage when
 * uriImageAfter is set or finishes itself. Each successful path ends in a share*PicFirebase call,
 * which sets TAKEPHOTO, followed by sucessImageUpload. mFirebaseAnalytics and progressDialogHelper
 * must be assigned before an upload completes, because the callbacks dereference them.
 */
package com.fenraria.thirtydayabchallengefree.Fragment

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import com.aigestudio.wheelpicker.WheelPicker
import com.fenraria.thirtydayabchallengefree.model.Weight
import com.fenraria.thirtydayabchallengefree.model.WorkoutDetails
import com.fenraria.thirtydayabchallengefree.utility.ProgressDialogHelper
import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import java.io.ByteArrayOutputStream
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Comparator
import java.util.Date
import java.util.Locale

class FragmentProgress : Fragment(),
    SeekBar.OnSeekBarChangeListener, OnChartValueSelectedListener, View.OnClickListener,
    WheelPicker.OnItemSelectedListener {

    /**
     * Set to true by shareBeforePicFirebase and shareAfterPicFirebase, so it becomes true only
     * after a successful upload.
     */
    private var TAKEPHOTO = false
    private val LOADER_ID: Int
    private var uriImageAfter: Uri? = null
    private var uriImageBefore: Uri? = null
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    private var chart: LineChart? = null
    /**
     * uploadAfterImage uses this field directly, so it must be assigned first; reading a lateinit
     * before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var progressDialogHelper: ProgressDialogHelper

    /**
     * These three empty overrides exist only to satisfy SeekBar.OnSeekBarChangeListener; seek bar
     * events have no effect here.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }

    inner class DayAxisValueFormatter(private val chart: BarLineChartBase<*>) : ValueFormatter() {

        override fun getFormattedValue(value: Float): String {

            // Truncates toward zero and pads single-digit results with a leading zero: 7.6f gives
            // "07", 12f gives "12", and 0f stays "0" because of the explicit check.
            var result = "" + value.toInt()
            if (result.length == 1 && result != "0") {
                result = "0$result"
            }
            return result
        }
    }

    /**
     * Shows the shared dialog only if it is not already up, because the before-image flow may
     * already have a dialog open when it chains here.
     */
    private fun uploadAfterImage() {
        if (!progressDialogHelper.isShowing) {
            progressDialogHelper.show()
        }
        // The object name is built as uid + "&" + this timestamp + ".png", so uploads by the same
        // user get distinct names as long as they are at least a second apart.
        val localDate = SimpleDateFormat("dd-MMMM-yyyy-hh:mm:ss", Locale.US).format(Date())
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val dateNow = SimpleDateFormat("MMM dd,yyyy", Locale.US)
        val storageRef = FirebaseStorage.getInstance().reference
        val spaceRef =
            storageRef.child("progress_Images").child("AfterImages")
                .child(uid + "&" + localDate + ".png")
        // Decodes the full image behind uriImageAfter; the !! requires the fragment to be attached
        // to a context.
        val bitmap = MediaStore.Images.Media.getBitmap(context!!.contentResolver, uriImageAfter)
        val baos = ByteArrayOutputStream()
        // Re-encodes the bitmap as JPEG at quality 100 into memory, and putBytes uploads that byte
        // array.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val data = baos.toByteArray()
        val uploadTask = spaceRef.putBytes(data)

        // Rethrowing the upload failure makes the chained task fail, so the completion listener
        // below sees the error; on success the chain requests the object's download URL.
        val urlTask = uploadTask.continueWithTask { task ->
            if (!task.isSuccessful) {
                throw task.exception!!
            }
            spaceRef.downloadUrl
        }.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                if (progressDialogHelper.isShowing) {
                    progressDialogHelper.dismiss()
                }
                val downloadUri: Uri? = task.result
                urlImageAfter = downloadUri.toString() //<----Here is your publicly available URL

                Log.v("url", downloadUri.toString())

                // Logs the analytics event before the success message is shown.
                shareAfterPicFirebase()
                sucessImageUpload()
            } else {
                if (progressDialogHelper.isShowing) {
                    progressDialogHelper.dismiss()
                }
                Log.e("Exception", task.exception.toString())

                if (progressDialogHelper.isShowing) {
                    progressDialogHelper.dismiss()
                }
                errorInImageSave()
            }
        }
    }


    private fun uploadBeforeImage() {
        // This local dialog is separate from the progressDialogHelper field, so only this method's
        // success or error branch dismisses it.
        val progressDialogHelper = ProgressDialogHelper(activity!!)
        progressDialogHelper.show()

        val localDate = SimpleDateFormat("dd-MMMM-yyyy-hh:mm:ss", Locale.US).format(Date())
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val dateNow = SimpleDateFormat("MMM dd,yyyy", Locale.US)
        val storageRef = FirebaseStorage.getInstance().reference
        val spaceRef =
            storageRef.child("progress_Images").child("BeforeImages")
                .child(uid + "&" + localDate + ".png")
        val bitmap = MediaStore.Images.Media.getBitmap(activity!!.contentResolver, uriImageBefore)
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val data = baos.toByteArray()
        val uploadTask = spaceRef.putBytes(data)

        val urlTask = uploadTask.continueWithTask { task ->
            if (!task.isSuccessful) {
                throw task.exception!!
            }
            spaceRef.downloadUrl
        }.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                if (progressDialogHelper.isShowing) {
                    progressDialogHelper.dismiss()
                }
                val downloadUri: Uri? = task.result
                urlImageBefore = downloadUri.toString() //<----Here is your publicly available URL

                Log.v("url", downloadUri.toString())

                // When both photos were picked, the after upload runs next and ends with
                // take_after_photo and the success message, so take_before_photo is logged only
                // when the before photo is uploaded alone.
                if (uriImageAfter != null) {
                    uploadAfterImage()
                } else {
                    shareBeforePicFirebase()
                    sucessImageUpload()
                }
            } else {
                Log.e("Exception", task.exception.toString())

                if (progressDialogHelper.isShowing) {
                    progressDialogHelper.dismiss()
                }

                errorInImageSave()
            }
        }
    }

    /**
     * These events send empty bundles; mFirebaseAnalytics must be non-null, or !! throws.
     */
    fun shareBeforePicFirebase() {
        val bundle = Bundle()
        mFirebaseAnalytics!!.logEvent("take_before_photo", bundle)
        TAKEPHOTO = true
    }

    fun shareAfterPicFirebase() {
        val bundle = Bundle()
        mFirebaseAnalytics!!.logEvent("take_after_photo", bundle)
        TAKEPHOTO = true
    }

    fun sharePicSocialFirebase() {
        val bundle = Bundle()
        mFirebaseAnalytics!!.logEvent("share_photo_progress", bundle)
    }

    private fun errorInImageSave() {
        // Not cancelable, so the user must press Ok, whose null listener simply closes the dialog.
        AlertDialog.Builder(context)
            .setTitle("Error!")
            .setCancelable(false)
            .setMessage("Error in saving image.")
            .setPositiveButton("Ok", null)
            .show()
    }

    open inner class DayAxisValueFormatter1 : ValueFormatter() {

        override fun getFormattedValue(value: Float): String {
            // DateFormat.format accepts a Number and reads it as epoch milliseconds, so the axis
            // value is shown as day/month.
            val result =
                SimpleDateFormat("dd/MM", Locale.US).format(value)
            return result
        }
    }

    inner class MyValueFormatter(private val suffix: String) : ValueFormatter() {

        private val mFormat: DecimalFormat

        init {
            mFormat = DecimalFormat("##0.0") // use one decimal
        }

        override fun getAxisLabel(value: Float, axis: AxisBase?): String {

            // Values of 1 or more are truncated to integers (72.8f gives "72"), zero gives "0",
            // and anything else keeps one decimal (0.5f gives "0.5").
            val xInt = value
            if (xInt >= 1) {
                return "" + xInt.toInt()
            } else {
                return if (xInt == 0f) {
                    "0"
                } else String.format("%.1f", value)
            }
        }

        override fun getFormattedValue(value: Float): String {

            Log.v("format", "" + value)

            // For 3f this returns "Value of a: 3.0"; String.format uses the default locale, so the
            // decimal separator can vary.
            return String.format("Value of a: %.1f", value)
        }
    }

    fun alert(message: String) {
        // The !! requires the fragment to be attached; the neutral OK button only dismisses the
        // dialog.
        val dialog = AlertDialog.Builder(activity!!)
        dialog.setTitle("Saved!")
        dialog.setMessage(message)

        dialog.setNeutralButton("OK", DialogInterface.OnClickListener { dialogInterface, _ ->
            dialogInterface.dismiss()
        })

        Log.d("Alert", "Showing alert dialog: $message")
        dialog.create().show()
    }


    inner class CompareWeight : Comparator<Weight> {

        override fun compare(lhs: Weight, rhs: Weight): Int {

            // Returns -1 when lhs is lighter and 0 when the weights are equal; both weights must
            // be non-null because of !!.
            return if (lhs.weight!! < rhs.weight!!) -1 else if (lhs.weight == rhs.weight) 0 else LOADER_ID
        }
    }

    inner class CompareWorkout : Comparator<WorkoutDetails> {

        override fun compare(lhs: WorkoutDetails, rhs: WorkoutDetails): Int {

            // Compares workoutCalories with compareTo and returns -1 or 0 for less or equal; both
            // values must be non-null.
            return if (lhs.workoutCalories!!.compareTo(rhs.workoutCalories!!) < 0) -1 else if (lhs.workoutCalories == rhs.workoutCalories) 0 else LOADER_ID
        }
    }

    inner class StringDateComparator : Comparator<Weight> {

        /**
         * The dates must match the "MMM dd, yyyy" pattern with US month names.
         */
        var dateFormat = SimpleDateFormat("MMM dd, yyyy", Locale.US)

        override fun compare(lhs: Weight, rhs: Weight): Int {
            try {
                // Compares the parsed Date values, so entries sort chronologically rather than by
                // their text.
                return dateFormat.parse(lhs.date).compareTo(dateFormat.parse(rhs.date))
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // If either date cannot be parsed, the stack trace is printed and the pair is treated
            // as equal.
            return 0
        }
    }
}
