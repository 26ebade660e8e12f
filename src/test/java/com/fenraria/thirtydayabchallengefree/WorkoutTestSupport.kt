package com.fenraria.thirtydayabchallengefree

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import com.fenraria.thirtydayabchallengefree.utility.DateUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.spotify.android.appremote.api.SpotifyAppRemote
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Shared setup of the workout tests: fresh stand-ins, a signed-in user, helpers to start screens. */
open class WorkoutTestSupport {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val b1: String get() = app.getString(R.string.beginnerlevel1)

    fun reset() {
        FirebaseAuth.reset()
        FirebaseFirestore.reset()
        FirebaseAnalytics.loggedEvents.clear()
        FirebaseAnalytics.loggedParams.clear()
        SpotifyAppRemote.appInstalledForTests = false
        DateUtils.setSpotifyConnected(false)
        // FileProvider caches its roots per authority for the process; each test has its own storage dir
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Signs a user in and gives them a UserData document holding [fields]; returns the uid. */
    fun signIn(fields: Map<String, Any> = mapOf("SignUp" to hashMapOf("Name" to "Ann"))): String {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-ann", null))
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        FirebaseFirestore.getInstance().collection("UserData").document(uid).set(fields)
        idle()
        return uid
    }

    fun userDoc(uid: String): Map<String, Any> {
        var data: Map<String, Any>? = null
        FirebaseFirestore.getInstance().collection("UserData").document(uid).get().addOnSuccessListener { data = it.data }
        idle()
        return data!!
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    inline fun <reified T : Activity> start(vararg extras: Pair<String, Any?>): ActivityController<T> {
        val intent = Intent(app, T::class.java)
        for ((k, v) in extras) when (v) {
            is Int -> intent.putExtra(k, v)
            is String -> intent.putExtra(k, v)
        }
        return Robolectric.buildActivity(T::class.java, intent).setup().also { idle() }
    }

    fun click(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        idle()
    }

    fun next(a: Activity): Intent = shadowOf(a).nextStartedActivity

    /** Leaves for another app and comes back, as after a share chooser. */
    fun leaveAndReturn(c: ActivityController<*>) {
        c.pause().stop().restart().start().resume()
        idle()
    }
}
