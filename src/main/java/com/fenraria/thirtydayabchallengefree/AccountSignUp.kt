/*
 * The signed-in user's account record UserData/{uid}.SignUp as the sign-in screens share it:
 * the keys SignUpActivity.updateUI reads back into Prefs, the rules for their values, and the
 * name/gender/unit/weight/height form (layout profile_form) of SignUpDetailActivity and
 * ProfileActivity.
 */
package com.fenraria.thirtydayabchallengefree

import android.app.Activity
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Toast
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions

const val OFFLINE_TEXT =
    "Whoops. You need Wifi or cellular data to proceed. Make sure you have a connection, and give it another go!"

/** Copies a SignUp map into Prefs, key for key as SignUpActivity.updateUI does. */
fun Prefs.loadSignUp(s: Map<*, *>) {
    isLoggedIn = true
    weightType = s["User_Unit"].toString()
    dietTypeMealPlan = s["DietType_SignUp"].toString()
    fitnessGoalMealPlan = s["UltimateFitnessGoal"].toString()
    if (s["profileImageUrl"] != null && s["profileImageUrl"].toString() != "") profileImageUrl = s["profileImageUrl"].toString()
    email = s["Email"].toString()
    if (s.containsKey("Password")) password = s["Password"].toString()
    username = s["Name"].toString()
    weight = s["Weight"].toString()
    height = s["Height"].toString()
    setISUserNmEnterForCommunity(s["ISUserNmEnterForCommunity"].toString())
    userId = s["ForumUserId"].toString()
    setBMILevel(s["SelectedBMILevel"].toString())
    gender = s["Gender"].toString()
    if (s.containsKey("DailyWaterGoal")) numberOfGlass = s["DailyWaterGoal"].toString()
    if (s.containsKey("WaterQuantity")) amountOfGlass = s["WaterQuantity"].toString()
    if (s.containsKey("WATER_UNIT")) water_Unit = s["WATER_UNIT"].toString()
}

/** Merges fields into the signed-in user's UserData/{uid}.SignUp. */
fun mergeSignUp(fields: Map<String, Any>): Task<Void> =
    FirebaseFirestore.getInstance().collection("UserData")
        .document(FirebaseAuth.getInstance().currentUser!!.uid)
        .set(hashMapOf("SignUp" to fields), SetOptions.merge())

/** The password rule of PasswordChangeActivity: 8 or more characters with a digit. */
fun isValidPassword(p: String) = p.length >= 8 && p.any { it.isDigit() }

/** BMI level (kg and cm for "matrix", lb and in for "imperial") under the names the workout screens use. */
fun bmiLevel(weight: Double, height: Double, unit: String): String {
    val bmi = if (unit == "imperial") 703 * weight / (height * height) else weight * 10000 / (height * height)
    return when {
        bmi < 18.5 -> "Under_weight"
        bmi < 25 -> "Normal_weight"
        bmi < 30 -> "Over_weight"
        bmi < 35 -> "Obesity_1"
        else -> "Obesity_2"
    }
}

/** The text of a group's checked button, or null (with a toast) when none is checked. */
fun Activity.checkedText(group: RadioGroup, missing: String): String? {
    val id = group.checkedRadioButtonId
    if (id == -1) Toast.makeText(this, missing, Toast.LENGTH_SHORT).show()
    return if (id == -1) null else findViewById<android.widget.RadioButton>(id).text.toString()
}

/** The views of layout profile_form. */
class ProfileForm(private val a: Activity) {
    val etName: EditText = a.findViewById(R.id.etName)
    val rgGender: RadioGroup = a.findViewById(R.id.rgGender)
    val rgUnit: RadioGroup = a.findViewById(R.id.rgUnit)
    val etWeight: EditText = a.findViewById(R.id.etWeight)
    val etHeight: EditText = a.findViewById(R.id.etHeight)

    init {
        rgUnit.setOnCheckedChangeListener { _, _ -> hints() }
        hints()
    }

    val unit get() = if (rgUnit.checkedRadioButtonId == R.id.rbImperial) "imperial" else "matrix"

    private fun hints() {
        val imperial = unit == "imperial"
        etWeight.hint = a.getString(if (imperial) R.string.weight_lb else R.string.weight_kg)
        etHeight.hint = a.getString(if (imperial) R.string.height_in else R.string.height_cm)
    }

    fun fill(name: String?, gender: String?, unit: String?, weight: String?, height: String?) {
        etName.setText(name)
        if (gender.equals("Female", true)) rgGender.check(R.id.rbFemale)
        else if (gender.equals("Male", true)) rgGender.check(R.id.rbMale)
        rgUnit.check(if (unit == "imperial") R.id.rbImperial else R.id.rbMetric)
        etWeight.setText(weight)
        etHeight.setText(height)
    }

    /** The entered values under their SignUp keys, or null once a wrong field is marked. */
    fun values(): HashMap<String, Any>? {
        val name = etName.text.toString().trim()
        val weight = etWeight.text.toString().trim()
        val height = etHeight.text.toString().trim()
        val w = weight.toDoubleOrNull() ?: 0.0
        val h = height.toDoubleOrNull() ?: 0.0
        when {
            name.isEmpty() -> etName.error = a.getString(R.string.error_name)
            w <= 0 -> etWeight.error = a.getString(R.string.error_weight)
            h <= 0 -> etHeight.error = a.getString(R.string.error_height)
            else -> {
                val gender = a.checkedText(rgGender, a.getString(R.string.error_gender)) ?: return null
                return hashMapOf(
                    "Name" to name, "Gender" to gender, "User_Unit" to unit, "Weight" to weight,
                    "Height" to height, "SelectedBMILevel" to bmiLevel(w, h, unit)
                )
            }
        }
        return null
    }
}
