/*
 * One day's water record: goal in glasses, ml per glass, date "dd-MMM-yyyy", month "MMM-yyyy",
 * ml drunk that day and the glass marker ("-1" by default).
 */
package com.fenraria.thirtydayabchallengefree.model

class WaterDetail {
    var dailyWaterGoal: String = ""
    var waterQuntity: String = ""
    var waterDate: String = ""
    var waterMonth: String = ""
    var everyDayWater: String = ""
    var alreadyDrinkGlass: String = "-1"
}
