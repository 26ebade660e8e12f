/*
 * Holds a full recipe, with text, nutrient amounts, serving, meal and day data, as nullable
 * mutable properties that default to empty strings or zero. Calories can be stored two ways. The
 * constructor that takes an Int fills calories, and the one that takes a String fills calories1,
 * so the other field keeps its default. The two-argument constructor sets only the title and
 * category.
 */
package com.fenraria.thirtydayabchallengefree.food.model

public class Receipe {

    /*Declare Essentials*/
    var receipeTitle: String? = ""
    var ingredients: String? = ""
    var methods: String? = ""
    var pre_Time: String? = ""
    /**
     * This is set only by the constructor taking calories as a String. The Int constructor leaves
     * it as an empty string.
     */
    var calories1: String? = ""
    /**
     * This is set only by the constructor taking calories as an Int. Otherwise it stays 0.
     */
    var calories: Int? = 0
    var fat: Float? = 0f
    var carbs: Float? = 0f
    var protine: Float? = 0f
    var mealType: String? = ""
    /**
     * No constructor sets this, so it stays empty unless it is assigned after construction.
     */
    var totalServe: String? = ""
    var yourServings: Int? = 0
    var category: String? = ""
    var imgUrl: String? = ""
    var Day: Int? = 0
    var DietType: String? = ""
    var FitnessGoal: String? = ""
    var catId: Int? = 0
    var fav: Int? = 0

    /*Constructor*/

    constructor(receipeTitle: String?, category: String?) {
        this.receipeTitle = receipeTitle
        this.category = category
    }

    /**
     * Here catId and category are non-null parameters, even though the fields they fill accept
     * null.
     */
    constructor(
        receipeTitle: String?,
        ingredients: String?,
        preparation: String?,
        pre_Time: String?,
        calories: Int?,
        fat: Float?,
        carbs: Float?,
        protine: Float?,
        yourServings: Int?,
        mealType: String?,
        imgUrl: String?,
        day: Int?,
        fav: Int?,
        dietType: String?,
        fitnesGoal: String?,
        catId: Int,
        category: String
    ) {
        this.receipeTitle = receipeTitle
        this.ingredients = ingredients
        // The preparation argument is stored in methods, not in a field of the same name.
        this.methods = preparation
        this.pre_Time = pre_Time
        this.calories = calories
        this.fat = fat
        this.carbs = carbs
        this.protine = protine
        this.yourServings = yourServings
        this.mealType = mealType
        this.imgUrl = imgUrl
        this.Day = day
        this.fav = fav
        this.DietType = dietType
        this.FitnessGoal = fitnesGoal
        this.catId = catId
        this.category = category
    }

    /**
     * This matches the constructor above except that calories arrives as a String and goes to
     * calories1, leaving calories at 0.
     */
    constructor(
        receipeTitle: String?,
        ingredients: String?,
        preparation: String?,
        pre_Time: String?,
        calories: String?,
        fat: Float?,
        carbs: Float?,
        protine: Float?,
        yourServings: Int?,
        mealType: String?,
        imgUrl: String?,
        day: Int?,
        fav: Int?,
        dietType: String?,
        fitnesGoal: String?,
        catId: Int,
        category: String
    ) {
        this.receipeTitle = receipeTitle
        this.ingredients = ingredients
        this.methods = preparation
        this.pre_Time = pre_Time
        this.calories1 = calories
        this.fat = fat
        this.carbs = carbs
        this.protine = protine
        this.yourServings = yourServings
        this.mealType = mealType
        this.imgUrl = imgUrl
        this.Day = day
        this.fav = fav
        this.DietType = dietType
        this.FitnessGoal = fitnesGoal
        this.catId = catId
        this.category = category
    }



}
