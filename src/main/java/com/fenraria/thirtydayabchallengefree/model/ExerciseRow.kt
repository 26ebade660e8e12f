/*
 * One exercise of a plan day (DatabaseHelper.getWorkoutExercise): drawable/raw name, display name
 * (sic) and reps text such as "15 reps".
 */
package com.fenraria.thirtydayabchallengefree.model

class ExerciseRow(var exerciseImage: String, var exeriseName: String, var exerciseReps: String)
