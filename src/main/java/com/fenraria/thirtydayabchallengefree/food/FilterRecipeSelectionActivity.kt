/*
 * Shows a one-choice list of values for one recipe filter category and hands the picked value back
 * to the screen that opened it. onCreate sets the layout and swipe-back gesture, then init binds
 * the views, sets up a vertical divided list and reads the "type" and "selected_str" extras.
 * setAdapterData uses the type to choose the heading texts and the string array that feeds
 * ReceipesFilterAdapter. A tap on a row goes through sendResultBackOnFilterScreen, which returns
 * RESULT_OK with the name and closes the screen.
 */
package com.fenraria.thirtydayabchallengefree.food

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.food.adapter.ReceipesFilterAdapter
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.SwipeBackGesture

class FilterRecipeSelectionActivity : AppCompatActivity() {

    lateinit var imbtnBack_filter: ImageButton
    lateinit var imbtnBack: ImageButton
    lateinit var tv_title: TextView
    lateinit var tv_title_filter: TextView
    lateinit var tv_desc: TextView
    var pref: Prefs? = null
    var rvReceipesFilter: RecyclerView? = null
    /**
     * Replaced by the "type" extra in init and used only to pick the category in setAdapterData.
     */
    var type: String? = ""
    /**
     * Given to the adapter along with the list values, taken from the "selected_str" extra.
     */
    var selectedStr: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filterrecipe_selection)
        SwipeBackGesture(this@FilterRecipeSelectionActivity, false)
        init()
    }


    private fun init() {
        tv_title = findViewById<View>(R.id.tv_title) as TextView
        tv_desc = findViewById<View>(R.id.tv_desc) as TextView
        tv_title_filter = findViewById<View>(R.id.tv_title_filter) as TextView
        imbtnBack_filter = findViewById<View>(R.id.imbtnBack_filter) as ImageButton
        rvReceipesFilter = findViewById<View>(R.id.rv_receipes_filter) as RecyclerView
        rvReceipesFilter!!.setHasFixedSize(true)
        rvReceipesFilter!!.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        rvReceipesFilter!!.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))

        // With no extras, no adapter is set, so the list stays empty and only the back button does
        // anything.
        val bd = intent.extras
        if (bd != null) {
            type = bd.getString("type")
            // When extras exist, "selected_str" must be among them, because the !! throws if it is
            // absent.
            selectedStr = bd.getString("selected_str")!!
            setAdapterData(type)
        }



        // Finishing here skips setResult, so the calling screen receives the default cancelled
        // result and no value.
        imbtnBack_filter.setOnClickListener {
            finish()
        }
    }


    private fun setAdapterData(type: String?) {
        var str_array: Array<String>? = null
        // Matching ignores case, so "Time" and "TIME" both take the time branch; a missing "type"
        // extra throws at the !!.
        when (type!!.toLowerCase()) {
            "time" -> {
                tv_title_filter.setText(resources.getString(R.string.food).toUpperCase())
                tv_title.text = resources.getString(R.string.custtime)
                tv_desc.text = resources.getString(R.string.custTimestr)
                str_array = resources.getStringArray(R.array.preparationtime)
            }
            "calories" -> {
                tv_title_filter.setText(resources.getString(R.string.food).toUpperCase())
                tv_title.text = resources.getString(R.string.custCalory)
                tv_desc.text = resources.getString(R.string.custCalorytr)
                str_array = resources.getStringArray(R.array.calories)
            }
            "diet" -> {
                // The diet category is the only one whose top heading uses the filterPlan string
                // instead of the food string.
                tv_title_filter.setText(resources.getString(R.string.filterPlan).toUpperCase())

                tv_title.text = resources.getString(R.string.custmisediet)
                tv_desc.text = resources.getString(R.string.filter_des)
                str_array = resources.getStringArray(R.array.diet)
            }
            "type" -> {
                tv_title_filter.setText(resources.getString(R.string.food).toUpperCase())
                tv_title.text = resources.getString(R.string.select_corces)
                tv_desc.text = resources.getString(R.string.diet_str)
                str_array = resources.getStringArray(R.array.diettype)
            }
            else -> System.out.print("No Array Found")
        }

        // An unknown type leaves str_array null and an empty resource array has size 0; in both
        // cases no adapter is attached.
        if (str_array != null && str_array.size > 0) {
            rvReceipesFilter!!.setAdapter(ReceipesFilterAdapter(str_array, this@FilterRecipeSelectionActivity, selectedStr, object : ReceipesFilterAdapter.OnItemClickListener {
                override fun onItemClick(name: String, position: Int) {
                    sendResultBackOnFilterScreen(name)
                }
            }))
        }
    }

    /**
     * The caller reads the chosen value from the "result" extra of the returned intent.
     */
    private fun sendResultBackOnFilterScreen(name: String) {
        val intent = Intent()
        intent.putExtra("result", name)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
