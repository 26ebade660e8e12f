/*
 * Keeps a signed-in user's progress data in the Firestore document UserData/<uid>, under a
 * "Progress" map that holds a "Weight" array and a "Photo" map with "ProgressBefore" and
 * "ProgressAfter" arrays. A weight write first reads the document, removes any stored entry with
 * the same date using arrayRemove, then adds the new entry with arrayUnion. Every write uses merge
 * so that sibling fields survive. A photo read takes the last element of each photo array, loads
 * its image URL with Glide and sets a flag for each side it finds. After an image upload succeeds,
 * dated before and after entries are appended.
 */
package com.fenraria.thirtydayabchallengefree.Fragment

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import com.aigestudio.wheelpicker.WheelPicker
import com.bumptech.glide.Glide
import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.model.Weight
import com.fenraria.thirtydayabchallengefree.model.WeightDb
import com.fenraria.thirtydayabchallengefree.utility.ProgressDialogHelper
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * Receives clicks, wheel selections, chart selections and seek bar changes through the listener
 * interfaces it implements, and sends all progress reads and writes to Firestore.
 */
class FragmentProgress : Fragment(), View.OnClickListener, WheelPicker.OnItemSelectedListener, OnChartValueSelectedListener, SeekBar.OnSeekBarChangeListener  {

    lateinit var db: DatabaseHelper
    /**
     * Must be set before setPhoto runs, because readPhotoDataInFireStore calls show on it first,
     * and reading an unset lateinit property throws.
     */
    lateinit var progressDialogHelper: ProgressDialogHelper
    /**
     * Set to true only when readPhotoDataInFireStore finds a non-empty ProgressBefore array, and
     * isPhotoBChoose likewise for ProgressAfter. Neither flag is reset to false in this class.
     */
    private var isPhotoAChoose: Boolean = false
    private var isPhotoBChoose: Boolean = false


    /**
     * Replaces the weight stored for measurementList.date with the new value. The !! on
     * currentUser throws if nobody is signed in.
     */
    private fun writeWeightDataInFireStore(measurementList: Weight) {
        val auth = FirebaseAuth.getInstance()
        val user = auth.currentUser!!
        val uid = user.uid
        val strUUID = uid
        val strFormatter = SimpleDateFormat("MMM dd,yyyy", Locale.US)

        val db = FirebaseFirestore.getInstance()

        // All work happens inside the success callback and only when the document exists, so a
        // user without a UserData document gets no weight stored.
        db.collection("UserData").document(strUUID).get().addOnSuccessListener { document ->
            if (document.exists()) {
                // When "Progress" is absent the cast yields null, the removal pass is skipped, and
                // the code goes straight to adding the entry.
                val nestedData = document.get("Progress") as Map<*, *>?
                if (nestedData != null) {
                    for ((s, value) in nestedData) {
                        val key = s as String
                        if (key == "Weight") {
                            val progressValue = value as List<*>
                            for (docCheck in progressValue) {
                                val dm = docCheck as Map<*, *>

                                // Remove the stored entry for the same date before adding the new one
                                if (dm["date"].toString() == measurementList.date!!) {
                                    // arrayRemove deletes only an element equal in every field, so
                                    // the entry is rebuilt from the stored date, weight and month.
                                    // Its unit comes from R.string.matrix in lowercase, so a
                                    // stored entry with another unit is not removed.
                                    val weightmodel = WeightDb()
                                    weightmodel.date =  dm["date"].toString()
                                    Log.e("WIRGHTT",pref.weightType)
                                    Log.e("TEMP WEIGHT",""+dm["month"].toString())

                                    weightmodel.weight =  dm["weight"].toString().toDouble()
                                    weightmodel.unit =  activity!!.resources.getString(R.string.matrix).toLowerCase()
                                    weightmodel.month =  dm["month"].toString()



                                    val oldData = hashMapOf("Weight" to FieldValue.arrayRemove(weightmodel))
                                    val nestedData1 = HashMap<String, Any>()
                                    nestedData1["Progress"] = oldData

                                    // Each matching entry triggers its own merged set, leaving the
                                    // rest of the Weight array in place.
                                    db.collection("UserData").document(strUUID).set(nestedData1, SetOptions.merge())
                                }
                                Log.d("TAG", dm["date"].toString())
                            }

                        }

                    }
                }


                // Its month comes from strCurrentMonth rather than from measurementList, so the
                // new entry always carries that month whatever its date.
                val weightModel = WeightDb()
                weightModel.date = measurementList.date!!
                Log.e("WIRGHTT1111",pref.weightType)
                Log.e("TEMP WEIGHT1111",""+measurementList.weight!!)

                weightModel.weight =  measurementList.weight!!
                weightModel.unit =  activity!!.resources.getString(R.string.matrix).toLowerCase()
                weightModel.month =  strCurrentMonth

                // arrayUnion adds the entry only if no equal element is already in the array, so
                // writing the same date, weight, unit and month twice stores it once.
                val weight = hashMapOf("Weight" to FieldValue.arrayUnion(weightModel))
                Log.e("wtData", weight.toString())
                val data = HashMap<String, Any>()
                data["Progress"] = weight

                db.collection("UserData").document(strUUID).set(data, SetOptions.merge())
                Log.d("TAG", data.toString())
            }
        }.addOnFailureListener {
        }
    }

    /**
     * Public entry point that loads the stored before and after photos into the views.
     */
    fun setPhoto(){
        readPhotoDataInFireStore()
    }

    /**
     * Shows the progress dialog, then fills the before and after image views from the stored photo
     * arrays. Both callbacks dismiss the dialog.
     */
    private fun readPhotoDataInFireStore() {
        progressDialogHelper.show()
        val auth = FirebaseAuth.getInstance()
        val user = auth.currentUser!!
        val strUUID: String = user.uid
        val strFormatter = SimpleDateFormat("MMM dd,yyyy", Locale.US)

        val db = FirebaseFirestore.getInstance()

        db.collection("UserData").document(strUUID).get().addOnSuccessListener { document ->
            if (document.exists()) {
                val nestedData = document.get("Progress") as Map<*, *>?
                if (nestedData != null) {
                    for ((s, value) in nestedData) {
                        val key = s as String
                        if (key == "Photo") {
                            // "Photo" must be a map and each photo key a list, or the casts throw.
                            val progressValue = value as Map<*, *>
                            for ((s1, value1) in progressValue) {
                                val photoKey = s1 as String
                                if (photoKey == "ProgressAfter") {
                                    val progressValue11 = value1 as List<*>
                                    if (progressValue11.size != 0) {
                                        // The last element is the newest append. For example, with
                                        // three stored photos the index is 3 - 1 = 2.
                                        val last = progressValue11[progressValue11.size - 1] as Map<*, *>
                                        urlImageAfter = last["Image"].toString()
                                        // If the activity is finishing, the view and Glide updates
                                        // are skipped, but the URL and the flag below are still
                                        // recorded.
                                        if (!(context as Activity).isFinishing) {
                                            Log.e("urlimageafter", urlImageAfter)
                                            lin_after_noimg.visibility = View.GONE
                                            Glide.with(activity!!)
                                                    .load(urlImageAfter)
                                                    .into(img_after)
                                        }
                                        isPhotoBChoose = true
                                    }
                                }
                                if (photoKey == "ProgressBefore") {
                                    val progressValue11 = value1 as List<*>
                                    if (progressValue11.size != 0) {
                                        val last = progressValue11[progressValue11.size - 1] as Map<*, *>
                                        urlImageBefore = last["Image"].toString()
                                        if (!(context as Activity).isFinishing) {
                                            Log.e("urlimagebefore", urlImageBefore)
                                            lin_before_noimg.visibility = View.GONE
                                            Glide.with(activity!!)
                                                    .load(urlImageBefore)
                                                    .into(img_before)
                                        }
                                        isPhotoAChoose = true
                                    }
                                }
                            }

                        }
                    }
                }

            }
            // Runs whether or not the document or its photo data exist, so the dialog never stays
            // open after a successful read.
            if (progressDialogHelper.isShowing) {
                progressDialogHelper.dismiss()
            }
        }.addOnFailureListener { e ->
            Log.v("firestore", "Error adding document", e)
            if (progressDialogHelper.isShowing) {
                progressDialogHelper.dismiss()
            }
        }
    }

    /**
     * Appends the current before and after URLs, each with today's date formatted as "MMM dd,yyyy"
     * in Locale.US. It then dismisses the dialog and shows a confirmation.
     */
    private fun sucessImageUpload() {
        val auth = FirebaseAuth.getInstance()
        val user = auth.currentUser
        val strUUID = user!!.uid
        val df = SimpleDateFormat("MMM dd,yyyy", Locale.US)

        val db = FirebaseFirestore.getInstance()
        db.collection("UserData").document(strUUID).get().addOnSuccessListener { document ->
            if (document.exists()) {
                //for Before
                val nestedData = hashMapOf("ProgressBefore" to FieldValue.arrayUnion(hashMapOf("Date" to df.format(Date()), "Image" to urlImageBefore)))
                val nestedData1 = HashMap<String, Any>()
                nestedData1["Photo"] = nestedData
                val nestedData2 = HashMap<String, Any>()
                nestedData2["Progress"] = nestedData1
                // Before and after go out as separate merged sets, so writing
                // Progress.Photo.ProgressBefore leaves ProgressAfter and Weight untouched, and the
                // second write does the same for its own array.
                db.collection("UserData").document(strUUID).set(nestedData2, SetOptions.merge())
                Log.d("TAG", nestedData2.toString())
                //for After
                val nestedDataAfter = hashMapOf("ProgressAfter" to FieldValue.arrayUnion(hashMapOf("Date" to df.format(Date()), "Image" to urlImageAfter)))
                val nestedData1after = HashMap<String, Any>()
                nestedData1after["Photo"] = nestedDataAfter
                val nestedData2after = HashMap<String, Any>()
                nestedData2after["Progress"] = nestedData1after


                db.collection("UserData").document(strUUID).set(nestedData2after, SetOptions.merge())
                Log.d("TAG", nestedData2after.toString())

                // The dismiss here is not guarded by isShowing, unlike the one in the failure
                // path.
                progressDialogHelper.dismiss()
                alert("Wahoo! Your image has been saved to your photos.")
            }
        }.addOnFailureListener { e ->
            Log.v("firestore", "Error adding document", e)
            if (progressDialogHelper.isShowing) {
                progressDialogHelper.dismiss()
            }
        }
    }

}
