/*
 * Handles the progress screen's clicks, its photo save and share alerts, and a bottom-sheet weight
 * picker. onClick sends each view id to its own flow. The photo flows check the two choose flags
 * first, and show errorPhoto or successPhoto as needed. showSelectWeightDialog fills the wheels
 * from the stored weight type and resets strweight. At OK it fills in any missing part of
 * strweight, writes the text into txt_selected_weight, and builds a Weight from cal, df1, pref and
 * strMonth before calling updateList.
 */
package com.fenraria.thirtydayabchallengefree.Fragment

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.media.MediaScannerConnection
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.aigestudio.wheelpicker.WheelPicker
import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.model.Weight
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

// This file shows part 7 of 14 of the FragmentProgress class. This part handles
// the click actions, the photo save and share dialogs, and the weight picker dialog.
// Members used here and declared in other parts:
//   txt_today_weight: TextView
//   strMonth: String
//   strtype: String
//   fun showWeightDialog()
//   fun getKgData(count: Int): ArrayList<String>
//   fun getLbsData(count: Int): ArrayList<String>
//   fun getWeightType(): ArrayList<String>
//   fun getGramData(): ArrayList<String>
//   fun updateList()
//   fun AddPhotoClick()
//   fun sharePhoto()
//   fun store(bm: Bitmap): File
//   fun drawToBitmap(layout: View): Bitmap
//   fun openDialog(date: String)
//   fun uploadAfterImage()
//   fun uploadBeforeImage()
class FragmentProgress : Fragment(), SeekBar.OnSeekBarChangeListener,
    OnChartValueSelectedListener, View.OnClickListener, WheelPicker.OnItemSelectedListener {

    /**
     * Formatted by df1 into the Weight's date when OK is pressed, so it must be non-null by then
     * or cal!! throws.
     */
    private var cal: Calendar? = null
    lateinit var df1: SimpleDateFormat
    lateinit var pref: Prefs
    /**
     * Weight text picked on the wheels; an empty string means nothing was picked, and the OK
     * handler then uses the unit's default.
     */
    var strweight = ""
    /**
     * Set to 1 for the before slot and 2 for the after slot just before AddPhotoClick, so later
     * code can tell which image the user is choosing.
     */
    private var tag = 0
    var uriImageBefore: Uri? = null
    var uriImageAfter: Uri? = null
    /**
     * Both flags must be true before the save and share actions go ahead; otherwise errorPhoto is
     * shown.
     */
    private var isPhotoAChoose = false
    private var isPhotoBChoose = false
    private var strtemp = ""
    lateinit var txt_selected_date: TextView
    lateinit var txt_selected_weight: TextView

    /**
     * view!! throws on a null view; ids not listed below are ignored.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.lin_beforeImage -> {
                tag = 1
                AddPhotoClick()
            }

            R.id.lin_afterImage -> {
                tag = 2
                AddPhotoClick()
            }

            R.id.txt_save_to_photo -> {

                // The snapshot is taken only when both photos are chosen. The lin_photo_Share
                // layout is drawn to a bitmap, stored as a file, and that file's path is passed to
                // the media scanner with an empty completion callback.
                if (isPhotoAChoose && isPhotoBChoose) {
                    MediaScannerConnection.scanFile(
                        context,
                        arrayOf(
                            store(
                                drawToBitmap(requireView().findViewById<LinearLayout>(R.id.lin_photo_Share)!!)
                            ).absolutePath
                        ), null, { _, _ -> }
                    )
                    successPhoto()
                } else {
                    errorPhoto()
                }

                // This runs whether or not the save went ahead. At most one upload runs, and the
                // before image wins when both URIs are set.
                if (uriImageBefore != null) {
                    uploadBeforeImage()
                } else if (uriImageAfter != null) {
                    uploadAfterImage()
                }

            }

            R.id.txt_share -> {
                if (isPhotoAChoose && isPhotoBChoose) {
                    sharePhoto()
                } else {
                    errorPhoto()
                }
            }

            // The date shown in txt_selected_date is trimmed before it is handed to openDialog, so
            // stray spaces around it are dropped.
            R.id.txt_today_weight -> {
                showWeightDialog()

                val date: String = txt_selected_date.getText().toString()

                openDialog(date.trim())

            }

            R.id.txt_addWeight -> {
                showWeightDialog()
                val date: String = txt_selected_date.getText().toString()

                openDialog(date.trim())

            }
        }
    }

    /**
     * activity!! requires the fragment to be attached when this is called; the dialog has a single
     * OK button that only dismisses it.
     */
    fun errorPhoto() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity!!)

        builder.setMessage(resources.getString(R.string.photo_not_selected))

        builder.setPositiveButton(
            resources.getString(R.string.ok)
        ) { dialog, _ -> dialog.dismiss() }

        val dialog = builder.create()

        dialog.show()

    }

    fun successPhoto() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity!!)

        builder.setMessage(resources.getString(R.string.photo_success))

        builder.setPositiveButton(
            resources.getString(R.string.ok)
        ) { dialog, _ -> dialog.dismiss() }

        val dialog = builder.create()

        dialog.show()
    }

    /**
     * Clearing strweight and strtemp first means an untouched picker falls back to the default
     * weight instead of reusing the last pick.
     */
    fun showSelectWeightDialog() {
        strweight = ""
        strtemp = ""
        val weight_picker_dialog = BottomSheetDialog(activity!!)
        weight_picker_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so only the cancel and OK views close the sheet.
        weight_picker_dialog.setCancelable(false)
        val inflater: LayoutInflater = activity!!.layoutInflater
        @SuppressLint("InflateParams") val bottomSheetView: View = inflater.inflate(R.layout.row_dialog_fragment_transformation, null)
        weight_picker_dialog.window!!.setLayout(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        weight_picker_dialog.window!!
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        weight_picker_dialog.setContentView(bottomSheetView)
        val wheel_kg = weight_picker_dialog.findViewById<WheelPicker>(R.id.dialog_wheel_kg)
        val wheel_gram =
            weight_picker_dialog.findViewById<WheelPicker>(R.id.dialog_wheel_gram)
        val wheel_type = weight_picker_dialog.findViewById<ListView>(R.id.dialog_wheel_type)
        val cancel = weight_picker_dialog.findViewById<TextView>(R.id.dialog_tv_cancel)
        val ok = weight_picker_dialog.findViewById<TextView>(R.id.dialog_tv_ok)
        val weightType = getWeightType()
        if (weightType != null) {
            val weightAdapter: ArrayAdapter<String> =
                ArrayAdapter<String>(
                    activity!!, android.R.layout.simple_list_item_1, weightType
                )
            wheel_type!!.setAdapter(weightAdapter)
        }
        // A tap on a unit writes both strtype and pref.weightType at once. The wheels filled below
        // are not refilled here, but the OK handler reads pref.weightType again when pressed.
        wheel_type!!.setOnItemClickListener { parent, _, position, _ ->
            strtype = parent.getItemAtPosition(position) as String
            pref.weightType = strtype
            Log.e("pref.weightType", pref.weightType)
        }
        wheel_gram!!.data = getGramData()
        // The "matrix" unit gets 301 entries from getKgData, starting at position 50 with gram 0.
        // Any other unit gets 700 entries from getLbsData, starting at position 110 with gram 3.
        if (pref.weightType == "matrix") {
            wheel_kg!!.data = getKgData(301)
            wheel_kg.setSelectedItemPosition(50)
            wheel_gram.setSelectedItemPosition(0)
        } else {
            wheel_kg!!.data = getLbsData(700)
            wheel_kg.setSelectedItemPosition(110)
            wheel_gram.setSelectedItemPosition(3)
        }
        // Wheel selections go to this fragment's onItemSelected, which is where strweight gets
        // built.
        wheel_kg.setOnItemSelectedListener(this)
        wheel_gram.setOnItemSelectedListener(this)
        cancel!!.setOnClickListener { weight_picker_dialog.dismiss() }
        ok!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                weight_picker_dialog.dismiss()
                // A missing whole or decimal part is filled in from the default weight
                if (pref.weightType == "matrix") {
                    // Splitting on "." shows which part is missing. For example, "" gives 70.0,
                    // ".5" splits to ["", "5"] and gives 70.5, and "72." splits to ["72", ""] and
                    // gives 72.0.
                    if (strweight == "") {
                        txt_selected_weight.setText(String.format(Locale.US, "%s", "70.0"))
                    } else if (strweight.split(".").get(0) == "") {
                        txt_selected_weight.setText(String.format(Locale.US, "70%s", strweight))
                    } else if (strweight.split(".").get(1) == "") {
                        txt_selected_weight.setText(String.format(Locale.US, "%s0", strweight))
                    } else {
                        txt_selected_weight.setText(strweight)
                    }
                } else {
                    // Same fill-in rule with the other unit's defaults. For example, "" gives
                    // 154.3, ".7" gives 154.7, and "150." gives 150.3.
                    if (strweight == "") {
                        txt_selected_weight.setText(String.format(Locale.US, "%s", "154.3"))
                    } else if (strweight.split(".").get(0) == "") {
                        txt_selected_weight.setText(String.format(Locale.US, "154%s", strweight))
                    } else if (strweight.split(".").get(1) == "") {
                        txt_selected_weight.setText(String.format(Locale.US, "%s3", strweight))
                    } else {
                        txt_selected_weight.setText(strweight)
                    }
                }
                val objWeight: Weight = Weight()
                // Uses df1 and cal, so both must be set up before OK is pressed; the weight value
                // is parsed back from the text that was just written.
                objWeight.date = df1.format(cal!!.getTime()).toString()
                objWeight.weight = txt_selected_weight.getText().toString().toDouble()
                objWeight.weightType = pref.weightType
                objWeight.month = strMonth
                Log.e("strCurrentMonth", strMonth)
                // The stored weight comes from txt_today_weight, not from the value that was just
                // picked; updateList runs afterwards.
                pref.weight = txt_today_weight.getText().toString()
                updateList()
            }
        })
        weight_picker_dialog.show()
    }

}
