/*
 * Listeners of the Firestore writes made by ShareDatatoFirebaseSuccessListener, one per level and
 * write kind: success does nothing, a failure is logged.
 */
package com.fenraria.thirtydayabchallengefree.utility

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

/**
 * Success listener for Firestore tasks of type Void?; it does nothing. It is open so that the
 * named singletons below can extend it.
 */
open class WorkoutWriteSuccess : OnSuccessListener<Void?> {
    override fun onSuccess(result: Void?) {}
}

open class WorkoutWriteFailure : OnFailureListener {
    override fun onFailure(e: Exception) {
        // The error is only logged, with an empty tag. It is not rethrown or retried, so the
        // caller's flow continues as if the write had been made.
        Log.d("", "Error writing document", e)
    }
}

/**
 * Each of these is a Kotlin object, so one instance is shared by every write that attaches it. The
 * six Share pairs cover one success and one failure listener for each level.
 */
object ShareSuccessBeginnerLevel1 : WorkoutWriteSuccess()
object ShareFailureBeginnerLevel1 : WorkoutWriteFailure()
object ShareSuccessBeginnerLevel2 : WorkoutWriteSuccess()
object ShareFailureBeginnerLevel2 : WorkoutWriteFailure()
object ShareSuccessIntermediateLevel1 : WorkoutWriteSuccess()
object ShareFailureIntermediateLevel1 : WorkoutWriteFailure()
object ShareSuccessIntermediateLevel2 : WorkoutWriteSuccess()
object ShareFailureIntermediateLevel2 : WorkoutWriteFailure()
object ShareSuccessAdvanceLevel1 : WorkoutWriteSuccess()
object ShareFailureAdvanceLevel1 : WorkoutWriteFailure()
object ShareSuccessAdvanceLevel2 : WorkoutWriteSuccess()
object ShareFailureAdvanceLevel2 : WorkoutWriteFailure()
/**
 * The six New pairs repeat the Share set with the same behaviour. All twelve success objects do
 * nothing, and all twelve failure objects log the error.
 */
object NewSuccessBeginnerLevel1 : WorkoutWriteSuccess()
object NewFailureBeginnerLevel1 : WorkoutWriteFailure()
object NewSuccessBeginnerLevel2 : WorkoutWriteSuccess()
object NewFailureBeginnerLevel2 : WorkoutWriteFailure()
object NewSuccessIntermediateLevel1 : WorkoutWriteSuccess()
object NewFailureIntermediateLevel1 : WorkoutWriteFailure()
object NewSuccessIntermediateLevel2 : WorkoutWriteSuccess()
object NewFailureIntermediateLevel2 : WorkoutWriteFailure()
object NewSuccessAdvanceLevel1 : WorkoutWriteSuccess()
object NewFailureAdvanceLevel1 : WorkoutWriteFailure()
object NewSuccessAdvanceLevel2 : WorkoutWriteSuccess()
object NewFailureAdvanceLevel2 : WorkoutWriteFailure()
