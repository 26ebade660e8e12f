/*
 * Shows a vertical list of post categories passed in through intent extras, flags one of them as
 * selected, and returns the tapped category's name and id to the calling screen as an activity
 * result. onCreate sets the layout, attaches the swipe-back gesture, then init wires the views and
 * reads the "type", "selected_str" and "filterList" extras. setFilterList builds arrFilter for the
 * given type and installs a PostCategoryFilterAdapter, whose click callback ends in
 * sendResultBackOnFilterScreen. The close button and the swipe gesture finish the screen without
 * setting a result.
 */
package com.fenraria.thirtydayabchallengefree

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenraria.thirtydayabchallengefree.adapter.PostCategoryFilterAdapter
import com.fenraria.thirtydayabchallengefree.model.community.Category
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.r0adkll.slidr.Slidr
import com.r0adkll.slidr.model.SlidrConfig
import com.r0adkll.slidr.model.SlidrListener

class FilterPostCategorySelectionActivity : AppCompatActivity() {

    lateinit var rvPostCategoryFilter: RecyclerView
    lateinit var actionbar_title: TextView
    lateinit var imbtnClose: ImageButton
    var pref: Prefs? = null
    var type: String? = ""
    /**
     * Category name currently chosen; each row is flagged selected when its name equals this
     * string.
     */
    var selectedStr: String = ""
    var arrFilter: ArrayList<Category> = ArrayList<Category>();
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_forum_post_selection)
        // Runs after setContentView, so the slide gesture is attached to a screen that already has
        // its content.
        SwipeBackGestureNavigation()
        init()
    }

    private fun init() {
        rvPostCategoryFilter = findViewById(R.id.rv_post_category_filter)
        actionbar_title = findViewById(R.id.actionbar_title)
        rvPostCategoryFilter.setHasFixedSize(true)
        rvPostCategoryFilter.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        val mLayoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvPostCategoryFilter.setLayoutManager(mLayoutManager)
        imbtnClose = findViewById(R.id.imbtnClose)

        imbtnClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        actionbar_title.setText(getResources().getString(R.string.community1))
        actionbar_title.setTypeface(Typeface.DEFAULT_BOLD)
        // With no extras at all, arrFilter stays empty and no adapter is ever set, leaving the
        // list blank.
        val extras = intent.getExtras()
        if (extras != null) {
            type = extras.getString("type")
            // Once extras exist, "selected_str" must be present, and "type" must be too for the
            // type!! below; a missing key throws.
            selectedStr = extras.getString("selected_str")!!
            var list: ArrayList<Category>  =extras.getSerializable("filterList") as ArrayList<Category>

            setFilterList(list,type!!)

        }

    }

    private fun setFilterList(filterList: ArrayList<Category>, type: String) {
         // Starts from a fresh list so a repeated call cannot append a second copy of the rows.
         arrFilter= ArrayList<Category>();
        if(type.equals("forum")){
            // The forum filter starts with an "All" entry, selected when nothing specific was chosen
            if(selectedStr=="" || selectedStr.equals("All")) {
                arrFilter.add(Category("","All",true))

            }else{
                // For example, selectedStr "Diet" with the list [Diet, Tips] gives [All
                // unselected, Diet selected, Tips unselected]; the unselected "All" row carries id
                // "0", the selected one an empty id.
                arrFilter.add(Category("0","All",false))

            }
            for (item in filterList) {
                if(selectedStr==item.name) {
                    arrFilter.add(Category(item.id,item.name, true))
                }else{
                    arrFilter.add(Category(item.id, item.name, false))
                }
            }
        }
        if(type.equals("writePost")){

            // A new post always needs a category, so with nothing chosen the first one becomes the
            // default: selectedStr "" with [Diet, Tips] becomes "Diet", and the Diet row is
            // flagged.
            if(selectedStr=="" && filterList!=null && filterList.size>0 ) {
                selectedStr=filterList.get(0).name
            }

            for ((i,item) in filterList.withIndex()) {
                if(selectedStr=="" && i==0) {
                    arrFilter.add(Category(item.id,item.name, true))
                }else if(selectedStr==item.name) {
                    arrFilter.add(Category(item.id,item.name, true))
                }else{
                    arrFilter.add(Category(item.id, item.name, false))
                }
            }
        }

        // A type other than "forum" or "writePost" leaves arrFilter empty, so no adapter is set.
        if (arrFilter != null && arrFilter.size > 0 ) {
            rvPostCategoryFilter.setAdapter(
                PostCategoryFilterAdapter(
                    arrFilter,
                    this@FilterPostCategorySelectionActivity,
                    selectedStr,
                object : PostCategoryFilterAdapter.OnItemClickListener {
                    override fun onItemClick(name: String, id: String, position: Int) {
                        sendResultBackOnFilterScreen(name,id)
                    }
                }
                )
            )
        }
    }

    /**
     * Reinstalls an adapter over the current arrFilter and selectedStr without rebuilding the
     * list; the type argument is not read.
     */
    private fun setAdapterData(type: String) {
        if (arrFilter != null && arrFilter.size > 0 ) {
            rvPostCategoryFilter.setAdapter(
                PostCategoryFilterAdapter(
                    arrFilter,
                    this@FilterPostCategorySelectionActivity,
                    selectedStr,
                    object : PostCategoryFilterAdapter.OnItemClickListener {
                        override fun onItemClick(name: String, id: String, position: Int) {
                            sendResultBackOnFilterScreen(name,id)
                        }
                    }
                )
            )
        }
    }

    /**
     * The caller reads the chosen category back from the "result" (name) and "id" extras, paired
     * with RESULT_OK.
     */
    private fun sendResultBackOnFilterScreen(name: String, id: String) {
        val intent = Intent()
        intent.putExtra("result", name)
        intent.putExtra("id", id)
        setResult(RESULT_OK, intent)
        finish()
    }


    fun SwipeBackGestureNavigation() {
        val config: SlidrConfig = SlidrConfig.Builder()
            .listener(object : SlidrListener {
                override fun onSlideStateChanged(state: Int) {}
                override fun onSlideChange(percent: Float) {}
                override fun onSlideOpened() {}
                // Completing the swipe is treated like the back button, and returning true reports
                // the close as handled.
                override fun onSlideClosed(): Boolean {
                    onBackPressed()
                    return true
                }
            })
            .build()
        Slidr.attach(this, config)
    }

}
