/*
 * The app's local SQLite store: the six 30-day plans (day completion, exercises with calories per
 * BMI band, exercise descriptions), per-day workout totals, weights, progress photos, water, steps,
 * recipes and meal plans with favourite flags. Its content is sample data generated here on first
 * creation. All values go in as SQL parameters or ContentValues.
 *
 * Exercise image names (each is a drawable and, except plank and the side planks, which show
 * images, a raw video): crunches, bicycle_crunches, leg_raises, mountain_climbers, russian_twist,
 * plank, side_plank_left, side_plank_right.
 * Food values: diet types Vegetarian, Non-Vegetarian, Vegan; fitness goals Lose Weight, Build
 * Muscle, Stay Fit; meal types (mealType) Breakfast, Lunch, Dinner; diets (category) Balanced,
 * High Protein, Low Carb; pre_Time "<n> min"; meal plans cover days 1-7.
 */
package com.fenraria.thirtydayabchallengefree.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import ccom.ornateapps.squat.food.model.MealPlan
import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.food.model.Receipe
import com.fenraria.thirtydayabchallengefree.model.*
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Opens ab_challenge.db at schema version 1. onCreate runs only when the file does not exist yet,
 * so the seed data is written once per install.
 */
class DatabaseHelper(private val context: Context) :
    SQLiteOpenHelper(context, "ab_challenge.db", null, 1) {

    /**
     * Seed exercise: image is stored as ExerciseImage, reps is the base count that seedExercises
     * raises, and desc holds instruction lines separated by '|'.
     */
    private class Ex(val image: String, val name: String, val reps: Int, val desc: String)

    /**
     * Seed recipe: ingredients and method are '|'-separated lines and time is minutes. category
     * must be one of the three names in seedFood's CatId list.
     */
    private class Rc(
        val title: String, val meal: String, val diet: String, val goal: String, val category: String,
        val time: Int, val kcal: Int, val fat: Float, val carbs: Float, val protein: Float,
        val ingredients: String, val method: String
    )

    companion object {
        /**
         * Order matters: seedFood lets a plan of the diet at index d use recipes of any diet at
         * index d or lower. Vegan recipes thus appear in all three plans, and Non-Vegetarian
         * recipes only in their own.
         */
        val DIET_TYPES = listOf("Vegan", "Vegetarian", "Non-Vegetarian") // each fits the next ones
        /**
         * Order matters: seedFood gives index 1 (Build Muscle) two servings per meal, and the
         * index shifts which recipe each day gets.
         */
        val FITNESS_GOALS = listOf("Lose Weight", "Build Muscle", "Stay Fit")
        val MEAL_TYPES = listOf("Breakfast", "Lunch", "Dinner")

        /**
         * Order matters: seedExercises picks entries by (day + level index + position) modulo the
         * list size, so reordering changes every seeded day.
         */
        private val EXERCISES = listOf(
            Ex("crunches", "Crunches", 12, "Lie on your back, knees bent, feet flat.|Lift your shoulders toward your knees using your abs.|Lower slowly and repeat."),
            Ex("bicycle_crunches", "Bicycle Crunches", 10, "Lie on your back, hands behind your head.|Bring one elbow to the opposite knee while the other leg stretches out.|Switch sides in a pedalling motion."),
            Ex("leg_raises", "Leg Raises", 8, "Lie flat with your legs straight.|Raise your legs to a right angle, keeping your lower back down.|Lower them slowly without touching the floor."),
            Ex("plank", "Plank", 20, "Rest on your forearms and toes, body in a straight line.|Keep your abs tight and your hips level.|Hold the position and breathe steadily."),
            Ex("mountain_climbers", "Mountain Climbers", 16, "Start in a high plank.|Drive one knee toward your chest, then switch legs quickly.|Keep your hips low and your back flat."),
            Ex("side_plank_left", "Side Plank Left", 10, "Lie on your left side, resting on your left forearm.|Lift your hips so your body forms a straight line.|Hold, keeping your core tight."),
            Ex("side_plank_right", "Side Plank Right", 10, "Lie on your right side, resting on your right forearm.|Lift your hips so your body forms a straight line.|Hold, keeping your core tight."),
            Ex("russian_twist", "Russian Twist", 14, "Sit with knees bent and lean back slightly.|Twist your torso to touch the floor on each side.|Keep your feet down for an easier version.")
        )

        /**
         * Every meal type has a Vegan recipe, so each diet's filtered list in seedFood has at
         * least one entry. The modulo there therefore never divides by zero.
         */
        private val RECIPES = listOf(
            Rc("Oat Berry Bowl", "Breakfast", "Vegan", "Lose Weight", "Balanced", 10, 290, 6f, 48f, 9f, "1/2 cup rolled oats|1 cup almond milk|1/2 cup mixed berries|1 tsp chia seeds", "Simmer the oats in the milk for 5 minutes.|Top with berries and chia seeds."),
            Rc("Spinach Omelette", "Breakfast", "Vegetarian", "Build Muscle", "High Protein", 10, 320, 22f, 4f, 24f, "3 eggs|1 cup spinach|30 g feta|Salt and pepper", "Whisk the eggs with salt and pepper.|Wilt the spinach in a pan, add the eggs and feta.|Cook until set and fold."),
            Rc("Turkey Egg Wrap", "Breakfast", "Non-Vegetarian", "Stay Fit", "Balanced", 15, 380, 14f, 30f, 32f, "1 wholegrain tortilla|2 eggs|50 g turkey slices|Handful of lettuce", "Scramble the eggs.|Fill the tortilla with eggs, turkey and lettuce and roll it up."),
            Rc("Chef's Chickpea Salad", "Lunch", "Vegan", "Lose Weight", "Low Carb", 15, 350, 14f, 38f, 14f, "1 cup chickpeas|1 cucumber|1 tomato|1 tbsp olive oil|Lemon juice", "Chop the vegetables.|Mix with chickpeas, oil and lemon juice."),
            Rc("Paneer Quinoa Bowl", "Lunch", "Vegetarian", "Build Muscle", "High Protein", 25, 520, 22f, 45f, 30f, "100 g paneer|1/2 cup quinoa|1 bell pepper|1 tsp cumin", "Cook the quinoa.|Fry the paneer and pepper with cumin.|Serve over the quinoa."),
            Rc("Grilled Chicken Salad", "Lunch", "Non-Vegetarian", "Lose Weight", "Low Carb", 20, 410, 16f, 12f, 45f, "150 g chicken breast|2 cups mixed greens|1/2 avocado|1 tbsp olive oil", "Season and grill the chicken for 6 minutes a side.|Slice and serve over the greens with avocado and oil."),
            Rc("Lentil Soup", "Dinner", "Vegan", "Stay Fit", "Balanced", 35, 380, 7f, 55f, 22f, "1 cup red lentils|1 carrot|1 onion|3 cups vegetable stock", "Soften the onion and carrot.|Add lentils and stock and simmer 25 minutes.|Blend until smooth."),
            Rc("Veggie Stir Fry with Tofu", "Dinner", "Vegetarian", "Lose Weight", "Low Carb", 20, 400, 18f, 28f, 26f, "150 g tofu|2 cups mixed vegetables|1 tbsp soy sauce|1 tsp sesame oil", "Brown the tofu in sesame oil.|Add the vegetables and stir fry 5 minutes.|Finish with soy sauce."),
            Rc("Baked Salmon and Greens", "Dinner", "Non-Vegetarian", "Build Muscle", "High Protein", 25, 480, 24f, 10f, 40f, "150 g salmon fillet|1 cup broccoli|1 lemon|1 tsp olive oil", "Bake the salmon at 200 C for 15 minutes.|Steam the broccoli.|Serve with lemon and oil.")
        )
    }

    /**
     * The six plan names are resolved from string resources in this order. Stored Level values are
     * these texts, so lookups must pass the same text, and the list index is the level number
     * seedExercises uses.
     */
    private fun levels() = listOf(
        R.string.beginnerlevel1, R.string.beginnerlevel2, R.string.intermediatelevel1,
        R.string.intermediatelevel2, R.string.advancelevel1, R.string.advancelevel2
    ).map { context.getString(it) }

    override fun onCreate(db: SQLiteDatabase) {
        // Creates all ten tables. WorkoutInfoTbl gets six generated columns, burnCalories_Level1
        // through burnCalories_Level6, one per calorie band. Only the tables with a primary key
        // reject or replace duplicate keys.
        listOf(
            "WorkoutLevelTbl(Level TEXT, Day INTEGER, IsComplete INTEGER DEFAULT 0)",
            "WorkoutInfoTbl(Level TEXT, Day INTEGER, Pos INTEGER, ExerciseImage TEXT, ExerciseName TEXT, ExerciseReps TEXT, " +
                (1..6).joinToString { "burnCalories_Level$it INTEGER" } + ")",
            "ExerciseDescTbl(ExerciseName TEXT PRIMARY KEY, Description TEXT)",
            "CaloriesTbl(Day TEXT PRIMARY KEY, Calories TEXT, WorkoutCount TEXT)",
            "weightTbl(Date TEXT PRIMARY KEY, Weight REAL, Month TEXT, Unit TEXT, DateMs INTEGER)",
            "ImageTbl(ImageData TEXT, Date TEXT)",
            "WaterTbl(WaterDate TEXT PRIMARY KEY, WaterMonth TEXT, DailyWaterGoal TEXT, WaterQuntity TEXT, EveryDayWater TEXT, AlreadyDrinkGlass TEXT, DateMs INTEGER)",
            "WalkTbl(DateSteps TEXT PRIMARY KEY, TodaySteps TEXT, TotalSteps TEXT)",
            "RecipeTbl(Title TEXT, Ingredients TEXT, Methods TEXT, PreTime TEXT, Calories INTEGER, Fat REAL, Carbs REAL, Protine REAL, " +
                "Servings INTEGER, MealType TEXT, ImgUrl TEXT, Day INTEGER, DietType TEXT, FitnessGoal TEXT, CatId INTEGER, Category TEXT, Fav INTEGER DEFAULT 0)",
            "MealPlanTbl(Day INTEGER, DietType TEXT, FitnessGoal TEXT, MealType TEXT, Title TEXT, Servings TEXT, Fav INTEGER DEFAULT 0)"
        ).forEach { db.execSQL("CREATE TABLE $it") }
        // Six plans times 30 days gives 180 rows, all starting incomplete through the column
        // default.
        levels().forEach { level ->
            for (day in 1..30) db.insert("WorkoutLevelTbl", null, cv("Level" to level, "Day" to day))
        }
        seedExercises(db)
        seedFood(db)
    }

    /**
     * Dropping every table and reseeding discards all user records (weights, water, steps, photos,
     * favourites) on any version change.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        listOf("WorkoutLevelTbl", "WorkoutInfoTbl", "ExerciseDescTbl", "CaloriesTbl", "weightTbl", "ImageTbl",
            "WaterTbl", "WalkTbl", "RecipeTbl", "MealPlanTbl").forEach { db.execSQL("DROP TABLE IF EXISTS $it") }
        onCreate(db)
    }

    /** Each day of level l (0-5) has 4-8 exercises, more with level and day; reps grow the same way. */
    private fun seedExercises(db: SQLiteDatabase) {
        levels().forEachIndexed { l, level ->
            for (day in 1..30) {
                // Exercises per day are 4 + l/2 + (day-1)/10 with integer division. Level index 0,
                // day 1 has 4; level index 5, day 30 has 4 + 2 + 2 = 8.
                for (pos in 0 until 4 + l / 2 + (day - 1) / 10) {
                    // Rotates through the 8 exercises: level index 0, day 1, position 0 picks
                    // index 1, Bicycle Crunches. Consecutive positions take consecutive entries,
                    // so no exercise repeats within a day of at most 8.
                    val ex = EXERCISES[(day + l + pos) % EXERCISES.size]
                    // Example: Crunches at level index 2, day 10 gives 12 + 4 + 3 = 19, stored as
                    // the text "19 reps".
                    val reps = ex.reps + 2 * l + (day - 1) / 3
                    val v = cv("Level" to level, "Day" to day, "Pos" to pos, "ExerciseImage" to ex.image,
                        "ExerciseName" to ex.name, "ExerciseReps" to "$reps reps")
                    // Integer calories per band: 19 reps gives 19*4/20+1 = 4 in band 1 and
                    // 19*9/20+1 = 9 in band 6. The +1 keeps every value at least 1.
                    for (band in 1..6) v.put("burnCalories_Level$band", reps * (3 + band) / 20 + 1)
                    db.insert("WorkoutInfoTbl", null, v)
                }
            }
        }
        // Descriptions are keyed by the display name, the same text WorkoutInfoTbl stores as
        // ExerciseName.
        EXERCISES.forEach { db.insert("ExerciseDescTbl", null, cv("ExerciseName" to it.name, "Description" to it.desc)) }
    }

    /** Meal plans: for each diet type, goal, day 1-7 and meal, one of the recipes that fit the diet. */
    private fun seedFood(db: SQLiteDatabase) {
        // Every recipe is stored with Day 1, one serving and an empty image URL. CatId is the
        // category's 1-based position in the list, so an unlisted category would give 0.
        RECIPES.forEach { r ->
            db.insert("RecipeTbl", null, cv("Title" to r.title, "Ingredients" to r.ingredients, "Methods" to r.method,
                "PreTime" to "${r.time} min", "Calories" to r.kcal, "Fat" to r.fat, "Carbs" to r.carbs, "Protine" to r.protein,
                "Servings" to 1, "MealType" to r.meal, "ImgUrl" to "", "Day" to 1, "DietType" to r.diet,
                "FitnessGoal" to r.goal, "CatId" to listOf("Balanced", "High Protein", "Low Carb").indexOf(r.category) + 1,
                "Category" to r.category))
        }
        // Writes 3 diets x 3 goals x 7 days x 3 meals = 189 plan rows.
        DIET_TYPES.forEachIndexed { d, diet ->
            FITNESS_GOALS.forEachIndexed { g, goal ->
                for (day in 1..7) MEAL_TYPES.forEach { meal ->
                    val fits = RECIPES.filter { it.meal == meal && DIET_TYPES.indexOf(it.diet) <= d }
                    // Example: a Vegetarian (d = 1) breakfast fits Oat Berry Bowl and Spinach
                    // Omelette. With goal index 0, day 1 picks (1+0)%2 = 1, the omelette, and day
                    // 2 picks the oat bowl. A Vegan plan has one fit per meal, so it repeats the
                    // same dish daily. Build Muscle (g = 1) gets "2" servings.
                    db.insert("MealPlanTbl", null, cv("Day" to day, "DietType" to diet, "FitnessGoal" to goal,
                        "MealType" to meal, "Title" to fits[(day + g) % fits.size].title, "Servings" to if (g == 1) "2" else "1"))
                }
            }
        }
    }

    /**
     * Int, Long, Double and Float keep their numeric type. Anything else, Boolean included, is
     * stored as its text, and null stays null.
     */
    private fun cv(vararg pairs: Pair<String, Any?>) = ContentValues().apply {
        pairs.forEach { (k, v) ->
            when (v) {
                is Int -> put(k, v); is Long -> put(k, v); is Double -> put(k, v); is Float -> put(k, v)
                else -> put(k, v?.toString())
            }
        }
    }

    /**
     * rawQuery takes only strings, so every argument is bound as text and null becomes "". A null
     * level therefore matches only rows holding the empty string. use closes the cursor even if
     * map throws.
     */
    private fun <T> rows(sql: String, vararg args: Any?, map: (Cursor) -> T): ArrayList<T> {
        val list = ArrayList<T>()
        readableDatabase.rawQuery(sql, args.map { it?.toString() ?: "" }.toTypedArray()).use { c ->
            while (c.moveToNext()) list.add(map(c))
        }
        return list
    }

    /**
     * Nulls become "" here too; all other arguments are bound with their own types.
     */
    private fun exec(sql: String, vararg args: Any?) =
        writableDatabase.execSQL(sql, args.map { it ?: "" }.toTypedArray())

    /**
     * Reads the first column of the first row. It is meant for COUNT(*), which always returns
     * exactly one row.
     */
    private fun count(sql: String, vararg args: Any?) = rows(sql, *args) { it.getInt(0) }[0]

    /** Epoch ms of a date text, 0 when it does not parse; "MMM dd, yyyy" also accepts "MMM dd,yyyy". */
    private fun millis(date: String?, pattern: String): Long = try {
        // Whitespace after a comma is removed before parsing, so both comma spacings parse. A null
        // or unparsable date lands in the catch and gives 0.
        SimpleDateFormat(pattern, Locale.US).parse(date!!.trim().replace(Regex(",\\s*"), ","))!!.time
    } catch (e: Exception) {
        0L
    }

    /**
     * Weight dates parse with the comma-without-space pattern, matching the normalisation in
     * millis.
     */
    private fun weightMillis(date: String?) = millis(date, "MMM dd,yyyy")

    // ---- Workout plans ----

    fun countCompletionLevel(level: String?): Int =
        count("SELECT COUNT(*) FROM WorkoutLevelTbl WHERE Level=? AND IsComplete=1", level)

    /**
     * Days come back in order 1 to 30, with IsComplete 1 mapped to true; an unknown level gives an
     * empty list, not null.
     */
    fun getWorkoutDay(level: String?): ArrayList<DayRow>? =
        rows("SELECT Day, IsComplete FROM WorkoutLevelTbl WHERE Level=? ORDER BY Day", level) {
            DayRow(it.getInt(0), it.getInt(1) == 1)
        }

    /**
     * Resets every day of one plan.
     */
    fun restartAllWorkout(level: String?) = exec("UPDATE WorkoutLevelTbl SET IsComplete=0 WHERE Level=?", level)

    /**
     * Marks one day done; repeating the call changes nothing further.
     */
    fun setCompleteWorkout(day: Int, level: String?) =
        exec("UPDATE WorkoutLevelTbl SET IsComplete=1 WHERE Level=? AND Day=?", level, day)

    /**
     * Between 4 and 8 for seeded plans, and 0 for an unknown level or day.
     */
    fun getExersizeCount(level: String?, day: Int): Int =
        count("SELECT COUNT(*) FROM WorkoutInfoTbl WHERE Level=? AND Day=?", level, day)

    /**
     * One entry per exercise of the day, in player order; the caller picks a band column and sums.
     */
    fun getTotalCaloriesForPerticularDay(day: Int, level: String?): ArrayList<TotalCaloriesDay>? =
        rows("SELECT ${(1..6).joinToString { "burnCalories_Level$it" }} FROM WorkoutInfoTbl WHERE Level=? AND Day=? ORDER BY Pos", level, day) {
            TotalCaloriesDay().apply {
                burnCalories_Level1 = it.getInt(0); burnCalories_Level2 = it.getInt(1); burnCalories_Level3 = it.getInt(2)
                burnCalories_Level4 = it.getInt(3); burnCalories_Level5 = it.getInt(4); burnCalories_Level6 = it.getInt(5)
            }
        }

    /**
     * Pos order is the order the workout player steps through.
     */
    fun getWorkoutExercise(day: Int, level: String?): ArrayList<ExerciseRow> =
        rows("SELECT ExerciseImage, ExerciseName, ExerciseReps FROM WorkoutInfoTbl WHERE Level=? AND Day=? ORDER BY Pos", level, day) {
            ExerciseRow(it.getString(0), it.getString(1), it.getString(2))
        }

    /**
     * Splits the stored description on '|' into one line per instruction; an unknown name gives an
     * empty list.
     */
    fun getExerciseDesc(exerciseName: String?): ArrayList<String>? =
        rows("SELECT Description FROM ExerciseDescTbl WHERE ExerciseName=?", exerciseName) { it.getString(0) }
            .flatMapTo(ArrayList()) { it.split("|") }

    // ---- Per-day workout totals (keyed by day number only) ----

    fun checkCaloryInserted(day: String?): WorkoutDetails? = allWorkout("WHERE Day=?", day).firstOrNull()

    /**
     * Update rewrites only an existing row and writes nothing when the day is absent. Insert
     * replaces any row for the same Day, since Day is the primary key.
     */
    fun insertOrUpdateWorkOut(day: String?, calories: String?, workoutCount: String?, update: Boolean) {
        val v = cv("Day" to day, "Calories" to calories, "WorkoutCount" to workoutCount)
        if (update) writableDatabase.update("CaloriesTbl", v, "Day=?", arrayOf(day ?: ""))
        else writableDatabase.insertWithOnConflict("CaloriesTbl", null, v, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Day is stored as text, so it is cast for numeric order: 2 sorts before 10.
     */
    val allWorkoutData: ArrayList<WorkoutDetails>?
        get() = allWorkout("ORDER BY CAST(Day AS INTEGER)")

    /**
     * where is spliced into the SQL text as given, while the values themselves go through args.
     */
    private fun allWorkout(where: String, vararg args: Any?) =
        rows("SELECT Day, Calories, WorkoutCount FROM CaloriesTbl $where", *args) {
            WorkoutDetails(it.getString(0), it.getString(1), it.getString(2))
        }

    // ---- Weights (kg; date "MMM dd, yyyy" is the key) ----

    fun insertWeight(weight: Double, date: String?, month: String?, unit: String?, update: Boolean, ctx: Context?) {
        // DateMs lets lists sort by real date; a date that fails to parse gets 0 and sorts before
        // all others.
        val v = cv("Date" to date, "Weight" to weight, "Month" to month, "Unit" to unit, "DateMs" to weightMillis(date))
        // As with workouts, update writes nothing for a missing date, and insert replaces the row
        // for the same date.
        if (update) writableDatabase.update("weightTbl", v, "Date=?", arrayOf(date ?: ""))
        else writableDatabase.insertWithOnConflict("weightTbl", null, v, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun isDataWeight(date: String?): Boolean = count("SELECT COUNT(*) FROM weightTbl WHERE Date=?", date) > 0

    /**
     * Month is matched as text; rows come back in date order by DateMs.
     */
    fun getWeightList(month: String?): ArrayList<Weight>? =
        rows("SELECT Weight, Date, Month, Unit FROM weightTbl WHERE Month=? ORDER BY DateMs", month) {
            Weight(it.getDouble(0), it.getString(1), it.getString(2), it.getString(3) ?: "")
        }

    /** The latest weight dated on or before the given date; date "" and weight 0.0 when none. */
    fun getLastWeight(date: String?): WeightDb =
        rows("SELECT Date, Weight, Unit, Month FROM weightTbl WHERE DateMs<=? ORDER BY DateMs DESC LIMIT 1", weightMillis(date)) {
            // A missing Unit or Month becomes "". An unparsable argument gives 0, so only rows
            // whose own DateMs is 0 qualify.
            WeightDb().apply { this.date = it.getString(0); weight = it.getDouble(1); unit = it.getString(2) ?: ""; month = it.getString(3) ?: "" }
        }.firstOrNull() ?: WeightDb()

    /**
     * Earliest weight date by DateMs, or "" when the table is empty.
     */
    fun getLowestDate(): String = edgeDate("ASC")

    /**
     * Latest weight date by DateMs, or "" when the table is empty.
     */
    fun gethighestDate(): String = edgeDate("DESC")

    private fun edgeDate(order: String) =
        rows("SELECT Date FROM weightTbl ORDER BY DateMs $order LIMIT 1") { it.getString(0) }.firstOrNull() ?: ""

    /**
     * Exact text match on the date key; 0.0 when that day has no entry.
     */
    fun getTodayWeight(date: String?): Double =
        rows("SELECT Weight FROM weightTbl WHERE Date=?", date) { it.getDouble(0) }.firstOrNull() ?: 0.0

    // ---- Progress photos ----

    fun addImage(img: ImageUpload) {
        // ImageTbl has no key, so each call adds a row and the same photo can be stored twice.
        writableDatabase.insert("ImageTbl", null, cv("ImageData" to img.imageData, "Date" to img.date))
    }

    /**
     * Photos come back in insertion order.
     */
    val imageFromDb: ArrayList<ImageUpload>?
        get() = rows("SELECT ImageData, Date FROM ImageTbl ORDER BY rowid") { ImageUpload(it.getString(0), it.getString(1)) }

    // ---- Water (date "dd-MMM-yyyy" is the key) ----

    private fun water(where: String, vararg args: Any?) =
        rows("SELECT WaterDate, WaterMonth, DailyWaterGoal, WaterQuntity, EveryDayWater, AlreadyDrinkGlass FROM WaterTbl $where", *args) {
            // Null columns default to "", except AlreadyDrinkGlass, which defaults to "-1".
            WaterDetail().apply {
                waterDate = it.getString(0); waterMonth = it.getString(1) ?: ""; dailyWaterGoal = it.getString(2) ?: ""
                waterQuntity = it.getString(3) ?: ""; everyDayWater = it.getString(4) ?: ""; alreadyDrinkGlass = it.getString(5) ?: "-1"
            }
        }

    /**
     * At most one row, since WaterDate is the primary key.
     */
    fun checkWaterInserted(date: String?): WaterDetail? = water("WHERE WaterDate=?", date).firstOrNull()

    fun getAllWaterDataDateWise(date: String?): WaterDetail? = checkWaterInserted(date)

    /**
     * Newest first by DateMs; dates that failed to parse have 0 and come last.
     */
    val allWaterDataDes: ArrayList<WaterDetail>?
        get() = water("ORDER BY DateMs DESC")

    /** Inserts the day's row, or (update) replaces its goal, glass size, month and amount drunk. */
    fun insertWater(wd: WaterDetail, update: Boolean, ctx: Context?) {
        val v = cv("WaterMonth" to wd.waterMonth, "DailyWaterGoal" to wd.dailyWaterGoal,
            "WaterQuntity" to wd.waterQuntity, "EveryDayWater" to wd.everyDayWater)
        // Update leaves AlreadyDrinkGlass and DateMs as stored, and writes nothing when the day
        // has no row. Insert sets both and replaces any existing row for the date.
        if (update) {
            writableDatabase.update("WaterTbl", v, "WaterDate=?", arrayOf(wd.waterDate))
        } else {
            v.put("WaterDate", wd.waterDate)
            v.put("AlreadyDrinkGlass", wd.alreadyDrinkGlass)
            // The water date pattern has no comma, so only the parse matters; a failed parse
            // stores 0.
            v.put("DateMs", millis(wd.waterDate, "dd-MMM-yyyy"))
            writableDatabase.insertWithOnConflict("WaterTbl", null, v, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    // ---- Steps (date "dd-MMM-yyyy" is the key) ----

    fun getAllWalkDataDateWise(date: String?): WalkDetail? =
        rows("SELECT DateSteps, TodaySteps, TotalSteps FROM WalkTbl WHERE DateSteps=?", date) {
            // Missing step values read as "0"; the result is null when the day has no row.
            WalkDetail().apply { dateSteps = it.getString(0); todaySteps = it.getString(1) ?: "0"; totalSteps = it.getString(2) ?: "0" }
        }.firstOrNull()

    /** The step counter's writer: stores the day's steps and goal, replacing that day's row. */
    fun insertOrUpdateWalk(date: String, todaySteps: String, totalSteps: String) {
        // CONFLICT_REPLACE on DateSteps means the last write of a day wins.
        writableDatabase.insertWithOnConflict("WalkTbl", null,
            cv("DateSteps" to date, "TodaySteps" to todaySteps, "TotalSteps" to totalSteps), SQLiteDatabase.CONFLICT_REPLACE)
    }

    // ---- Recipes and meal plans (callers pass names with ' doubled; parameters take them plain) ----

    private fun plain(name: String?) = (name ?: "").replace("''", "'")

    /**
     * Example shape: "Ingredients", each ingredient line, "Method", then each method line.
     */
    private fun detailLines(ingredients: String, methods: String) =
        ArrayList(listOf("Ingredients") + ingredients.split("|") + "Method" + methods.split("|"))

    /**
     * All seeded recipes have Day 1, so any other day finds nothing and gives an empty list.
     */
    fun getRecipeDetail(name: String?, day: Int): ArrayList<String>? =
        rows("SELECT Ingredients, Methods FROM RecipeTbl WHERE Title=? AND Day=?", plain(name), day) {
            detailLines(it.getString(0), it.getString(1))
        }.firstOrNull() ?: ArrayList()

    /**
     * Joins on Title to take the recipe text. A plan entry without a matching recipe yields no row
     * and so an empty list.
     */
    fun getMealPlanDetail(name: String?, day: Int, dietType: String?, fitnessGoal: String?): ArrayList<String>? =
        rows("SELECT r.Ingredients, r.Methods FROM MealPlanTbl p JOIN RecipeTbl r ON r.Title=p.Title " +
            "WHERE p.Title=? AND p.Day=? AND p.DietType=? AND p.FitnessGoal=?", plain(name), day, dietType, fitnessGoal) {
            detailLines(it.getString(0), it.getString(1))
        }.firstOrNull() ?: ArrayList()

    /** type "Recipes" flags a recipe; any other type flags a meal-plan entry. fav is "0" or "1". */
    fun setFavouriteStatusInPlanOrRecipes(fav: String?, type: String?, name: String?, day: Int, dietType: String?, fitnessGoal: String?) {
        // The type is compared exactly, so any other spelling or a null type updates meal-plan
        // entries instead.
        if (type == "Recipes") exec("UPDATE RecipeTbl SET Fav=? WHERE Title=? AND Day=?", fav, plain(name), day)
        else exec("UPDATE MealPlanTbl SET Fav=? WHERE Title=? AND Day=? AND DietType=? AND FitnessGoal=?",
            fav, plain(name), day, dietType, fitnessGoal)
    }

    /** Every recipe, for the food tab's list (it filters by the Prefs choices itself). */
    fun getAllRecipes(): ArrayList<Receipe> =
        rows("SELECT Title, Ingredients, Methods, PreTime, Calories, Fat, Carbs, Protine, Servings, MealType, ImgUrl, Day, Fav, " +
            "DietType, FitnessGoal, CatId, Category FROM RecipeTbl ORDER BY rowid") {
            // Column order must match the Receipe constructor's parameter order, with Fav read
            // before DietType.
            Receipe(it.getString(0), it.getString(1), it.getString(2), it.getString(3), it.getInt(4), it.getFloat(5),
                it.getFloat(6), it.getFloat(7), it.getInt(8), it.getString(9), it.getString(10), it.getInt(11), it.getInt(12),
                it.getString(13), it.getString(14), it.getInt(15), it.getString(16))
        }

    /** The meal plan for a diet type and goal, by day and meal; null or "Any" matches every value. */
    fun getMealPlan(dietType: String?, fitnessGoal: String?): ArrayList<MealPlan> =
        rows("SELECT r.Title, r.Ingredients, r.Methods, r.PreTime, r.Calories, r.Fat, r.Carbs, r.Protine, p.Servings, p.MealType, " +
            "r.ImgUrl, p.Day, p.Fav, p.DietType, p.FitnessGoal FROM MealPlanTbl p JOIN RecipeTbl r ON r.Title=p.Title " +
            "WHERE (?='Any' OR p.DietType=?) AND (?='Any' OR p.FitnessGoal=?) ORDER BY p.rowid",
            dietType ?: "Any", dietType, fitnessGoal ?: "Any", fitnessGoal) {
            // With dietType null the arguments are "Any" and "", so (?='Any') is true and every
            // diet passes. A real value is bound twice and matches by equality; fitnessGoal works
            // the same way. Calories is read as text here, and category is set to the meal type
            // after construction.
            MealPlan(it.getString(0), it.getString(1), it.getString(2), it.getString(3), it.getString(4), it.getFloat(5),
                it.getFloat(6), it.getString(7), it.getString(8), it.getString(9), it.getString(10), it.getInt(11),
                it.getInt(12), it.getString(13), it.getString(14)).apply { category = mealType }
        }

    // ---- Logout reset (called together, in this order) ----

    /** Clears the user's own records: water, steps and progress photos. */
    fun deleteAllUserData() = listOf("WaterTbl", "WalkTbl", "ImageTbl").forEach { writableDatabase.delete(it, null, null) }

    /** Puts the plans' exercises and descriptions back to the defaults. */
    fun UpdateAllWorkoutInfoTbl() {
        // Both deletes and the reseed run in one transaction. If seeding throws, endTransaction
        // without setTransactionSuccessful rolls back, and the old rows stay.
        val db = writableDatabase
        db.beginTransaction()
        try {
            db.delete("WorkoutInfoTbl", null, null)
            db.delete("ExerciseDescTbl", null, null)
            seedExercises(db)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Removes every weight entry.
     */
    fun deleteDataFromweightTbl() {
        writableDatabase.delete("weightTbl", null, null)
    }

    /** Clears the completion of every day of every plan. */
    fun updateAllWorkoutLevel() = exec("UPDATE WorkoutLevelTbl SET IsComplete=0")

    /**
     * Deletes every per-day total rather than zeroing the values.
     */
    fun updateAllCaloriesData() {
        writableDatabase.delete("CaloriesTbl", null, null)
    }

    /**
     * Clears the favourite flag on every meal-plan entry.
     */
    fun updateAllPlanData() = exec("UPDATE MealPlanTbl SET Fav=0")

    /**
     * Clears the favourite flag on every recipe.
     */
    fun updateAllReceipeData() = exec("UPDATE RecipeTbl SET Fav=0")
}
