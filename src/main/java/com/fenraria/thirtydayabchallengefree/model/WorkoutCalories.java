/*
 * Per-day workout totals as sent to Firestore (Progress.Calories). A Java bean, because Kotlin
 * callers use both setX() and the property form.
 */
package com.fenraria.thirtydayabchallengefree.model;

public class WorkoutCalories {
    private String workoutPerDay = "";
    private String caloriesPerDay = "";
    private String day_Complete = "";

    public String getWorkoutPerDay() { return workoutPerDay; }
    public void setWorkoutPerDay(String workoutPerDay) { this.workoutPerDay = workoutPerDay; }
    public String getCaloriesPerDay() { return caloriesPerDay; }
    public void setCaloriesPerDay(String caloriesPerDay) { this.caloriesPerDay = caloriesPerDay; }
    public String getDay_Complete() { return day_Complete; }
    public void setDay_Complete(String day_Complete) { this.day_Complete = day_Complete; }
}
