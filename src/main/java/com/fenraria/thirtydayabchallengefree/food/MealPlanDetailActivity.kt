/*
 * Shows one recipe or meal-plan entry described by the launching Intent's extras: image, macros,
 * calories, prep time, servings, and the rows that DatabaseHelper.getMealPlanDetail returns for
 * it, listed in a RecyclerView. onCreate runs in a fixed order: it creates analytics, sets up
 * swipe-back and slide transitions, then init fills the views and reads the favourite flag, and
 * then onClickListener wires the back and heart buttons. The heart toggles isFavourite and saves
 * the new value to the local database and to the signed-in user's Firestore document, under
 * Food.Recipes or Food.Plan depending on the "type" extra. init sets RecipeName, MealType and
 * dayNumber, and the click handler and the Firestore writers reuse them, so init must run before
 * any click.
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
import android.widget.TextView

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
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions

class MealPlanDetailActivity : AppCompatActivity() {

    lateinit var mLayoutManager: LinearLayoutManager
    lateinit var tv_caloriesmeal: TextView
    private var mRewardedVideoAd: RewardedVideoAd? = null
    /**
     * Rows for this entry from getMealPlanDetail; the list is handed straight to the adapter.
     */
    lateinit var arrMealplan : ArrayList <String>
    var db: DatabaseHelper? = null
    var tvCalories: SFProTextView? = null
    var tvProtine: SFProTextView? = null
    var tvFat: SFProTextView? = null
    var tvCarbs: SFProTextView? = null
    var tvTime: SFProTextView? = null
    var tvTotalServes: SFProTextView? = null
    var tvYourServes: SFProTextView? = null
    var tvDietType: SFProTextView? = null
    var tvtoolbartitle: SFProTextView? = null
    lateinit var fl_back : FrameLayout
    var rvList: RecyclerView? = null
    var ivLike: ImageView? = null
    lateinit var pref : Prefs
    /**
     * dayNumber, MealType and RecipeName keep values from init, with single quotes doubled, and
     * the local DB calls and Firestore records both use them as keys.
     */
    var dayNumber: Int? = 0
    var MealType: String? = ""
    var RecipeName: String? = ""
    /**
     * Always 0 or 1 after init; the heart handler flips it before anything is saved.
     */
    var isFavourite : Int =0

    var mFirebaseAnalytics: FirebaseAnalytics? = null

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mealplan_detail1)
        // Must be set before init, because init ends with shareRecipeDetailFirebase, which
        // dereferences this with !!.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        SwipeBackGesture(this@MealPlanDetailActivity, false)
        initActivityTransitions()
        init()
        onClickListener()

    }

    private fun init()
    {
        tvCalories = findViewById(R.id.tv_calories)
        tvProtine = findViewById(R.id.tv_protin)
        tvFat = findViewById(R.id.tv_fat)
        tvCarbs = findViewById(R.id.tv_carbs)
        tvTime = findViewById(R.id.tv_time)
        tv_caloriesmeal = findViewById(R.id.tv_caloriesmeal)
        tvTotalServes = findViewById(R.id.tv_total_serves)
        tvYourServes = findViewById(R.id.tv_your_serves)
        tvDietType = findViewById(R.id.tvDietType)
        tvtoolbartitle = findViewById(R.id.tvtoolbartitle)
        ivLike = findViewById(R.id.iv_like)
        tvTime = findViewById(R.id.tv_time)
        fl_back = findViewById(R.id.fl_back)

        var image = findViewById<ImageView>(R.id.image)

        tvDietType!!.text = intent.getStringExtra("diet_type")
        tvtoolbartitle!!.text = intent.getStringExtra("recipeName")
        val fat = intent.getFloatExtra("fat",0.0f)
        // Math.round on a Float gives an Int, so 12.6f shows as "13g"; a missing extra defaults to
        // 0.0f and shows "0g".
        val fatGrams = Math.round(fat)
        tvFat!!.text = fatGrams.toString() + "g"
        val carbs = intent.getFloatExtra("carbs",0.0f)
        val carbsGrams = Math.round(carbs)
        tvCarbs!!.text =   carbsGrams.toString() + "g"
        Log.e("intent.getFloatExtra(\"protine\",0f",""+intent.getFloatExtra("protine",0f));
        val protein = intent.getFloatExtra("protine",0f)
        val proteinGrams = Math.round(protein)
        tvProtine!!.text = proteinGrams.toString() + "g"
        tvTotalServes!!.text = intent.getStringExtra("yourservings") +" Total Serves"

        val calories = intent.getStringExtra("calories")
        tvTime!!.text = intent.getStringExtra("pretime")
        tv_caloriesmeal.text = calories + " calories"
        pref = Prefs(this@MealPlanDetailActivity)
        Glide.with(this).load(intent.getStringExtra("imgurl")).into(image)

        db = DatabaseHelper(this@MealPlanDetailActivity)
        arrMealplan = ArrayList()

        // The "fav" extra must be a numeric string. Any value other than 0 counts as favourite and
        // becomes 1, so "2" gives isFavourite 1 and the filled heart.
        isFavourite = intent.getStringExtra("fav")!!.toInt()

        if (isFavourite == 0)
        {
            isFavourite = 0
            findViewById<ImageView>(R.id.iv_like).setImageResource(R.drawable.ic_heart_default)
        }else {
            isFavourite = 1
            findViewById<ImageView>(R.id.iv_like).setImageResource(R.drawable.fav_fill)
        }



        dayNumber = intent.getIntExtra("day",1)
        // Doubling single quotes is the SQL string-literal escape: "Chef's Salad" becomes "Chef''s
        // Salad". This escaped form is what gets saved to Firestore and compared there.
        RecipeName = intent.getStringExtra("recipeName").replace("'","''")
        MealType = intent.getStringExtra("category").replace("'","''")

        // Looks up the detail rows by escaped name, day (default 1), diet type and fitness goal;
        // the result is asserted non-null.
        arrMealplan = db!!.getMealPlanDetail(intent.getStringExtra("recipeName").replace("'","''"),dayNumber!!,intent.getStringExtra("diet_type"),intent.getStringExtra("FitnessGoal"))!!
        rvList = findViewById<View>(R.id.rv_list) as RecyclerView
        rvList!!.setHasFixedSize(true)
        // Nested scrolling is turned off on the list, here and again through ViewCompat below.
        rvList!!.setNestedScrollingEnabled(false)
        mLayoutManager = LinearLayoutManager(this@MealPlanDetailActivity, LinearLayoutManager.VERTICAL, false)
        rvList!!.layoutManager = mLayoutManager
        rvList!!.adapter = CAReceipesFilterDetailAdapter(this@MealPlanDetailActivity, arrMealplan )
        ViewCompat.setNestedScrollingEnabled(rvList!!, false)
        // Logs recipe_opened once each time the screen is created.
        shareRecipeDetailFirebase()

    }

    fun onClickListener()
    {

        fl_back.setOnClickListener {
            finish()
        }

        // Each tap flips isFavourite first, because the Firestore payload and the local DB call
        // both read the new value.
        ivLike!!.setOnClickListener {
            var type  = intent.getStringExtra("type")
            if (isFavourite==1) {
                isFavourite = 0
                findViewById<ImageView>(R.id.iv_like).setImageResource(R.drawable.fav_heart)
                favouriteUnFavouriteStoreOnFirestore()
                // Saves the new status locally, keyed by type, escaped name, day, diet type and
                // fitness goal.
                db!!.setFavouriteStatusInPlanOrRecipes(isFavourite.toString(),type,RecipeName!!,dayNumber!!,intent.getStringExtra("diet_type"),intent.getStringExtra("FitnessGoal"))

            } else {
                isFavourite = 1
                findViewById<ImageView>(R.id.iv_like).setImageResource(R.drawable.fav_fill)
                // The analytics event is sent only when adding a favourite, never when removing
                // one.
                shareFavFirebase()
                favouriteUnFavouriteStoreOnFirestore()
                db!!.setFavouriteStatusInPlanOrRecipes(isFavourite.toString(),type,RecipeName!!,dayNumber!!,intent.getStringExtra("diet_type"),intent.getStringExtra("FitnessGoal"))

            }

            }





    }

    /**
     * Builds the Firestore record for this entry. "Recipes" entries carry only Favourite and
     * ReceipeTitle; any other type gets the full plan shape with Day, MealType, RecipeName,
     * DietType and FitnessGoal.
     */
    private fun favouriteUnFavouriteStoreOnFirestore() {
        var planFavData  = java.util.HashMap<String, String>()

        // A null or unexpected type takes the plan branch here, but writeFavData writes only for
        // "Recipes" or "Plan", so such a record is never stored.
        if (intent.getStringExtra("type").equals("Recipes")) {

            planFavData["Favourite"] = isFavourite.toString()
            planFavData["ReceipeTitle"] = RecipeName.toString()

            writeFavData(planFavData)
        }
        else
        {
            planFavData["Day"] = dayNumber.toString()
            planFavData["Favourite"] = isFavourite.toString()
            planFavData["MealType"] = MealType.toString()
            planFavData["RecipeName"] = RecipeName.toString()
            planFavData["DietType"] = intent.getStringExtra("diet_type")
            planFavData["FitnessGoal"] = intent.getStringExtra("FitnessGoal")

            writeFavData(planFavData)
        }

    }
    /**
     * Reads the user's document, replaces or adds favData in the Food.Recipes or Food.Plan array,
     * and writes that array back. Needs a signed-in user (user!!), and writes only when the
     * UserData document already exists.
     */
    private fun writeFavData(favData: java.util.HashMap<String, String>)
    {
        val mAuth = FirebaseAuth.getInstance()
        val db = FirebaseFirestore.getInstance()
        var userId = ""
        val user = mAuth.currentUser
        // A signed-out user makes this throw.
        userId = user!!.uid


        db.collection("UserData").document(userId)
            .get()
            .addOnSuccessListener{ documentSnapshot ->

                if (documentSnapshot.exists()) {

                    // arrayFound stays "0" when no existing array was found, which makes the code
                    // below start a new one-element list.
                    var arrayFound = "0"
                    var isNewRecord : Boolean

                    if (intent.getStringExtra("type").equals("Recipes")) {

                        isNewRecord = true
                        var mealPlansArray: java.util.ArrayList<Any?>? = null
                        var oldData: kotlin.collections.HashMap<String, Any>? = null

                        if(documentSnapshot.data!!["Food"] != null) {
                            oldData =
                                documentSnapshot.data!!["Food"] as kotlin.collections.HashMap<String, Any>
                            Log.e("DATA", "" + oldData)
                            if (oldData["Recipes"] != null) {
                                mealPlansArray = oldData["Recipes"] as java.util.ArrayList<Any?>
                                Log.e("DATA", "" + mealPlansArray)

                                // Every matching entry is replaced, not only the first; with
                                // titles [A, B, A] and RecipeName A, both A slots become favData.
                                for (i in 0..mealPlansArray.size - 1) {
                                    val entry = mealPlansArray[i] as java.util.HashMap<String, Any>


                                    // Matches on ReceipeTitle, which earlier writes filled from
                                    // the same escaped RecipeName.
                                    if (entry.get("ReceipeTitle").toString().equals(RecipeName)) {

                                        mealPlansArray.set(i, favData)
                                        Log.e("", "UPDARE RECEIPES FAV RECORD")

                                        isNewRecord = false
                                    }

                                }

                                if (isNewRecord) {
                                    Log.e("", "NEW RECEIPES FAV INSERTED")
                                    // Adding at index size appends to the end.
                                    mealPlansArray.add(mealPlansArray.size, favData)
                                }
                                arrayFound = "1"
                            }
                        }
                        // Covers both a missing Food map and a Food map without a Recipes array.
                        if (arrayFound == "0")
                        {

                            mealPlansArray = java.util.ArrayList()
                            mealPlansArray.add(favData)
                        }

                        // With SetOptions.merge, the nested map replaces only Food.Recipes, and
                        // other fields such as Food.Plan are kept.
                        val dataMap = java.util.HashMap<String, Any>()
                        dataMap["Recipes"] = mealPlansArray!!
                        val memberMap = java.util.HashMap<String, Any>()
                        memberMap["Food"] = dataMap

                        db.collection("UserData").document(userId).set(
                            memberMap,
                            SetOptions.merge()
                        ).addOnSuccessListener {
                            Log.e("DietDetailActivity", "FAV SUCCESS")
                        }.addOnFailureListener {
                            Log.e("DietDetailActivity", "FAV FAIL")

                        }
                        // Logged right after the write is issued, before it completes.
                        Log.e("DietDetailActivity", "RECEIPE FAV SUCCESS")


                    }

                    // A separate check rather than an else; the type strings differ, so at most
                    // one branch runs.
                    if (intent.getStringExtra("type").equals("Plan")) {

                        isNewRecord = true
                        var mealPlansArray: java.util.ArrayList<Any?>? = null
                        var oldData: kotlin.collections.HashMap<String, Any>? = null

                        if(documentSnapshot.data!!["Food"] != null) {
                            oldData =
                                documentSnapshot.data!!["Food"] as kotlin.collections.HashMap<String, Any>
                            Log.e("DATA", "" + oldData)
                            if (oldData["Plan"] != null) {
                                mealPlansArray = oldData["Plan"] as java.util.ArrayList<Any?>


                                for (i in 0..mealPlansArray.size - 1) {
                                    val entry = mealPlansArray[i] as java.util.HashMap<String, Any>



                                    // Matches on name, day and meal type, so the same recipe on
                                    // another day or meal keeps its own entry.
                                    if (entry.get("RecipeName").toString().equals(RecipeName)
                                        && entry.get("Day").toString().equals(favData["Day"])
                                        && entry.get("MealType").toString().equals(favData["MealType"])) {

                                        mealPlansArray.set(i, favData)
                                        Log.e("", "UPDATE RECORD")

                                        isNewRecord = false
                                    }

                                }

                                if (isNewRecord) {
                                    Log.e("", "NEW RECORD")
                                    mealPlansArray.add(mealPlansArray.size, favData)
                                }
                                arrayFound = "1"
                            }
                            }

                        // Starts a new Plan array holding only this record.
                        if (arrayFound == "0"){

                            mealPlansArray = java.util.ArrayList()
                            mealPlansArray.add(favData)
                        }


                        val dataMap = java.util.HashMap<String, Any>()
                        // As with Recipes, merge replaces Food.Plan only and leaves the other Food
                        // fields alone.
                        dataMap["Plan"] = mealPlansArray!!

                        val memberMap = java.util.HashMap<String, Any>()
                        memberMap["Food"]= dataMap


                        db.collection("UserData").document(userId).set(
                            memberMap,
                            SetOptions.merge()
                        ).addOnSuccessListener {
                            Log.e("DietDetailActivity", "FAV SUCCESS")
                        }.addOnFailureListener {
                            Log.e("DietDetailActivity", "FAV FAIL")

                        }
                        Log.e("DietDetailActivity", "PLAN FAV SUCCESS")
                    }

                }


            }
            .addOnFailureListener{ e ->
                Log.e("DietDetailActivity", "FAV FAIL")
            }
    }

    /**
     * Clearing the scroll flags stops the collapsing toolbar from scrolling, and removing the
     * CoordinatorLayout behavior stops the app bar from reacting to scrolling content.
     */
    fun turnOffToolbarScrolling(mToolbar : CollapsingToolbarLayout, appBarLayout : AppBarLayout) {
        val mParams =
            mToolbar.getLayoutParams() as AppBarLayout.LayoutParams
        mParams.scrollFlags = 0

        mToolbar.setLayoutParams(mParams)

        val layoutParams = appBarLayout.getLayoutParams() as CoordinatorLayout.LayoutParams
        layoutParams.setBehavior(null)
        appBarLayout.setLayoutParams(layoutParams)

    }

    @SuppressLint("NewApi")
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun initActivityTransitions() {
        // Checked at runtime so the Slide transition is created only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val transition: Transition = Slide()
            // Leaves the status bar background out of the slide animation.
            transition.excludeTarget(android.R.id.statusBarBackground, true)
            window.enterTransition = transition
            window.returnTransition = transition
        }
    }

    /**
     * Sets the ListView tall enough for all its rows by measuring each child with unspecified
     * constraints. For example, 3 rows of 100 px with a 2 px divider give 300 + 2·2 + 1000 = 1304.
     * With no adapter it returns unchanged.
     */
    fun justifyListViewHeightBasedOnChildren(listView: ListView) {
        val adapter = listView.getAdapter() ?: return
        var totalHeight = 0
        for (i in 0 until adapter.count) {
            val listItem = adapter.getView(i, null, listView)
            listItem.measure(0, 0)
            totalHeight += listItem.measuredHeight
        }
        val lp = listView.getLayoutParams()
        // Dividers appear only between rows, so there are count − 1 of them, plus a fixed 1000 px.
        lp.height = totalHeight + listView.dividerHeight * (adapter.count - 1) + 1000
        listView.setLayoutParams(lp)
        listView.requestLayout()
    }


    /**
     * Logs recipe_opened with the quote-escaped recipe name.
     */
    fun shareRecipeDetailFirebase() {
        val bundle = Bundle()
        bundle.putString("recipename", RecipeName)
        mFirebaseAnalytics!!.logEvent("recipe_opened", bundle)
    }
    /**
     * Logs recipe_add_favourite with the same escaped name; called only from the favouriting
     * branch.
     */
    fun shareFavFirebase()
    {
        val bundle = Bundle()
        bundle.putString("recipename", RecipeName)
        mFirebaseAnalytics!!.logEvent("recipe_add_favourite", bundle)
    }
}
