/*
 * Holds one recipe's summary as nullable, mutable properties, each starting as an empty string or
 * zero. The short constructor fills only the title and category. The long one also fills timing,
 * image, calorie, serving, diet, goal, catId and fav values, but leaves ingredients and methods at
 * their empty defaults.
 */
package com.fenraria.thirtydayabchallengefree.food.model

public class Nutrition {

    /*Declare Essentials*/
    var receipeTitle: String? = ""
    var ingredients: String? = ""
    var methods: String? = ""
    var pre_Time: String? = ""
    var calories: String? = ""
    var servings: String? = ""
    var category: String? = ""
    var imgUrl: String? = ""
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
        pre_Time: String?,
        imgUrl: String?,
        category: String?,
        calories: String?,
        servings: String?,
        dietType: String?,
        fitnesGoal: String?,
        catId: Int?,
        fav: Int?
    ) {
        this.receipeTitle = receipeTitle
        this.pre_Time = pre_Time
        this.imgUrl = imgUrl
        this.category = category
        this.calories = calories
        this.servings = servings
        // The parameters dietType and fitnesGoal are stored in the capitalised properties DietType
        // and FitnessGoal.
        this.DietType = dietType
        this.FitnessGoal = fitnesGoal
        this.catId = catId
        this.fav = fav
    }


}
