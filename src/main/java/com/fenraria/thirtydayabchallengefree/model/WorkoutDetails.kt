/*
 * Per-day workout totals: day number, calories and exercise count, all as integer texts.
 */
package com.fenraria.thirtydayabchallengefree.model

class WorkoutDetails(var workoutday: String?, var workoutCalories: String?, var workoutCount: String?)
