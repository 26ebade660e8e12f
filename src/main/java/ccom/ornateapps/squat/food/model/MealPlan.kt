/*
 * Holds one recipe's text, nutrition and diet-plan attributes as mutable nullable properties whose
 * defaults are empty strings or zeros. Each of the two constructors fills a different subset of
 * these properties, and the rest keep their defaults.
 */
package ccom.ornateapps.squat.food.model

class MealPlan {
    var receipeTitle: String? = ""
    var ingredients: String? = ""
    var methods: String? = ""
    var pre_Time: String? = ""
    var calories: String? = ""
    var fat: Float? = 0.0f
    var carbs: Float? = 0.0f
    var protine: String? = ""
    var mealType: String? = ""
    var totalServe: String? = ""
    var yourServings: String? = ""
    var category: String? = ""
    var imgUrl: String? = ""
    var Day: Int? = 0
    var DietType: String? = ""
    var FitnessGoal: String? = ""
    var catId: Int? = 0
    var fav: Int? = 0

    /**
     * Short form: only the title and category are set, so every other property stays "" or 0 until
     * assigned.
     */
    constructor(receipeTitle: String?, category: String?) {
        this.receipeTitle = receipeTitle
        this.category = category
    }

    /**
     * Full form: category, totalServe and catId are not set here and keep their defaults.
     */
    constructor(
        receipeTitle: String?,
        ingredients: String?,
        preparation: String?,
        pre_Time: String?,
        calories: String?,
        fat: Float?,
        carbs: Float?,
        protine: String?,
        yourServings: String?,
        mealType: String?,
        imgUrl: String?,
        day: Int?,
        fav: Int?,
        dietType: String?,
        fitnesGoal: String?
    ) {
        this.receipeTitle = receipeTitle
        this.ingredients = ingredients
        // The preparation argument is stored under methods.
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
    }
}
