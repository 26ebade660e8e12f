/*
 * Logs any failure passed to it at verbose level under the firestore tag, together with the
 * exception's stack trace.
 */
package com.fenraria.thirtydayabchallengefree.utility

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

object ShareDatatoFirebaseFailureListener: OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.v("firestore", "Error adding document", e)
    }
}
