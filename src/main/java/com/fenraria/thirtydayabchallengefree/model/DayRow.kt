/*
 * One day of a 30-day plan (DatabaseHelper.getWorkoutDay): day number and whether it is done.
 */
package com.fenraria.thirtydayabchallengefree.model

class DayRow(var day: Int, var isComplete: Boolean)
