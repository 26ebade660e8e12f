/*
 * Calories of one exercise of a day for the BMI bands Under_weight, Normal_weight, Over_weight,
 * Obesity_1, Obesity_2 and any other value (Level1..Level6).
 */
package com.fenraria.thirtydayabchallengefree.model

class TotalCaloriesDay {
    var burnCalories_Level1 = 0
    var burnCalories_Level2 = 0
    var burnCalories_Level3 = 0
    var burnCalories_Level4 = 0
    var burnCalories_Level5 = 0
    var burnCalories_Level6 = 0
}
