/*
 * One weight entry of the progress chart: weight in kg, date "MMM dd, yyyy", month "MMM yyyy" and
 * the unit type. Rows come from DatabaseHelper.getWeightList; the chart adds zero-weight fillers.
 */
package com.fenraria.thirtydayabchallengefree.model

class Weight {
    var weight: Double? = null
    var date: String? = null
    var month: String? = null
    var weightType: String? = null

    constructor()

    constructor(weight: Double, date: String, month: String, weightType: String) {
        this.weight = weight
        this.date = date
        this.month = month
        this.weightType = weightType
    }
}
