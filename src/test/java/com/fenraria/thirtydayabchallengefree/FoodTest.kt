/*
 * Runs the food screens under Robolectric for a paying user whose meal plan prefs are set to
 * "Vegetarian" and "Build Muscle". FragmentDietRecipe is hosted either in a bare AppCompatActivity
 * or in MainActivity, and its RecyclerView is measured and laid out by hand so that rows exist to
 * click. Each click is followed by reading the intent the host started, and that intent is then
 * used to build the filter, selection or detail activity. Results travel back through
 * receiveResult. The Firebase, analytics and billing state is held on the classes themselves and
 * is cleared before every test, and the expected lists are taken from DatabaseHelper queries.
 */
package com.fenraria.thirtydayabchallengefree

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.food.FilterRecipeActivity
import com.fenraria.thirtydayabchallengefree.food.FilterRecipeSelectionActivity
import com.fenraria.thirtydayabchallengefree.food.FragmentDietRecipe
import com.fenraria.thirtydayabchallengefree.food.MealPlanDetailActivity
import com.fenraria.thirtydayabchallengefree.food.ReceipeDetailActivity
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** Food jobs F5-F10: the food tab hosted in a plain activity, the filters and the detail screens. */
@RunWith(RobolectricTestRunner::class)
class FoodTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = Prefs(app)
    /**
     * Converts Calendar's Sunday-first numbering (1..7) to a Monday-first day number. For example,
     * Monday 2 gives (2+5)%7+1 = 1, Saturday 7 gives 12%7+1 = 6, and Sunday 1 gives 6%7+1 = 7.
     * This is the Day value the meal plan rows are filtered by.
     */
    private val today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1

    @Before
    fun paidUser() {
        // Resets the class-level auth, Firestore, analytics and billing records so that documents,
        // events and purchases from an earlier test cannot leak into assertions such as the exact
        // event list in f9.
        FirebaseAuth.reset()
        FirebaseFirestore.reset()
        FirebaseAnalytics.loggedEvents.clear()
        BillingClient.testPurchases.clear()
        prefs.setPurchase(true) // MainActivity shows the food tab only to a paying user
        // These two prefs choose which plan the food tab loads, so they must match the arguments
        // of every getMealPlan and getMealPlanDetail call below.
        prefs.dietTypeMealPlan = "Vegetarian"
        prefs.fitnessGoalMealPlan = "Build Muscle"
    }

    /**
     * Runs all work queued on the paused main looper, including posted UI updates and task
     * callbacks, so assertions see completed state.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun foodTab(): AppCompatActivity {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow attaches the fragment synchronously, so its views are reachable through
        // host.findViewById as soon as this returns.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, FragmentDietRecipe()).commitNow()
        idle()
        return host
    }

    private fun rows(host: Activity): List<View> {
        val rv = host.findViewById<RecyclerView>(R.id.rv_food)
        // Without an explicit measure and layout the RecyclerView creates no children in a test.
        // Exact 1080x5000 specs leave room for every row used here, such as the nine recipes, but
        // any row beyond 5000 px would not be returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 5000)
        // Returns only the attached child views, in screen order, so indexes match the adapter
        // order for lists that fit.
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun titles(host: Activity) = rows(host).map { it.findViewById<TextView>(R.id.tv_food_title).text.toString() }

    /**
     * Fails first if the intent targets a different activity, then creates, starts and resumes the
     * target with that same intent so it reads the real extras.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent): T {
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    private fun openRecipe(host: Activity, title: String): Intent {
        host.findViewById<View>(R.id.tv_tab_recipes).performClick()
        // Matches the title exactly and throws if no recipe row carries it. nextStartedActivity
        // then consumes the intent, so each click's intent can be read only once.
        rows(host).first { it.findViewById<TextView>(R.id.tv_food_title).text == title }.performClick()
        return shadowOf(host).nextStartedActivity
    }

    private fun signedInWithUserDoc(): String {
        // Signing up makes currentUser available synchronously here. The user document with a
        // SignUp map is written before the screens open, so later favourite writes update an
        // existing UserData document.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("cook@example.com", "secret1")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        FirebaseFirestore.getInstance().collection("UserData").document(uid).set(hashMapOf("SignUp" to hashMapOf("Name" to "Cook")))
        return uid
    }

    /**
     * Reads the "Food" map of the user's document and returns the list stored under one key
     * ("Recipes" or "Plan"). It takes result straight off the task, so callers idle first to let
     * the writes land.
     */
    @Suppress("UNCHECKED_CAST")
    private fun food(uid: String, key: String) = (FirebaseFirestore.getInstance().collection("UserData").document(uid)
        .get().result!!.data!!["Food"] as Map<String, Any>)[key] as List<Map<String, Any>>

    @Test
    fun f5_foodTabShowsTodaysPlanAndOpensEachScreen() {
        val host = foodTab()
        // The expected titles and their order come from the same DatabaseHelper plan the fragment
        // shows, cut to today's day number.
        val plan = DatabaseHelper(app).getMealPlan("Vegetarian", "Build Muscle").filter { it.Day == today }
        assertEquals(plan.map { it.receipeTitle }, titles(host))
        // On the plan tab the filter button is hidden. Later tests show it only on the recipes and
        // favourites tabs.
        assertEquals(View.GONE, host.findViewById<View>(R.id.fl_filter).visibility)
        rows(host)[0].performClick()
        val mealIntent = shadowOf(host).nextStartedActivity
        assertEquals(MealPlanDetailActivity::class.java.name, mealIntent.component!!.className)
        assertEquals("Plan", mealIntent.getStringExtra("type"))
        assertEquals(today, mealIntent.getIntExtra("day", 0))
        // The plan intent carries servings as the String "2", while the recipe intent below
        // carries it as the Int 1, so each screen must read its extra with the matching type.
        assertEquals("2", mealIntent.getStringExtra("yourservings"))

        host.findViewById<View>(R.id.tv_tab_recipes).performClick()
        // The recipes tab lists all nine recipes, not just today's plan.
        assertEquals(9, rows(host).size)
        val recipeIntent = openRecipe(host, "Lentil Soup")
        assertEquals(ReceipeDetailActivity::class.java.name, recipeIntent.component!!.className)
        assertEquals("Recipes", recipeIntent.getStringExtra("type"))
        assertEquals(1, recipeIntent.getIntExtra("yourservings", 0))
        assertEquals("380", recipeIntent.getStringExtra("calories"))
    }

    @Test
    fun f5_paidUsersFoodTabShowsTheFoodScreen() {
        // The stand-in owns this test's purchase, so MainActivity's premium sync leaves the paid flag set.
        BillingClient.testPurchases[BillingClient.SkuType.SUBS] = mutableListOf(Purchase(
            "{\"productId\":\"ab_monthly\",\"purchaseToken\":\"t1\",\"purchaseState\":1,\"acknowledged\":true}", "c2ln"))
        // The subscription purchase is registered before MainActivity is built, because its
        // premium check runs during setup.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // Setting selectedItemId fires the bottom navigation listener, which swaps the fragment in
        // R.id.container. Pending transactions and the looper are then drained before checking.
        main.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.nav_food
        main.supportFragmentManager.executePendingTransactions()
        idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is FragmentDietRecipe)
        assertEquals(3, rows(main).size)
        // The paid flag is still true after MainActivity's purchase check has run against the
        // registered subscription.
        assertTrue(prefs.getPurchase())
    }

    @Test
    fun f6_filterButtonOpensFilterAndResultRefiltersList() {
        val host = foodTab()
        host.findViewById<View>(R.id.tv_tab_recipes).performClick()
        host.findViewById<View>(R.id.fl_filter).performClick()
        val filter = shadowOf(host).nextStartedActivity
        assertEquals(FilterRecipeActivity::class.java.name, filter.component!!.className)
        // The filter screen is told which set of filters it edits: "AllRecp" from the recipes tab
        // and "FavRecp" from the favourites tab (checked at the end).
        assertEquals("AllRecp", filter.getStringExtra("RecipeType"))

        prefs.dietType = "Vegan"
        prefs.prepareTime = "Up to 15 min"
        // The returned intent is empty, so the host must re-read the filter prefs itself when a
        // RESULT_OK comes back. The two matching recipes keep list order.
        shadowOf(host).receiveResult(filter, Activity.RESULT_OK, Intent())
        assertEquals(listOf("Oat Berry Bowl", "Chef's Chickpea Salad"), titles(host))

        prefs.dietType = "Any"
        prefs.prepareTime = "Any"
        // Diet and time are reset to "Any" so only the calorie limit narrows the list, leaving one
        // recipe.
        prefs.calories = "Up to 300 calories"
        host.findViewById<View>(R.id.fl_filter).performClick()
        shadowOf(host).receiveResult(shadowOf(host).nextStartedActivity, Activity.RESULT_OK, Intent())
        assertEquals(listOf("Oat Berry Bowl"), titles(host))

        host.findViewById<View>(R.id.tv_tab_fav).performClick()
        host.findViewById<View>(R.id.fl_filter).performClick()
        assertEquals("FavRecp", shadowOf(host).nextStartedActivity.getStringExtra("RecipeType"))
    }

    @Test
    fun f7_filterRowPicksValueFromList() {
        val filter = Robolectric.buildActivity(FilterRecipeActivity::class.java,
            Intent(app, FilterRecipeActivity::class.java).putExtra("RecipeType", "AllRecp")).setup().get()
        assertEquals("Any", filter.findViewById<TextView>(R.id.tv_diet).text.toString())
        filter.findViewById<View>(R.id.rel_diet).performClick()
        val pick = shadowOf(filter).nextStartedActivityForResult
        // The row passes which filter it edits as "type", and the selection list uses it to pick
        // its options.
        assertEquals("diet", pick.intent.getStringExtra("type"))

        val list = start(FilterRecipeSelectionActivity::class.java, pick.intent)
        assertEquals(app.getString(R.string.filterPlan).uppercase(), list.findViewById<TextView>(R.id.tv_title_filter).text.toString())
        assertEquals(app.getString(R.string.filter_des), list.findViewById<TextView>(R.id.tv_desc).text.toString())
        val rv = list.findViewById<RecyclerView>(R.id.rv_receipes_filter)
        // measure(0, 0) passes UNSPECIFIED specs. The layout call then gives the four options room
        // to be bound.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 2000)
        assertEquals(4, rv.childCount)
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById<View>(R.id.iv_select).visibility)
        // Only the currently chosen option (index 0 while the diet is "Any") shows its tick, and
        // the others stay INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, rv.getChildAt(2).findViewById<View>(R.id.iv_select).visibility)
        rv.getChildAt(2).performClick()
        rv.getChildAt(2).performClick() // a quick second tap, before the list is laid out again
        assertTrue(list.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        val chosen = shadowOf(list).resultIntent
        // Index 2 resolves to "High Protein". The double tap still leaves one finished result
        // carrying that single value.
        assertEquals("High Protein", chosen.getStringExtra("result"))

        // Feeding the chosen intent back to the filter screen updates only the diet label. Nothing
        // is saved until apply.
        shadowOf(filter).receiveResult(pick.intent, Activity.RESULT_OK, chosen)
        assertEquals("High Protein", filter.findViewById<TextView>(R.id.tv_diet).text.toString())
    }

    @Test
    fun f8_applySavesTheFavouriteSetAndClearResetsLabels() {
        // The favourite set has its own prefs, so the FavRecp screen shows this value while the
        // recipe set would still read "Any".
        prefs.favCalories = "Up to 400 calories"
        val filter = Robolectric.buildActivity(FilterRecipeActivity::class.java,
            Intent(app, FilterRecipeActivity::class.java).putExtra("RecipeType", "FavRecp")).setup().get()
        assertEquals("Up to 400 calories", filter.findViewById<TextView>(R.id.tv_calories).text.toString())
        filter.findViewById<View>(R.id.rel_preparationtime).performClick()
        val pick = shadowOf(filter).nextStartedActivityForResult
        shadowOf(filter).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("result", "Up to 25 min"))
        filter.findViewById<View>(R.id.btnapply).performClick()
        assertEquals("Up to 25 min", prefs.favPrepareTime)
        assertEquals("Up to 400 calories", prefs.favCalories)
        // Apply on the favourite set writes only the fav* prefs. The plain prepareTime keeps the
        // "Any" of a fresh app.
        assertEquals("Any", prefs.prepareTime)
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)
        assertTrue(filter.isFinishing)

        val again = Robolectric.buildActivity(FilterRecipeActivity::class.java,
            Intent(app, FilterRecipeActivity::class.java).putExtra("RecipeType", "FavRecp")).setup().get()
        // A fresh FavRecp screen first reads the saved favourite values. Clear then puts every
        // label back to "Any".
        again.findViewById<View>(R.id.btnclear).performClick()
        for (id in listOf(R.id.tv_diettype, R.id.tv_diet, R.id.tv_preparationtime, R.id.tv_calories)) {
            assertEquals("Any", again.findViewById<TextView>(id).text.toString())
        }
        assertEquals(Activity.RESULT_OK, shadowOf(again).resultCode)
        // Clear changes the labels and sets RESULT_OK, but the saved favourite pref still holds
        // the value applied earlier.
        assertEquals("Up to 25 min", prefs.favPrepareTime)
    }

    @Test
    fun f9_detailScreensShowTheEntryAndItsLines() {
        val host = foodTab()
        // Row 0 is the first entry of today's plan, as checked in the first test.
        rows(host)[0].performClick()
        val mealIntent = shadowOf(host).nextStartedActivity
        val meal = start(MealPlanDetailActivity::class.java, mealIntent)
        val name = mealIntent.getStringExtra("recipeName")
        assertEquals(name, meal.findViewById<TextView>(R.id.tvtoolbartitle).text.toString())
        assertEquals("Vegetarian", meal.findViewById<TextView>(R.id.tvDietType).text.toString())
        assertEquals("2 Total Serves", meal.findViewById<TextView>(R.id.tv_total_serves).text.toString())
        // The detail rows must equal the database lines for this recipe on today's day under the
        // same diet and goal, and there are more than two of them.
        val lines = DatabaseHelper(app).getMealPlanDetail(name, today, "Vegetarian", "Build Muscle")!!
        assertTrue(lines.size > 2)
        assertEquals(lines.size, meal.findViewById<RecyclerView>(R.id.rv_list).adapter!!.itemCount)

        val recipe = start(ReceipeDetailActivity::class.java, openRecipe(host, "Baked Salmon and Greens"))
        assertEquals("480 calories", recipe.findViewById<TextView>(R.id.tv_caloriesmeal).text.toString())
        assertEquals("40g", recipe.findViewById<TextView>(R.id.tv_protin).text.toString())
        assertEquals("1 Total Serves", recipe.findViewById<TextView>(R.id.tv_total_serves).text.toString())
        // The second argument 1 is the same servings value the recipe intent carried in the first
        // test.
        assertEquals(DatabaseHelper(app).getRecipeDetail("Baked Salmon and Greens", 1)!!.size,
            recipe.findViewById<RecyclerView>(R.id.rv_list).adapter!!.itemCount)
        // Exactly two events: one for each detail screen opened. Neither screen logs anything else
        // before this point.
        assertEquals(listOf("recipe_opened", "recipe_opened"), FirebaseAnalytics.loggedEvents)
    }

    @Test
    fun f10_recipeFavouriteTogglesBothWaysInDbFirestoreAndList() {
        val uid = signedInWithUserDoc()
        val host = foodTab()
        // Sign-in comes before the screens open, so the favourite can be written under this user's
        // document.
        val recipe = start(ReceipeDetailActivity::class.java, openRecipe(host, "Chef's Chickpea Salad"))
        val heart = recipe.findViewById<ImageView>(R.id.iv_like)
        heart.performClick()
        idle()
        assertEquals(R.drawable.fav_fill, shadowOf(heart.drawable).createdFromResId)
        // The title is stored with its apostrophe doubled, in the escaped form the app keeps in
        // the database.
        assertEquals(listOf(mapOf("Favourite" to "1", "ReceipeTitle" to "Chef''s Chickpea Salad")), food(uid, "Recipes"))
        assertTrue(FirebaseAnalytics.loggedEvents.contains("recipe_add_favourite"))
        host.findViewById<View>(R.id.tv_tab_fav).performClick()
        // The favourites tab re-reads the database when selected, so the recipe appears without
        // reopening the fragment.
        assertEquals(listOf("Chef's Chickpea Salad"), titles(host))

        heart.performClick()
        idle()
        // Unfavouriting rewrites the same single entry with "0" instead of removing it or adding a
        // second one.
        assertEquals(listOf(mapOf("Favourite" to "0", "ReceipeTitle" to "Chef''s Chickpea Salad")), food(uid, "Recipes"))
        assertEquals(0, DatabaseHelper(app).getAllRecipes().count { it.fav == 1 })
        // Removing a favourite logs no second add event, so the count stays at one.
        assertEquals(1, FirebaseAnalytics.loggedEvents.count { it == "recipe_add_favourite" })
    }

    @Test
    fun f10_mealPlanFavouriteStoresPlanEntry() {
        val uid = signedInWithUserDoc()
        val host = foodTab()
        // Row 1 is a lunch entry, as the MealType check below requires.
        rows(host)[1].performClick()
        val intent = shadowOf(host).nextStartedActivity
        // the same recipe kept as a favourite on another day
        val otherDay = mapOf("Day" to "${today % 7 + 1}", "Favourite" to "1", "MealType" to "Lunch",
            "RecipeName" to intent.getStringExtra("recipeName")!!.replace("'", "''"))
        FirebaseFirestore.getInstance().collection("UserData").document(uid)
            .update("Food", hashMapOf("Plan" to arrayListOf(otherDay)))
        val meal = start(MealPlanDetailActivity::class.java, intent)
        meal.findViewById<View>(R.id.iv_like).performClick()
        idle()
        // Destructuring takes the first two entries: the seeded one must come first and unchanged,
        // and the new entry second.
        val (kept, entry) = food(uid, "Plan")
        assertEquals(otherDay, kept)
        assertEquals("1", entry["Favourite"])
        assertEquals(today.toString(), entry["Day"])
        assertEquals("Lunch", entry["MealType"])
        // The new plan entry also records the fitness goal, which the seeded entry lacks.
        assertEquals("Build Muscle", entry["FitnessGoal"])
        val favs = DatabaseHelper(app).getMealPlan("Vegetarian", "Build Muscle").filter { it.fav == 1 }
        // Only today's entry is marked in the local database. The other day's entry, which exists
        // only in Firestore, is not copied in.
        assertEquals(listOf(intent.getStringExtra("recipeName") to today), favs.map { it.receipeTitle to it.Day })
    }
}
