/*
 * Tracks today's water intake. It adds one glass per tap on txt_Water, mirrors the total on a
 * SeekBar and a "done / goal" label, and writes each change to DatabaseHelper and to
 * UpdateFirebaseField. Records are keyed by a day string. init reloads today's row into count_add,
 * so taps continue from the saved total. The goal is amountOfGlass times numberOfGlass from Prefs,
 * and the label shows both sides divided by 1000. Tapping the label opens ReminderDetailActivity.
 */
package com.fenraria.thirtydayabchallengefree

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.model.WaterDetail
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.UpdateFirebaseField
import com.r0adkll.slidr.Slidr
import com.r0adkll.slidr.model.SlidrConfig
import com.r0adkll.slidr.model.SlidrListener

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class UpdateWaterActivity : AppCompatActivity() {
    lateinit var db: DatabaseHelper
    var count = 0
    /**
     * Today's running total: seeded from the saved row in init, then raised by one glass per tap.
     */
    var count_add = 0f
    lateinit var prefs : Prefs
    lateinit var df1: SimpleDateFormat
    /**
     * A Kotlin property named title would make a getTitle() getter, which clashes with
     * Activity.getTitle(), so this getter gets a different JVM name.
     */
    @get:JvmName("getTitle_2")
    lateinit var title : String

    lateinit var seekbar_water : SeekBar
    lateinit var txt_watercount : TextView
    lateinit var txt_Water : TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_updatewater)
        SwipeBackGestureNavigation()


        prefs=Prefs(this)
        db = DatabaseHelper(this@UpdateWaterActivity)
        init()
        onClicklistener()
    }

    private  fun init(){
        seekbar_water = findViewById(R.id.seekbar_water)
        txt_watercount = findViewById(R.id.txt_watercount)
        txt_Water = findViewById(R.id.txt_Water)


        val cal: Calendar = Calendar.getInstance()
        // Locale.US fixes the month abbreviation whatever the device language. This keeps the key
        // here matching the one the click handler builds.
        df1 = SimpleDateFormat("dd-MMM-yyyy", Locale.US)

        val detailw = db.checkWaterInserted(df1.format(cal.getTime()))

        // A null result and an empty waterDate both mean nothing is saved for today. In either
        // case count_add stays 0 and the bar keeps its layout value.
        if (detailw!= null) {
            if (detailw.waterDate.equals("") ) {

            } else {
                count_add=detailw.everyDayWater.toFloat()
                // For example, with 250 per glass and 8 glasses the goal is 2000, so a saved 500
                // gives a percent of 25 and a label of "0.5 / 2.0".
                var percent: Float = count_add * 100
                percent /= (prefs.amountOfGlass.toFloat() * prefs.numberOfGlass.toFloat())

                Log.e("count.toString()", count.toString())
                txt_watercount.setText((count_add/1000f).toString()+" / "+ (prefs.amountOfGlass
                        .toFloat()*prefs.numberOfGlass.toFloat())/1000f)
                seekbar_water.setProgress(percent.toInt())

            }
        }



    }

    fun onClicklistener(){
        seekbar_water.setOnClickListener {

        }

        txt_Water.setOnClickListener {

            // The goal divided by numberOfGlass is just amountOfGlass, so each tap adds one glass.
            count_add+=(prefs.amountOfGlass.toFloat()*prefs.numberOfGlass.toFloat())/ prefs.numberOfGlass.toFloat()
            Log.e("count_addSam",""+count_add)
            // The glass is added before this check. With a 2000 goal and 250 per glass, the eighth
            // tap reaches 2000 and is shown and saved. A ninth tap makes 2250, so the label, the
            // bar and storage are left as they were.
            if ((prefs.amountOfGlass.toFloat()*prefs.numberOfGlass.toFloat()) >= count_add) {
                var percent: Float = count_add * 100
                percent /= (prefs.amountOfGlass.toFloat() * prefs.numberOfGlass.toFloat())
                txt_watercount.setText((count_add/1000f).toString()+" / "+ (prefs.amountOfGlass
                    .toFloat()*prefs.numberOfGlass.toFloat())/1000f)
                seekbar_water.setProgress(percent.toInt())

                val date = SimpleDateFormat("dd-MMM-yyyy", Locale.US)
                val cal: Calendar = Calendar.getInstance()

                Log.e("cal!!.timetexttext", "" + cal.getTime())


                val month_date = SimpleDateFormat("MMM", Locale.US)
                val month_name = month_date.format(cal.getTime())

                val formatterYear = SimpleDateFormat("yyyy", Locale.US)
                val year_name = formatterYear.format(cal.getTime())

                var wd : WaterDetail= WaterDetail()
                // The record holds the glass count as the daily goal, a single glass's amount
                // truncated to Int, the day key, a "MMM-yyyy" month key and the new total
                // truncated to Int.
                wd.dailyWaterGoal=prefs.numberOfGlass
                wd.waterQuntity=(
                        (prefs.amountOfGlass.toFloat()*prefs.numberOfGlass.toFloat())/ prefs.numberOfGlass.toFloat()).toInt().toString()
                wd.waterDate= date.format(cal.getTime())
                wd.waterMonth=month_name + "-" + year_name
                wd.everyDayWater=(count_add.toInt()).toString()
                // The day is looked up again at tap time, so the insert flag reflects what is
                // stored now.
                val detailw = db.checkWaterInserted(date.format(cal.getTime()))
                // insertWater gets true only when a non-empty row for today already exists. In all
                // three branches the same record is passed to writeWaterData.
                if (detailw != null) {
                    if (detailw.waterDate.equals("")) {
                        db.insertWater(wd,false,this@UpdateWaterActivity)
                        UpdateFirebaseField(this@UpdateWaterActivity).writeWaterData(wd)
                    } else {
                        db.insertWater(wd,true,this@UpdateWaterActivity)
                        UpdateFirebaseField(this@UpdateWaterActivity).writeWaterData(wd)

                    }
                } else {
                    db.insertWater(wd,false,this@UpdateWaterActivity)
                    UpdateFirebaseField(this@UpdateWaterActivity).writeWaterData(wd)
                }
            }

        }

        txt_watercount.setOnClickListener {
            startActivity(Intent(this@UpdateWaterActivity, ReminderDetailActivity::class.java))
        }


    }

    fun SwipeBackGestureNavigation(){
        var config = SlidrConfig.Builder()
            .listener(object  : SlidrListener {
                override fun onSlideChange(percent: Float) {

                }



                override fun onSlideOpened() {

                }



                // A finished swipe is handled as a back press.
                override fun onSlideClosed(): Boolean {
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
