/*
 * Lets the user edit a daily water goal: the size of one glass, the number of glasses and the
 * display unit, each picked in a bottom-sheet NumberPicker dialog. The glass size is kept in
 * millilitres, both in Prefs and in amountOfGlass. When the unit is fl oz it is multiplied by
 * 0.033814 for display and divided by it again on entry. The unit dialog writes Prefs and
 * Firestore at once, while the glass count and an fl oz size reach Prefs only when the goal row is
 * tapped. That tap also merges today's DatabaseHelper water row into a map sent through
 * UpdateFirebaseField, then closes with RESULT_OK, as the close button, back key and swipe do.
 */
package com.fenraria.thirtydayabchallengefree

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.model.WaterDetail
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.ProgressDialogHelper
import com.fenraria.thirtydayabchallengefree.utility.UpdateFirebaseField
import com.fenraria.thirtydayabchallengefree.utility.updateWaterUnitUserInFirestore
import com.fenraria.thirtydayabchallengefree.utility.updateWaterUserInFirestore
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.r0adkll.slidr.Slidr
import com.r0adkll.slidr.model.SlidrConfig
import com.r0adkll.slidr.model.SlidrListener
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

class WaterSelectionActivity : AppCompatActivity() {
    lateinit var webView: WebView
    lateinit var relAmountGlass: RelativeLayout
    lateinit var relNumberGlass: RelativeLayout
    lateinit var txt_glassAmount: TextView
    lateinit var txt_number_glass: TextView
    lateinit var imbtnClose: ImageButton
    /**
     * Glass size in millilitres as a decimal string. It is copied into Prefs on save only when it
     * is non-empty.
     */
    var amountOfGlass = ""
    /**
     * Glass count as its bare number, cut from picker text such as "8 glass".
     */
    var numberOfGlass =""
    /**
     * Unit chosen in the unit dialog, compared with strWaterUnit before that field is overwritten.
     */
    var strNewWater = ""
    /**
     * Unit in force before the next unit pick; onCreate sets it again from the unit label.
     */
    var strWaterUnit = "Liter"

    lateinit var rel_water_unit: RelativeLayout
    lateinit var lin_waterGoal: TextView
    lateinit var txt_water_Unit: TextView

    /**
     * Activity already has a getTitle(), so this property's getter is renamed to avoid two JVM
     * methods with the same signature.
     */
    @get:JvmName("getTitle_2")
    lateinit var title: String
    lateinit var db: DatabaseHelper
    lateinit var pref: Prefs
    lateinit var rel_Notification_water: RelativeLayout
    lateinit var actionbar_title: TextView
    lateinit var progressDialogHelper: ProgressDialogHelper
    /**
     * init must run before any view is touched, and listeners are attached last, once the labels
     * and fields hold the stored goal.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_waterlevelselected)
        SwipeBackGestureNavigation()
        pref = Prefs(this)
        db = DatabaseHelper(this)
        init()
        Log.e("jinall amountOfGlass" ,pref.amountOfGlass)
        Log.e("jinal amountOfGlass" ,pref.water_Unit)
        // Example: "1000" ml shows as "1000 ml" under Liter, or as 1000 × 0.033814 = "33.8 fl oz"
        // otherwise.
        if (pref.water_Unit.equals("Liter")){


            // A decimal point appears after an fl oz pick; "%.1f" turns 251.375... into "251.4
            // ml".
            if (pref.amountOfGlass.contains(".")) {
                txt_glassAmount.setText(String.format("%.1f",pref.amountOfGlass.toDouble()) + " ml")
            } else {
                txt_glassAmount.setText(pref.amountOfGlass + " ml")
            }
            amountOfGlass = pref.amountOfGlass

        }else{

            var ounce = pref.amountOfGlass.toDouble() * 0.033814


            txt_glassAmount.setText(String.format("%.1f",ounce)  + " fl oz")



            // Stored in ml in both branches; only the label is converted.
            amountOfGlass = pref.amountOfGlass
        }

        numberOfGlass = pref.numberOfGlass
        txt_number_glass.setText(pref.numberOfGlass + " glass")

        txt_water_Unit.setText(pref.water_Unit)

        // Read back from the label, so it matches pref.water_Unit as shown.
        strWaterUnit = txt_water_Unit.text.toString()

        onClicklistener()
    }
    private fun init() {

        imbtnClose = findViewById(R.id.imbtnClose)
        relAmountGlass = findViewById(R.id.relAmountGlass)
        relNumberGlass = findViewById(R.id.relNumberGlass)
        txt_glassAmount = findViewById(R.id.txt_glassAmount)
        txt_number_glass = findViewById(R.id.txt_number_glass)
        lin_waterGoal = findViewById(R.id.lin_waterGoal)
        rel_Notification_water = findViewById(R.id.rel_Notification_water)
        actionbar_title = findViewById(R.id.actionbar_title)
        actionbar_title.setText(resources.getString(R.string.edit_goal))


        rel_water_unit = findViewById(R.id.rel_water_unit)
        txt_water_Unit = findViewById(R.id.txt_water_Unit)


    }

    fun onClicklistener() {
        imbtnClose.setOnClickListener {
            setResult(RESULT_OK)
            finish()
        }

        rel_water_unit.setOnClickListener {
            openWaterUnitDialog()
        }



        relAmountGlass.setOnClickListener {
            // Under Liter the ml list is used; otherwise the two-wheel fl oz picker opens, so the
            // "Amount" list is never built for fl oz.
            if (pref.water_Unit.equals("Liter")){


              openDietFitnessDialog("Amount")
            }else{
                openFlOzWeightDialog()
            }

        }

        relNumberGlass.setOnClickListener {
            openDietFitnessDialog("")
        }

        rel_Notification_water.setOnClickListener {
            startActivity(Intent(this@WaterSelectionActivity, WaterNotificationActivity1::class.java))
        }
        // Saves the goal: Prefs first, then today's Firestore water record, then closes.
        lin_waterGoal.setOnClickListener {

            // The Liter size dialog has already written Prefs; this covers an fl oz pick and the
            // glass count.
            if (amountOfGlass!="") {
                pref.amountOfGlass = amountOfGlass
            }

            if (numberOfGlass!="") {
                pref.numberOfGlass = numberOfGlass
            }
            Log.e("pref!!.numberOfGlass" ,pref.numberOfGlass)

            val format = SimpleDateFormat("dd-MMM-yyyy", Locale.US)
            val c = Calendar.getInstance()

            val month_date = SimpleDateFormat("MMM", Locale.US)

            val month_name = month_date.format(c.time)
            val format1 = SimpleDateFormat("yyyy", Locale.US)

            val yearName = format1.format(c.time)


            val map: MutableMap<String, String> = HashMap<String, String>()
            val format_Date_selected = format.format(c.time)
            val data: WaterDetail? =
                db.checkWaterInserted(format_Date_selected)
            // Today's row is found by its dd-MMM-yyyy string. An existing row with a date keeps
            // its drunk values; a missing row or one with an empty date starts at "0" and "-1".
            if (data != null) {
                if (data.waterDate != "") {



                    map.put("EveryDayWater", data.everyDayWater)
                    map.put("alreadyDrinkGlass", data.alreadyDrinkGlass)


                } else {



                    map.put("EveryDayWater","0")
                    map.put("alreadyDrinkGlass", "-1")



                }

            } else {

                map.put("EveryDayWater", "0")
                map.put("alreadyDrinkGlass", "-1")
            }




            // Read back from Prefs, so these include the values saved just above.
            map.put("DailyWaterGoal", pref.numberOfGlass)
            map.put("WaterQuntity", pref.amountOfGlass)

            map.put("WaterDate", format.format(c.time))
            // Month key is the three-letter US month, a dash and the four-digit year.
            map.put("WaterMonth", month_name + "-" + yearName)

            // The same day string that keys the local row is passed with the map; user fields go
            // to Firestore next, then the screen finishes.
            UpdateFirebaseField(this).WriteWorkoutDetailFirebase(this, map,format.format(c.time))
            updateWaterUserInFirestore(this@WaterSelectionActivity,pref)
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onBackPressed() {
        setResult(RESULT_OK)
        super.onBackPressed()
    }

    /**
     * Type "Amount" builds the ml size list; any other value builds the glass-count list.
     */
    private fun openDietFitnessDialog(type: String) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_program, null, false)
        var array = ArrayList<String>()

        val tv_type = view.findViewById<TextView>(R.id.tv_flavor)
        if (type.equals("Amount")) {
            tv_type.setText("Amount of Glass")

            if (pref.water_Unit.equals("Liter")){
                // 200 to 4000 in steps of 200 gives 20 entries; with any other unit the list would
                // stay empty, which the click handler prevents.
                var i=200
                while (i<4100){

                    array.add(i.toString() + " ml")
                    i+=200
                }

            }
        } else {

            tv_type.setText("Number of Glass")
            // 0 to 23 gives 24 entries.
            var i=0
            while (i<24){
                Log.e("i.toString()" ,i.toString())
                array.add(i.toString() + " glass")
                i+=1
            }
        }
        val arrayString = array.toTypedArray()
        val np_string = view.findViewById<NumberPicker>(R.id.np_string)
        np_string.minValue = 0
        // NumberPicker needs at least maxValue − minValue + 1 displayed values; using the last
        // index matches the array exactly.
        np_string.maxValue = array.size - 1
        np_string.displayedValues = arrayString
        np_string.wrapSelectorWheel = true
        // Always opens on the first entry, not on the current goal.
        np_string.value = 0

        val dialog = BottomSheetDialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The window and the sheet container are made transparent so only the inflated layout's
        // own background shows.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(view)
        dialog.window!!.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent)


        dialog.show()
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        view.findViewById<TextView>(R.id.tv_done).setOnClickListener {

            if (type.equals("Amount")) {
                txt_glassAmount.setText(arrayString[np_string.value])

                // Entries read "<number> <unit>", so word 0 is the number: "600 ml" gives "600".
                var splited: Array<String> = arrayString[np_string.value].trim().split(" ").toTypedArray()

                Log.e("splited[0]", splited[0])
                Log.e("splited[1]", splited[1])
                amountOfGlass = splited[0]
                // Size is written to Prefs at once, unlike the count, which waits for the save
                // tap.
                pref.amountOfGlass = splited[0]
                Log.e("pref!!.amountOfGlass" ,pref.amountOfGlass)

            } else {
                txt_number_glass.setText(arrayString[np_string.value])
                var splited: Array<String> = arrayString[np_string.value].trim().split(" ").toTypedArray()
                numberOfGlass = splited[0]
            }
            dialog.dismiss()
        }

    }

    /**
     * Two-entry unit picker; on Done it stores the unit, relabels the glass size and pushes the
     * unit to Firestore.
     */
    private fun openWaterUnitDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_program, null, false)

        val tv_type = view.findViewById<TextView>(R.id.tv_flavor)
        tv_type.setText("Unit")
        val np_string = view.findViewById<NumberPicker>(R.id.np_string)

        val arrUnit = arrayOf("Liter", "fl oz")


        np_string.minValue = 0
        np_string.maxValue = 1
        np_string.wrapSelectorWheel = true
        np_string.displayedValues = arrUnit
        // Preselects the unit in force, compared without regard to case.
        if (strWaterUnit.equals("Liter", ignoreCase = true)) {

            np_string.value = 0
        } else {


            np_string.value = 1
        }



        val dialog = BottomSheetDialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(view)
        dialog.window!!.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent)

        dialog.show()
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        view.findViewById<TextView>(R.id.tv_done).setOnClickListener {
            txt_water_Unit.setText(arrUnit[np_string.value])

            if (arrUnit[np_string.value].contains("Liter")) {
                strNewWater = "Liter"
                // Prefs takes the unit at once, so it stays even if the screen closes without
                // saving.
                pref.water_Unit = strNewWater
            } else {
                strNewWater = "fl oz"
                pref.water_Unit = strNewWater

            }
            Log.e("strNewWater", strNewWater)
            Log.e("pref.water_Unit",pref.water_Unit)
            Log.e("pref.strWaterUnit",strWaterUnit)

            // strWaterUnit still holds the old unit here. In every branch the size label ends up
            // in the newly picked unit; only a change to Liter reformats a decimal ml value to one
            // place.
            if (!strNewWater.equals(strWaterUnit, ignoreCase = true)) {


                if (strNewWater.equals("Liter")) {

                    if (pref.amountOfGlass.contains(".")) {
                        txt_glassAmount.setText(String.format("%.1f",pref.amountOfGlass.toDouble()) + " ml")
                    } else {
                        txt_glassAmount.setText(pref.amountOfGlass + " ml")
                    }

                } else {

                    // Example: 250 ml × 0.033814 = 8.4535, shown as "8.5 fl oz".
                    val ounce = pref.amountOfGlass.toDouble() * 0.033814

                    txt_glassAmount.setText(String.format("%.1f",ounce)  + " fl oz")

                }


            } else {

                if (strWaterUnit == "Liter") {
                    txt_glassAmount.setText(pref.amountOfGlass + " ml")

                } else {
                    val ounce = pref.amountOfGlass.toDouble() * 0.033814

                    txt_glassAmount.setText(String.format("%.1f",ounce)  + " fl oz")

                }

            }



            // Now the new unit becomes the base for the next comparison.
            strWaterUnit = strNewWater
           updateWaterUnitUserInFirestore(this@WaterSelectionActivity,pref)
           dialog.dismiss()
        }
    }

    /**
     * Fl oz size picker: whole ounces 6–70 on one wheel, tenths 0–9 on the other, starting at 44.0
     * unless a size is shown.
     */
    private fun openFlOzWeightDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_weight, null, false)
        val np_string1 = view.findViewById<NumberPicker>(R.id.np_string1)
        val array1: MutableList<String> = ArrayList()

        np_string1.setWrapSelectorWheel(true)
        val np_string2 = view.findViewById<NumberPicker>(R.id.np_string2)
        np_string2.setMinValue(0)
        np_string2.setMaxValue(9)
        np_string2.setWrapSelectorWheel(true)
        np_string1.setMinValue(6)
        np_string1.setMaxValue(70)

        np_string1.setValue(44)
        np_string2.setValue(0)

        // Preloads the wheels from the stored ml value whenever the size label has text.
        if (!txt_glassAmount.text.toString().equals("")) {
            val amount_number: List<String>
            // amountOfGlass is in ml; the pickers take it in fl oz to one decimal, as shown.
            val ounces = String.format(Locale.US, "%.1f", amountOfGlass.toDouble() * 0.033814)
            // Locale.US keeps "." as the separator, so the split works: 250 ml gives "8.5", then
            // wheels 8 and 5.
            if (ounces.contains(".")) {
                amount_number = ounces.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                np_string1.value = amount_number[0].toInt()

                // Only the first digit after the point is used, matching the 0–9 tenths wheel.
                np_string2.value = amount_number[1].take(1).toInt()
            } else {
                np_string1.value = ounces.toInt()


            }
        }

        val dialog = BottomSheetDialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(view)
        dialog.window!!.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent)

        dialog.show()
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        view.findViewById<TextView>(R.id.tv_done).setOnClickListener {

            var stringFormat: String? = null
            var ounce: String?
            val wholeOz = np_string1.value
            val tenths = np_string2.value

            // amountOfGlass is kept in ml, the pickers show fl oz
            if (tenths == 0) {
                // Example: 8 whole, 0 tenths gives 8 / 0.033814 ≈ 236.59 ml, stored with full
                // Double digits.
                ounce = wholeOz.toDouble().div(0.033814).toString()
                stringFormat = "$wholeOz fl oz"
                txt_glassAmount.setText(stringFormat)
                amountOfGlass = ounce
            } else {
                ounce = String.format("%d.%d", wholeOz, tenths)
                stringFormat = ounce + " fl oz"
                txt_glassAmount.setText(stringFormat)
                // Example: 8.5 gives about 251.37 ml. Prefs is not written here; that waits for
                // the save tap.
                amountOfGlass = ounce.toDouble().div(0.033814).toString()
            }


            dialog.dismiss()

        }
    }
    /**
     * Lets a swipe gesture close the screen.
     */
    fun SwipeBackGestureNavigation(){
        val config: SlidrConfig = SlidrConfig.Builder()
            .listener(object : SlidrListener{
                override fun onSlideStateChanged(state: Int) {

                }

                override fun onSlideChange(percent: Float) {


                }

                override fun onSlideOpened() {


                }

                override fun onSlideClosed(): Boolean {
                    // Closing by swipe goes through onBackPressed, so RESULT_OK is set just as
                    // with the back key.
                    onBackPressed()
                    return true
                }

            })
            .build()
        Slidr.attach(this,config)
    }

}
