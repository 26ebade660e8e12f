/*
 * Shows a three-tab food list: today's meal-plan entries, all recipes, or favourites, with the
 * recipe and favourites tabs narrowed by filter values stored in Prefs. Each tab click, resume and
 * accepted filter result runs load, which refills rows, rebuilds the two image-URL lists position
 * by position with rows, recolours the tabs and notifies the adapter. FoodAdapter reads rows and
 * both image lists by position, so all three must be rebuilt together before the notify. A row tap
 * sends the item's fields as extras to the meal-plan or recipe detail screen.
 */
package com.fenraria.thirtydayabchallengefree.food

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ccom.ornateapps.squat.food.model.MealPlan
import ccom.ornateapps.squat.food.model.MealPlanImgList
import com.bumptech.glide.Glide
import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.food.model.Receipe
import com.fenraria.thirtydayabchallengefree.food.model.ReceipesImgList
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import java.util.Calendar

/**
 * The Food tab (premium users only): today's meal plan for the Prefs diet type and fitness goal,
 * all recipes and the favourites, the last two narrowed by their Prefs filter set. A tap opens
 * the meal-plan or recipe detail screen.
 */
class FragmentDietRecipe : Fragment() {
    /**
     * Request code that onActivityResult checks to pick out the filter screen's result.
     */
    private val FILTER_CODE = 21
    private lateinit var pref: Prefs
    private lateinit var db: DatabaseHelper
    private var tab = 0 // 0 meal plan, 1 recipes, 2 favourites
    /**
     * On the favourites tab this holds both item types at once, so every reader checks the type
     * with as? or is.
     */
    private val rows = ArrayList<Any>() // MealPlan or Receipe
    private val tabs = intArrayOf(R.id.tv_tab_plan, R.id.tv_tab_recipes, R.id.tv_tab_fav)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_diet_recipe, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // pref and db are lateinit and set here, so load must not run before onViewCreated;
        // onResume comes after it.
        pref = Prefs(requireActivity())
        db = DatabaseHelper(requireActivity())
        val rv = view.findViewById<RecyclerView>(R.id.rv_food)
        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = FoodAdapter()
        // The index i is also the tab number, so the order of tabs must match the 0/1/2 meaning of
        // tab.
        tabs.forEachIndexed { i, id -> view.findViewById<View>(id).setOnClickListener { tab = i; load() } }
        view.findViewById<View>(R.id.fl_filter).setOnClickListener {
            val intent = Intent(activity, FilterRecipeActivity::class.java)
            // The filter screen is told which filter set to edit: the favourites set on tab 2,
            // otherwise the all-recipes set, since the button is hidden on tab 0.
            intent.putExtra("RecipeType", if (tab == 2) "FavRecp" else "AllRecp")
            startActivityForResult(intent, FILTER_CODE)
        }
    }

    // The detail screens change favourites, so the list is read again whenever the tab shows.
    override fun onResume() {
        super.onResume()
        load()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result reloads here; onResume also runs on return from the filter screen and
        // reloads there too.
        if (requestCode == FILTER_CODE && resultCode == Activity.RESULT_OK) load()
    }

    /** Day 1-7 of the weekly plan: Monday is day 1. */
    private fun planDay() = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1

    private fun load() {
        // With no view, either before onCreateView or after onDestroyView, nothing is loaded and
        // rows keeps its old contents.
        val v = view ?: return
        rows.clear()
        val recipes = db.getAllRecipes()
        val header = v.findViewById<TextView>(R.id.tv_food_header)
        if (tab == 0) {
            // planDay turns Calendar's Sunday=1..Saturday=7 into a Monday-first day: Monday (2)
            // gives (2+5)%7+1 = 1 and Sunday (1) gives 7.
            val day = planDay()
            // One entry per meal; with "Any" diet or goal the first fitting plan is shown.
            rows.addAll(db.getMealPlan(pref.dietTypeMealPlan, pref.fitnessGoalMealPlan)
                .filter { it.Day == day }.distinctBy { it.mealType })
            header.text = getString(R.string.food_plan_day, day, pref.dietTypeMealPlan, pref.fitnessGoalMealPlan)
        } else {
            val fav = tab == 2
            val diet = if (fav) pref.favDietType else pref.dietType
            val category = if (fav) pref.favDiet else pref.diet1
            val time = if (fav) pref.favPrepareTime else pref.prepareTime
            val calories = if (fav) pref.favCalories else pref.calories
            // Favourites join recipes with fav == 1 and meal-plan entries with fav == 1 from the
            // unrestricted "Any"/"Any" plan query; the recipes tab starts from every recipe.
            val shown = recipes.filter { !fav || it.fav == 1 } +
                (if (fav) db.getMealPlan("Any", "Any").filter { it.fav == 1 } else emptyList())
            rows.addAll(shown.filter { item ->
                val r = item as? Receipe ?: recipes.firstOrNull { it.receipeTitle == (item as MealPlan).receipeTitle }
                val plan = item as? MealPlan
                matches(diet, plan?.DietType ?: r?.DietType) && matches(category, r?.category) &&
                    atMost(time, plan?.pre_Time ?: r?.pre_Time) && atMost(calories, plan?.calories ?: r?.calories?.toString())
            })
            header.text = getString(R.string.food_count, rows.size)
        }
        // Both lists run parallel to rows: index i holds row i's URL in the list for its type and
        // an empty string in the other, which onBindViewHolder relies on.
        MealPlanImgList.arrMealPlanImg = ArrayList(rows.map { (it as? MealPlan)?.imgUrl ?: "" })
        ReceipesImgList.arrReceipesImg = ArrayList(rows.map { (it as? Receipe)?.imgUrl ?: "" })
        // The plan tab is chosen by diet type and fitness goal, not by a filter set, so the filter
        // button is hidden there.
        v.findViewById<View>(R.id.fl_filter).visibility = if (tab == 0) View.GONE else View.VISIBLE
        v.findViewById<View>(R.id.tv_food_empty).visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
        tabs.forEachIndexed { i, id ->
            v.findViewById<TextView>(id).setTextColor(ContextCompat.getColor(requireContext(),
                if (i == tab) R.color.colorPrimary else android.R.color.darker_gray))
        }
        // The adapter was set in onViewCreated, so it is present whenever the view is.
        v.findViewById<RecyclerView>(R.id.rv_food).adapter!!.notifyDataSetChanged()
    }

    /**
     * Null, empty or the localised "any" string each mean no restriction.
     */
    private fun isAny(filter: String?) = filter.isNullOrEmpty() || filter == getString(R.string.any)

    private fun matches(filter: String?, value: String?) = isAny(filter) || filter == value

    /** A time or calorie option reads as an upper limit: "Up to 30 min" keeps "25 min". */
    private fun atMost(filter: String?, value: String?): Boolean {
        if (isAny(filter)) return true
        // isAny has already returned for null, so filter is non-null here. An option with no
        // digits keeps every item, and only the first run of digits counts, so "300-500" reads as
        // 300.
        val limit = Regex("\\d+").find(filter!!)?.value?.toInt() ?: return true
        // A missing value, or one with no digits, fails any numeric limit: with limit 30, "25 min"
        // gives 25 and passes, while "quick" is dropped.
        val n = Regex("\\d+").find(value ?: "")?.value?.toInt() ?: return false
        return n <= limit
    }

    private fun open(item: Any) {
        val intent: Intent
        if (item is MealPlan) {
            intent = Intent(activity, MealPlanDetailActivity::class.java)
            intent.putExtra("recipeName", item.receipeTitle)
            intent.putExtra("category", item.mealType)
            intent.putExtra("diet_type", item.DietType)
            intent.putExtra("FitnessGoal", item.FitnessGoal)
            intent.putExtra("fat", item.fat ?: 0f)
            intent.putExtra("carbs", item.carbs ?: 0f)
            // Meal-plan protein is text, and text that does not parse as a number is sent as 0.
            intent.putExtra("protine", item.protine?.toFloatOrNull() ?: 0f)
            intent.putExtra("yourservings", item.yourServings)
            // Plan calories are already text, while the recipe branch converts its number to text,
            // so both detail screens receive a String extra.
            intent.putExtra("calories", item.calories)
            intent.putExtra("pretime", item.pre_Time)
            intent.putExtra("imgurl", item.imgUrl)
            // fav is sent as the text "0" or "1", with a missing flag sent as "0".
            intent.putExtra("fav", (item.fav ?: 0).toString())
            intent.putExtra("day", item.Day ?: 1)
            intent.putExtra("type", "Plan")
        } else {
            val r = item as Receipe
            intent = Intent(activity, ReceipeDetailActivity::class.java)
            intent.putExtra("recipeName", r.receipeTitle)
            intent.putExtra("category", r.mealType)
            intent.putExtra("diet_type", r.DietType)
            intent.putExtra("FitnessGoal", r.FitnessGoal)
            intent.putExtra("fat", r.fat ?: 0f)
            intent.putExtra("carbs", r.carbs ?: 0f)
            intent.putExtra("protine", r.protine ?: 0f)
            intent.putExtra("yourservings", r.yourServings ?: 0)
            intent.putExtra("calories", (r.calories ?: 0).toString())
            intent.putExtra("pretime", r.pre_Time)
            intent.putExtra("imgurl", r.imgUrl)
            intent.putExtra("fav", (r.fav ?: 0).toString())
            intent.putExtra("day", r.Day ?: 1)
            intent.putExtra("type", "Recipes")
        }
        startActivity(intent)
    }

    private inner class FoodAdapter : RecyclerView.Adapter<FoodAdapter.Holder>() {
        inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
            val image: ImageView = v.findViewById(R.id.iv_food)
            val title: TextView = v.findViewById(R.id.tv_food_title)
            val desc: TextView = v.findViewById(R.id.tv_food_desc)
            val fav: ImageView = v.findViewById(R.id.iv_food_fav)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_food, parent, false))

        override fun getItemCount() = rows.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = rows[position]
            val plan = item as? MealPlan
            val r = item as? Receipe
            holder.title.text = plan?.receipeTitle ?: r?.receipeTitle
            holder.desc.text = getString(R.string.food_row_desc, plan?.mealType ?: r?.mealType,
                plan?.pre_Time ?: r?.pre_Time, plan?.calories ?: r?.calories?.toString())
            // INVISIBLE rather than GONE keeps the icon's space in the row.
            holder.fav.visibility = if ((plan?.fav ?: r?.fav) == 1) View.VISIBLE else View.INVISIBLE
            // The image URL comes from the list for this row's type at the same position as in
            // rows, so load must rebuild both lists before notifying.
            val img = if (plan != null) MealPlanImgList.arrMealPlanImg[position] else ReceipesImgList.arrReceipesImg[position]
            Glide.with(holder.image).load(img).into(holder.image)
            // The listener captures this bind's item, so a recycled holder opens whatever it was
            // last bound to.
            holder.itemView.setOnClickListener { open(item) }
        }
    }
}
