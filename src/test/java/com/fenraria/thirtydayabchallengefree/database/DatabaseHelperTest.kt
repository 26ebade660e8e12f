/*
 * Checks the app's SQLite helper against its bundled data. The areas covered are workout
 * completion per level, exercises and calorie rows per day, daily workout totals, weight, water
 * and walk logs, meal plans and recipes, and the reset that clears user data. Each test opens a
 * DatabaseHelper on the Robolectric application and closes it afterwards. Several tests pass
 * update = false to insert a row and then true to overwrite it, and read the row back to see which
 * fields changed. Ordering checks use dates or day numbers inserted out of order, so sorting by
 * insertion order or plain string order would fail them.
 */
package com.fenraria.thirtydayabchallengefree.database

import android.app.Application
import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.model.ImageUpload
import com.fenraria.thirtydayabchallengefree.model.WaterDetail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DatabaseHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = DatabaseHelper(app)
    private val b1 = app.getString(R.string.beginnerlevel1)
    private val b2 = app.getString(R.string.beginnerlevel2)
    private val a2 = app.getString(R.string.advancelevel2)

    /**
     * Builds a water entry where waterMonth is the date without its day, for example "01-Jan-2024"
     * gives "Jan-2024".
     */
    private fun water(date: String, drunk: String) = WaterDetail().apply {
        waterDate = date; waterMonth = date.substring(3); dailyWaterGoal = "8"
        waterQuntity = "200"; everyDayWater = drunk; alreadyDrinkGlass = "2"
    }

    @After
    fun close() = db.close()

    @Test
    fun completionIsCountedPerLevelAndRestartClearsOnlyThatLevel() {
        // Completions are kept per level. Restarting b1 clears its two days and leaves b2's one
        // day untouched.
        db.setCompleteWorkout(3, b1)
        db.setCompleteWorkout(5, b1)
        db.setCompleteWorkout(3, b2)
        assertEquals(2, db.countCompletionLevel(b1))
        val days = db.getWorkoutDay(b1)!!
        // All 30 days are listed whether or not they are complete.
        assertEquals((1..30).toList(), days.map { it.day })
        assertEquals(listOf(3, 5), days.filter { it.isComplete }.map { it.day })
        db.restartAllWorkout(b1)
        assertEquals(0, db.countCompletionLevel(b1))
        assertEquals(1, db.countCompletionLevel(b2))
    }

    @Test
    fun eachDayHasOneCalorieRowPerExerciseAndDescriptions() {
        // Covers the first and last beginner days and the last advanced day. Each exercise has one
        // calorie row and a non-empty description, and its reps text has the form "N reps".
        for ((level, day) in listOf(b1 to 1, b1 to 30, a2 to 30)) {
            val ex = db.getWorkoutExercise(day, level)
            assertEquals(ex.size, db.getExersizeCount(level, day))
            assertEquals(ex.size, db.getTotalCaloriesForPerticularDay(day, level)!!.size)
            ex.forEach {
                assertTrue(it.exerciseReps.matches(Regex("\\d+ reps")))
                assertTrue(db.getExerciseDesc(it.exeriseName)!!.isNotEmpty())
            }
        }
        // The last advanced day has more exercises than the first beginner day, and the level-5
        // calorie burn is higher than the level-1 burn.
        assertTrue(db.getWorkoutExercise(30, a2).size > db.getWorkoutExercise(1, b1).size)
        val cal = db.getTotalCaloriesForPerticularDay(1, b1)!![0]
        assertTrue(cal.burnCalories_Level5 > cal.burnCalories_Level1)
    }

    @Test
    fun dayTotalsAreKeyedByDayAndListedInDayOrder() {
        assertNull(db.checkCaloryInserted("2"))
        // false inserts a row for the day and true updates it, so day "2" ends with 55 kcal and
        // count 9.
        db.insertOrUpdateWorkOut("10", "40", "5", false)
        db.insertOrUpdateWorkOut("2", "30", "4", false)
        db.insertOrUpdateWorkOut("2", "55", "9", true)
        val row = db.checkCaloryInserted("2")!!
        assertEquals(listOf("55", "9"), listOf(row.workoutCalories, row.workoutCount))
        // Days are listed in numeric order. Sorting as strings would put "10" before "2".
        assertEquals(listOf("2", "10"), db.allWorkoutData!!.map { it.workoutday })
    }

    @Test
    fun weightsUpdateByDateAndLastLowestHighestFollowTheCalendar() {
        // With no weights stored, the last-weight lookup gives an empty date.
        assertEquals("", db.getLastWeight("Jan 01, 2024").date)
        db.insertWeight(70.0, "Jan 05, 2024", "Jan 2024", "matrix", false, app)
        db.insertWeight(68.5, "Mar 10, 2024", "Mar 2024", "matrix", false, app)
        db.insertWeight(69.0, "Feb 01, 2024", "Feb 2024", "matrix", false, app)
        assertTrue(db.isDataWeight("Feb 01, 2024"))
        // true overwrites the existing Feb 01 weight of 69.0 with 69.5.
        db.insertWeight(69.5, "Feb 01, 2024", "Feb 2024", "matrix", true, app)
        // Returns the latest entry on or before the given date. For Feb 20 that is Feb 01, and for
        // Jan 01 the weight is 0.0.
        val last = db.getLastWeight("Feb 20, 2024")
        assertEquals("Feb 01, 2024", last.date)
        assertEquals(69.5, last.weight, 0.0)
        assertEquals(0.0, db.getLastWeight("Jan 01, 2024").weight, 0.0)
        // Lowest and highest follow the calendar. Plain string order would make "Feb 01, 2024" the
        // lowest.
        assertEquals("Jan 05, 2024", db.getLowestDate())
        assertEquals("Mar 10, 2024", db.gethighestDate())
        assertEquals(68.5, db.getTodayWeight(db.gethighestDate()), 0.0)
        assertEquals(listOf(69.5), db.getWeightList("Feb 2024")!!.map { it.weight })
    }

    @Test
    fun waterUpdatesTheDayRowAndListsNewestFirst() {
        assertNull(db.checkWaterInserted("01-Jan-2024"))
        db.insertWater(water("01-Jan-2024", "400"), false, app)
        db.insertWater(water("15-Mar-2024", "200"), false, app)
        db.insertWater(water("02-Feb-2024", "200"), false, app)
        // The update takes the new total of 800, yet alreadyDrinkGlass stays "2" although the
        // passed object carries "-1".
        db.insertWater(water("02-Feb-2024", "800").apply { alreadyDrinkGlass = "-1" }, true, app)
        val feb = db.checkWaterInserted("02-Feb-2024")!!
        assertEquals(listOf("800", "2"), listOf(feb.everyDayWater, feb.alreadyDrinkGlass))
        // Rows come back newest date first, whatever order they were inserted in.
        assertEquals(listOf("15-Mar-2024", "02-Feb-2024", "01-Jan-2024"), db.allWaterDataDes!!.map { it.waterDate })
        db.insertOrUpdateWalk("02-Feb-2024", "1200", "5000")
        // A second walk entry for the same date replaces the step count instead of adding a row.
        db.insertOrUpdateWalk("02-Feb-2024", "3400", "5000")
        assertEquals("3400", db.getAllWalkDataDateWise("02-Feb-2024")!!.todaySteps)
    }

    @Test
    fun logoutResetClearsProgressAndFavouritesButKeepsPlans() {
        // The Vegan / Lose Weight plan has 21 entries. Apostrophes in titles are doubled before
        // the SQL lookups.
        val plan = db.getMealPlan("Vegan", "Lose Weight")
        assertEquals(21, plan.size)
        assertTrue(plan.all { it.DietType == "Vegan" })
        val p = plan[0]
        assertTrue(db.getMealPlanDetail(p.receipeTitle!!.replace("'", "''"), p.Day!!, p.DietType, p.FitnessGoal)!!.isNotEmpty())
        db.setFavouriteStatusInPlanOrRecipes("1", "Plan", p.receipeTitle, p.Day!!, p.DietType, p.FitnessGoal)
        db.setFavouriteStatusInPlanOrRecipes("1", "Recipes", "Chef''s Chickpea Salad", 1, "Vegan", "Lose Weight")
        assertEquals(1, db.getAllRecipes().single { it.fav == 1 }.fav)
        assertTrue(db.getRecipeDetail("Chef''s Chickpea Salad", 1)!!.contains("1 cup chickpeas"))
        db.setCompleteWorkout(1, b1)
        db.insertWeight(70.0, "Jan 05, 2024", "Jan 2024", "matrix", false, app)
        db.insertOrUpdateWorkOut("1", "30", "4", false)
        db.insertWater(water("01-Jan-2024", "400"), false, app)
        db.addImage(ImageUpload("content://x/1", "Jan 05, 2024"))
        val exercises = db.getExersizeCount(b1, 1)

        // The full reset sequence. Progress, logs, images and favourites are cleared, while plans,
        // recipes and the exercise count remain.
        db.deleteAllUserData(); db.UpdateAllWorkoutInfoTbl(); db.deleteDataFromweightTbl(); db.updateAllWorkoutLevel()
        db.updateAllCaloriesData(); db.updateAllPlanData(); db.updateAllReceipeData()

        assertEquals(0, db.countCompletionLevel(b1))
        assertEquals("", db.getLowestDate())
        assertTrue(db.allWorkoutData!!.isEmpty() && db.allWaterDataDes!!.isEmpty() && db.imageFromDb!!.isEmpty())
        assertTrue(db.getAllRecipes().none { it.fav == 1 } && db.getMealPlan("Any", "Any").none { it.fav == 1 })
        assertEquals(exercises, db.getExersizeCount(b1, 1))
    }
}
