/*
 * Keeps one mutable list of strings in the companion object, shared process-wide.
 */
package ccom.ornateapps.squat.food.model

class MealPlanImgList {
    companion object{
        var arrMealPlanImg: ArrayList<String> = ArrayList()
    }
}
