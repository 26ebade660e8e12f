/*
 * Gives the community tests a fresh signed-in user and helpers to seed and read the store, start
 * activities, reach RecyclerView rows and return activity results. signIn runs before every test
 * of a subclass. It drains the main looper, resets the auth, store and storage singletons and the
 * logged analytics events, signs in with a Google credential, and fills Prefs so that the
 * forum-name prompt stays closed. doc, start and answer each idle the main looper after acting, so
 * the reads and callbacks they trigger have completed when they return.
 */
package com.fenraria.thirtydayabchallengefree

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.fenraria.thirtydayabchallengefree.model.community.Post
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Shared set-up of the community tests: a signed-in user with a forum name and an empty store. */
abstract class CommunityTestBase {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val db: FirebaseFirestore get() = FirebaseFirestore.getInstance()
    /**
     * Set in signIn; reading it before that throws.
     */
    lateinit var uid: String

    @Before
    fun signIn() {
        idle() // the app's start-up premium sync runs first
        FirebaseFirestore.reset()
        FirebaseAuth.reset()
        FirebaseStorage.reset()
        FirebaseAnalytics.loggedEvents.clear()
        // currentUser is read right after this call with no idle in between, so sign-in must take
        // effect at once; otherwise the !! fails the set-up.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-g", null))
        uid = FirebaseAuth.getInstance().currentUser!!.uid
        val pref = Prefs(app)
        // YES marks the forum name as already entered, so a test that wants the name dialog has to
        // overwrite it.
        pref.setISUserNmEnterForCommunity("YES")
        pref.username = "Ann"
        pref.gender = "Female"
        pref.profileImageUrl = ""
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Stores a post as WritePostActivity writes it. */
    fun addPost(id: String, category: String = "Fitness", day: Int = 1, vararg extra: Pair<String, String>) {
        // Every value is a string, counts included. The day is appended after a literal 0, so only
        // 1 to 9 give a valid timestamp: day = 3 gives "-03T10:00", while day = 12 would give
        // "-012T".
        val data = hashMapOf(
            "Category" to category, "Hashtag" to "#fit ", "CommentsCount" to "0",
            "Created Date" to "2024-01-0${day}T10:00:00.000+0000", "UserName" to "Bob", "authorId" to "u2",
            "description" to "Text $id", "imageTitle" to "", "likesCount" to "2", "ProfilePic" to "", "Gender" to "Male"
        )
        // The extra pairs go in last, so they can override defaults such as Created Date or add
        // fields such as FlagPost.
        data.putAll(extra)
        // The write is not awaited here; tests rely on it being visible by the time the screen
        // loads.
        db.collection("Post").document(id).set(data)
    }

    fun doc(collection: String, id: String): Map<String, Any>? {
        var data: Map<String, Any>? = null
        // The listener fills data once the looper is idled; data stays null for a missing document
        // or a failed read.
        db.collection(collection).document(id).get().addOnSuccessListener { data = it.data }
        idle()
        return data
    }

    /**
     * Builds the Post that addPost(id) stores with its default arguments, without reading it back.
     */
    fun post(id: String) = Post(
        postId = id, userName = "Bob", category = "Fitness", hashtag = "#fit ", description = "Text $id",
        imageTitle = "", profilePic = "", gender = "Male", likesCount = "2", commentsCount = "0",
        createdAt = "2024-01-01T10:00:00.000+0000"
    )

    fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls)): T {
        // setup() takes the activity through create, start, resume and visible; idle() then lets
        // its store reads deliver.
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        idle()
        return activity
    }

    /** Lays the list out so that its rows exist, and returns row [i]. */
    fun row(rv: RecyclerView, i: Int): View {
        // Measuring at 1080 px wide and at most 5000 px tall, then laying out, creates holders for
        // the rows that fit. A row beyond that height has no holder, and the !! fails.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Hands [data] back to [from] as the result of [started], which [from] started for a result. */
    fun answer(from: Activity, started: Intent, resultCode: Int, data: Intent?) {
        // receiveResult matches started against the activity's pending for-result starts and calls
        // onActivityResult with that request code.
        shadowOf(from).receiveResult(started, resultCode, data)
        idle()
    }

    /**
     * Takes the next for-result start off the queue, so each call returns a different intent; the
     * call fails when none is pending.
     */
    fun startedForResult(from: Activity): Intent = shadowOf(from).nextStartedActivityForResult.intent
}
