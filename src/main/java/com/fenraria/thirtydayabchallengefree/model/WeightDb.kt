/*
 * The last stored weight (DatabaseHelper.getLastWeight). Also sent to Firestore as a plain object,
 * so its properties are exactly date, weight, unit and month. "None" is date "" and weight 0.0.
 */
package com.fenraria.thirtydayabchallengefree.model

class WeightDb {
    var date: String = ""
    var weight: Double = 0.0
    var unit: String = ""
    var month: String = ""
}
