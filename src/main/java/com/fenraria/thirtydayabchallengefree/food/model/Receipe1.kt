/*
 * Holds a full recipe with nutrient amounts, serving, meal and day data in nullable mutable
 * properties that default to empty or zero. It has the same shape as Receipe but stores calories
 * only as an Int. The two-argument constructor fills only the title and category, while the long
 * one fills everything except totalServe.
 */
package com.fenraria.thirtydayabchallengefree.food.model

public class Receipe1 {

    /*Declare Essentials*/
    var receipeTitle: String? = ""
    var ingredients: String? = ""
    var methods: String? = ""
    var pre_Time: String? = ""
    var calories: Int? = 0
    var fat: Float? = 0f
    var carbs: Float? = 0f
    var protine: Float? = 0f
    var mealType: String? = ""
    /**
     * No constructor assigns this, so it remains an empty string until it is set directly.
     */
    var totalServe: String? = ""
    var yourServings: Int? = 0
    var category: String? = ""
    var imgUrl: String? = ""
    var Day: Int? = 0
    var DietType: String? =""
    var FitnessGoal: String? =""
    var catId: Int? = 0
    var fav: Int? = 0

    /*Constructor*/

    constructor(receipeTitle: String?, category: String?) {
        this.receipeTitle = receipeTitle
        this.category = category
    }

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
        // The preparation argument lands in methods.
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



}
