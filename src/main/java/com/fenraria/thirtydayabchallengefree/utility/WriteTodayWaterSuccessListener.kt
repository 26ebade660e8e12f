/*
 * Stateless success callback for a task that returns no result value; it writes only one fixed
 * error-level log line.
 */
package com.fenraria.thirtydayabchallengefree.utility

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener

object WriteTodayWaterSuccessListener : OnSuccessListener<Void?> {
    override fun onSuccess(aVoid: Void?) {
        Log.e("DietDetailActivity", "FAV SUCCESS")
    }
}
