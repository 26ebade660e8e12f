/*
 * Writers for the user's water goal and unit inside UserData/<uid>.SignUp, the keys that
 * SignUpActivity reads back on the next sign-in. Same pattern as Firestore.kt: connectivity and a
 * signed-in user are checked first, then a merge write.
 */
package com.fenraria.thirtydayabchallengefree.utility

import android.content.Context
import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions

private fun mergeSignUp(ctx: Context, fields: Map<String, String>) {
    if (!ConnectionDetector.isConnectingToInternet(ctx)) return
    val user = FirebaseAuth.getInstance().currentUser ?: return
    FirebaseFirestore.getInstance().collection("UserData").document(user.uid)
        .set(hashMapOf("SignUp" to HashMap(fields)), SetOptions.merge())
        .addOnFailureListener { e -> Log.d("DATA", "get failed with ", e) }
}

/** Stores the daily glasses and ml per glass as SignUp.DailyWaterGoal and SignUp.WaterQuantity. */
fun updateWaterUserInFirestore(ctx: Context, pref: Prefs) {
    mergeSignUp(ctx, mapOf("DailyWaterGoal" to pref.numberOfGlass, "WaterQuantity" to pref.amountOfGlass))
}

/** Stores the water unit ("Liter" or "fl oz") as SignUp.WATER_UNIT. */
fun updateWaterUnitUserInFirestore(ctx: Context, pref: Prefs) {
    mergeSignUp(ctx, mapOf("WATER_UNIT" to pref.water_Unit))
}
