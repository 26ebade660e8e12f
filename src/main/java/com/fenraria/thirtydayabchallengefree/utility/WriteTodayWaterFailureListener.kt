/*
 * Stateless failure callback that writes one fixed error-level line; the exception itself is not
 * logged.
 */
package com.fenraria.thirtydayabchallengefree.utility

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

object WriteTodayWaterFailureListener : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.e("DietDetailActivity", "FAV FAIL")
    }
}
