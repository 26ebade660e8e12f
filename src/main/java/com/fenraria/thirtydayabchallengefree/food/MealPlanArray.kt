/*
 * Holds one process-wide recipe list in a companion object, and receipeList returns that same
 * mutable list instance.
 */
package com.fenraria.thirtydayabchallengefree.food

import com.fenraria.thirtydayabchallengefree.food.model.Receipe

import java.util.ArrayList

// Holds the global recipes array
class MealPlanArray {
    companion object {
        var receipeFirebaseArray = ArrayList<Receipe>()

        val receipeList:ArrayList<Receipe>
            get() = receipeFirebaseArray
    }
}
