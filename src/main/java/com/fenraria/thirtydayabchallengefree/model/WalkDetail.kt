/*
 * One day's steps: date "dd-MMM-yyyy", steps walked and the step goal, as numeric texts.
 */
package com.fenraria.thirtydayabchallengefree.model

class WalkDetail {
    var dateSteps: String = ""
    var todaySteps: String = ""
    var totalSteps: String = ""
}
