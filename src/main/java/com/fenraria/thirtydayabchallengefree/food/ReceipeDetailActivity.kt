/*
 * Shows one recipe passed in through Intent extras: calories, macros, preparation time, servings,
 * image and an ingredient list that DatabaseHelper loads and a RecyclerView shows. Tapping the
 * heart flips isFavourite between 0 and 1. Each flip is saved in the local database and in the
 * signed-in user's UserData Firestore document. The extra "type" selects which entry shape is
 * written: "Recipes" entries are keyed by title, and "Plan" entries also carry day and meal type.
 * Firebase Analytics records when a recipe is opened and when it is added to favourites.
 */
package com.fenraria.thirtydayabchallengefree.food

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.transition.Slide
import android.transition.Transition
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.food.adapter.CAReceipesFilterDetailAdapter
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.SFProTextView
import com.fenraria.thirtydayabchallengefree.utility.SwipeBackGesture
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions

/**
 * Most state comes from the launching Intent, so each screen instance describes exactly one
 * recipe.
 */
class ReceipeDetailActivity : AppCompatActivity() {

    var rvList: RecyclerView? = null
    lateinit var mLayoutManager: LinearLayoutManager
    var tv_caloriesmeal: SFProTextView? = null
    var tvDietType: SFProTextView? = null
    var tvProtine: SFProTextView? = null
    var tvFat: SFProTextView? = null
    var tvCarbs: SFProTextView? = null
    var tvTime: SFProTextView? = null
    var tvTotalServes: SFProTextView? = null
    var tvYourServes: SFProTextView? = null
    var tvtoolbartitle: SFProTextView? = null

    lateinit var fl_back: FrameLayout
    var ivLike: ImageView? = null
    /**
     * Always 0 or 1 after init; both the heart icon and every stored "Fav" value are taken from
     * it.
     */
    var isFavourite: Int = 0
    var db: DatabaseHelper? = null
    lateinit var arrReceipe: ArrayList<String>
    lateinit var pref: Prefs

    /**
     * Filled from the "day" extra, which defaults to 1 when the extra is absent.
     */
    var dayNumber: Int? = 0
    var MealType: String? = ""
    /**
     * Holds the quote-doubled name set in init, not the raw extra.
     */
    var RecipeName: String? = ""
    var FitnessGoal: String? = ""


    var mFirebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Transitions are set before init so that the window's enter slide applies to the content that
     * init fills in.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mealplan_detail1)

        pref = Prefs(this)
        SwipeBackGesture(this, false)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        initActivityTransitions()

        init();
        onClickListener();
    }

    private fun init() {
        tv_caloriesmeal = findViewById(R.id.tv_caloriesmeal)
        tvProtine = findViewById(R.id.tv_protin)
        tvFat = findViewById(R.id.tv_fat)
        tvCarbs = findViewById(R.id.tv_carbs)
        tvTime = findViewById(R.id.tv_time)
        tvTotalServes = findViewById(R.id.tv_total_serves)
        tvYourServes = findViewById(R.id.tv_your_serves)
        tvDietType = findViewById(R.id.tvDietType)
        tvtoolbartitle = findViewById(R.id.tvtoolbartitle)
        fl_back = findViewById(R.id.fl_back)

        tvDietType!!.text = intent.getStringExtra("diet_type")
        tvTime = findViewById(R.id.tv_time)
        ivLike = findViewById(R.id.iv_like)
        val image: ImageView = findViewById(R.id.image)
        tvtoolbartitle!!.text = intent.getStringExtra("recipeName")
        // The float extras are rounded to whole grams, so 12.5f shows as "13g"; a missing extra
        // gives "0g".
        val fatGrams = java.lang.Math.round(intent.getFloatExtra("fat", 0.0f))
        tvFat!!.text = fatGrams.toString() + "g"
        val carbsGrams =  Math.round(intent.getFloatExtra("carbs", 0.0f))
        tvCarbs!!.text = carbsGrams.toString() + "g"
        val proteinGrams =  Math.round(intent.getFloatExtra("protine", 0.0f))
        tvProtine!!.text = proteinGrams.toString() + "g"
        tvTotalServes!!.text = intent.getIntExtra("yourservings", 0).toString() + " Total Serves"
        val cal = intent.getStringExtra("calories")
        Log.e("Receipedetail", intent.getStringExtra("calories").toString())
        tvTime!!.text = intent.getStringExtra("pretime")
        tv_caloriesmeal!!.text = cal + " calories"
        Glide.with(this)
            .load(intent.getStringExtra("imgurl"))
            .into(image)

        db = DatabaseHelper(this)
        arrReceipe = ArrayList()

        val fav = intent.getStringExtra("fav")
        // The "fav" extra must be an integer string, or parseInt throws; any nonzero value counts
        // as favourite, so "2" is stored back as 1.
        isFavourite = Integer.parseInt(fav)
        if (isFavourite == 0) {
            isFavourite = 0
            findViewById<ImageView>(R.id.iv_like).setImageResource(R.drawable.ic_heart_default)
        } else {
            isFavourite = 1
            findViewById<ImageView>(R.id.iv_like).setImageResource(R.drawable.fav_fill)

        }

        dayNumber = intent.getIntExtra("day", 1)
        // Doubling single quotes turns "Chef's Salad" into "Chef''s Salad". This escaped form is
        // the one used for database calls, Firestore matching and analytics.
        RecipeName = intent.getStringExtra("recipeName")!!.replace("'", "''")
        MealType = intent.getStringExtra("category")!!.replace("'", "''")

        // The lookup uses the quoted name plus the day, and its result is asserted non-null before
        // it feeds the adapter.
        arrReceipe = db!!.getRecipeDetail(
            intent.getStringExtra("recipeName")!!.replace("'", "''"),
            dayNumber!!
        )!!

        rvList = findViewById<View>(R.id.rv_list) as RecyclerView
        // use a linear layout manager
        rvList!!.setHasFixedSize(true)
        // Nested scrolling is turned off so the list scrolls with the surrounding layout rather
        // than on its own.
        rvList!!.isNestedScrollingEnabled = false
        mLayoutManager = LinearLayoutManager(this)
        rvList!!.layoutManager = mLayoutManager

        rvList!!.adapter = CAReceipesFilterDetailAdapter(this, arrReceipe)
        ViewCompat.setNestedScrollingEnabled(rvList!!, false);

        // Runs once per onCreate, so a recreated activity logs another "recipe_opened" event.
        shareRecipeDetailFirebase()
    }

    fun onClickListener() {
        fl_back.setOnClickListener {
            finish()
        }
        // The flag and the icon change before the stores are updated, so both writes read the new
        // value. When removing a favourite, Firestore is written before the database. When adding,
        // analytics and the database come first.
        ivLike!!.setOnClickListener {
            val type = intent.getStringExtra("type")
            if (isFavourite == 1) {
                isFavourite = 0
                findViewById<ImageView>(R.id.iv_like).setImageResource(R.drawable.ic_heart_default)
                favouriteUnFavouriteStoreOnFirestore()
                // Requires the "type", "diet_type" and "FitnessGoal" extras, because each one is
                // asserted non-null.
                db!!.setFavouriteStatusInPlanOrRecipes(isFavourite.toString(), type!!, RecipeName!!, dayNumber!!, intent.getStringExtra("diet_type")!!,intent.getStringExtra("FitnessGoal")!!)
            } else {
                isFavourite = 1
                findViewById<ImageView>(R.id.iv_like).setImageResource(R.drawable.fav_fill)

                shareFavFirebase()

                db!!.setFavouriteStatusInPlanOrRecipes(isFavourite.toString(), type!!, RecipeName!!, dayNumber!!, intent.getStringExtra("diet_type")!!,intent.getStringExtra("FitnessGoal")!!)
                favouriteUnFavouriteStoreOnFirestore()
            }
        }
    }

    /**
     * Favourite store on firebase
     */
    private fun favouriteUnFavouriteStoreOnFirestore() {
        var map: HashMap<String, String> = HashMap()
        val type = intent.getStringExtra("type")!!

        if (type.equals("Recipes")) {
            map.put("Favourite", isFavourite.toString())
            map.put("ReceipeTitle", RecipeName.toString())
            writeFavData(map)
        } else {
            map.put("Day", dayNumber.toString())
            map.put("Favourite", isFavourite.toString())
            map.put("MealType", MealType.toString())
            map.put("RecipeName", RecipeName.toString())
            writeFavData(map)
        }

    }

    /**
     * Store Fav data on firebase
     */
    private fun writeFavData(favData: HashMap<String, String>) {
        val firebaseAuth = FirebaseAuth.getInstance()
        val db = FirebaseFirestore.getInstance()
        // Needs a signed-in user; with none, the assertion throws before any read.
        val user = firebaseAuth.currentUser!!
        val uid = user.uid
        val docRef = db.collection("UserData").document(uid)
        docRef.get().addOnSuccessListener { document ->
            if (document.exists()) {
                var isAdd: Boolean = false
                val type = intent.getStringExtra("type")!!

                if (type.equals("Recipes")) {
                    var map: HashMap<String, Any?>? = HashMap()
                    var mapGoalName: HashMap<String, Any?>? = HashMap()
                    var list: ArrayList<Any?> = ArrayList<Any?>();
                    isAdd = true
                    // If Food or its Recipes array is absent, the list starts empty, so the first
                    // favourite creates [favData].
                    if (document.data!!["Food"] != null) {
                        isAdd = true;
                        var map: HashMap<String, Any?> = (document.data!!["Food"] as HashMap<String, Any?>);
                        Log.e("DATA", "" + map);
                        if (map["Recipes"] != null) {
                            list = (map["Recipes"] as ArrayList<Any?>);
                            Log.e("DATA", "" + list);
                            // Every entry whose title matches is overwritten, not only the first.
                            // For example, with [{ReceipeTitle:A}], toggling A replaces index 0,
                            // while toggling B appends at index 1.
                            for (count in list.indices) {
                                val entry: HashMap<String, Any?> = list[count] as HashMap<String, Any?>
                                if (entry["ReceipeTitle"].toString().equals(RecipeName)) {
                                    list[count] = favData
                                    isAdd = false
                                    Log.e("", "UPDARE RECEIPES FAV RECORD")
                                }
                            }
                            if (isAdd) {
                                Log.e("", "NEW RECEIPES FAV INSERTED")
                                list.add(list.size, favData)
                            }
                        } else {
                            list.add(favData)
                        }
                    } else {
                        list.add(favData)
                    }

                    map!!["Recipes"] = list
                    mapGoalName!!["Food"] = map

                    // With SetOptions.merge, Firestore merges the nested Food map, so the Plan
                    // array is kept, but the Recipes array is replaced as a whole by the edited
                    // list.
                    db.collection("UserData")
                        .document(uid)
                        .set(mapGoalName, SetOptions.merge())
                        .addOnSuccessListener { Log.e("DietDetailActivity", "FAV SUCCESS") }
                        .addOnFailureListener { Log.e("DietDetailActivity", "FAV FAIL") }
                    // Logged as soon as the write is queued, before its success or failure
                    // listener runs.
                    Log.e("DietDetailActivity", "RECEIPE FAV SUCCESS")
                }

                if (type.equals("Plan")) {
                    var map: HashMap<String, Any>? = HashMap()
                    var mapGoalName: HashMap<String, Any>? = HashMap()
                    var list: ArrayList<Any?> = ArrayList<Any?>();
                    isAdd = true
                    if (document.data!!["Food"] != null) {
                        var map: HashMap<String, Any?> = document.data!!["Food"] as HashMap<String, Any?>;
                        Log.e("DATA", "" + map);
                        if (map["Plan"] != null) {
                            list = (map["Plan"] as ArrayList<Any?>);
                            for (count in list.indices) {
                                val entry: HashMap<String, Any?> = list[count] as HashMap<String, Any?>
                                // Plan entries are matched by RecipeName, Day and MealType, so
                                // the same recipe on another day or meal keeps its own entry.
                                if (entry["RecipeName"].toString().equals(RecipeName)
                                    && entry["Day"].toString().equals(favData["Day"])
                                    && entry["MealType"].toString().equals(favData["MealType"])) {
                                    isAdd = false
                                    list[count] = favData
                                    Log.e("", "UPDATE RECORD")
                                }
                            }
                            if (isAdd) {
                                Log.e("", "NEW RECORD")
                                list.add(list.size, favData)
                            }
                        } else {
                            list.add(favData)
                        }
                    } else {
                        list.add(favData)
                    }

                    map!!["Plan"] = list
                    mapGoalName!!["Food"] = map


                    // Replaces only Food.Plan and leaves Food.Recipes and the other top-level
                    // fields as they were.
                    db.collection("UserData")
                        .document(uid)
                        .set(mapGoalName, SetOptions.merge())
                        .addOnSuccessListener { Log.e("DietDetailActivity", "FAV SUCCESS") }
                        .addOnFailureListener { Log.e("DietDetailActivity", "FAV FAIL") }
                    Log.e("DietDetailActivity", "PLAN FAV SUCCESS")
                }
            }
        }.addOnFailureListener {
            // A failed read ends here, so no write is attempted and nothing is retried.
            Log.e("DietDetailActivity", "FAV FAIL") }
    }

    /**
     * Pins the toolbar open. With scroll flags at 0, the collapsing layout no longer reacts to
     * scrolling. Removing the AppBarLayout's behavior stops the CoordinatorLayout from moving it.
     */
    fun turnOffToolbarScrolling(mToolbar: CollapsingToolbarLayout, appBarLayout: AppBarLayout) {
        val params = mToolbar.layoutParams as AppBarLayout.LayoutParams
        params.scrollFlags = 0 // Turns OFF all flags
        mToolbar.layoutParams = params

        val paramsApp = appBarLayout.layoutParams as CoordinatorLayout.LayoutParams
        paramsApp.behavior = null
        appBarLayout.layoutParams = paramsApp
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("NewApi")
    private fun initActivityTransitions() {
        // Set up an enter and return transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val slide: Transition = Slide()
            // Leaving out the status bar background keeps it still while the content slides in or
            // out.
            slide.excludeTarget(android.R.id.statusBarBackground, true)
            window.enterTransition = slide
            window.returnTransition = slide
        }
    }

    /**
     * Gives a ListView the full height of its rows so it does not scroll internally. Each row is
     * inflated and measured with unspecified specs, which is what measure(0, 0) means.
     */
    fun justifyListViewHeightBasedOnChildren(listView: ListView) {
        // Without an adapter, the height is left unchanged.
        val adapter = listView.adapter ?: return
        var totalHeight = 0
        for (i in 0 until adapter.count) {
            val listItem = adapter.getView(i, null, listView)
            listItem.measure(0, 0)
            totalHeight += listItem.measuredHeight
        }
        val par = listView.layoutParams
        // The total adds the dividers between rows plus a fixed 1000 pixels. For example, 3 rows
        // of 120 px with 2 px dividers give 360 + 4 + 1000 = 1364. An empty adapter gives 1000
        // minus one divider height.
        par.height = totalHeight + listView.dividerHeight * (adapter.count - 1) + 1000
        listView.layoutParams = par
        listView.requestLayout()
    }

    /**
     * Sends the quote-escaped name, so a title containing an apostrophe appears with doubled
     * quotes in analytics.
     */
    fun shareRecipeDetailFirebase() {
        val bundle = Bundle()
        bundle.putString("recipename", RecipeName)
        mFirebaseAnalytics!!.logEvent("recipe_opened", bundle)
    }

    /**
     * Called only when a recipe becomes a favourite; removing a favourite logs no event.
     */
    fun shareFavFirebase() {
        val bundle = Bundle()
        bundle.putString("recipename", RecipeName)
        mFirebaseAnalytics!!.logEvent("recipe_add_favourite", bundle)
    }

}
