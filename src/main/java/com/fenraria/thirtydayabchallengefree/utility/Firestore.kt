/*
 * Records a signed-in user's community and subscription flags in the Firestore document
 * UserData/<uid>, and reads one of those flags back into local preferences before moving on to
 * MainActivity. Every writer follows the same path: check connectivity, resolve the current user's
 * uid, and place only the changed fields inside a "SignUp" map. It then calls set with
 * SetOptions.merge, so fields written by the other methods stay in the document. Writes are
 * asynchronous: success listeners sometimes update Prefs, and failures are only logged. The reader
 * shows a progress dialog, copies subscribed_once into Prefs and then opens MainActivity.
 */
package com.fenraria.thirtydayabchallengefree.utility

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.fenraria.thirtydayabchallengefree.MainActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions

/**
 * Holds no state; each method fetches the FirebaseAuth and FirebaseFirestore singletons itself, so
 * any new instance behaves the same and the methods can be called in any order.
 */
class Firestore {

    /**
     * Stores the forum id and name and marks that a community name was entered; the matching local
     * preference becomes "YES" only after Firestore reports success.
     */
    fun updateUnameAndUIdInFirestore(
        mcontext: Context,
        userId: String,
        username: String
    ) {
        // updating on firestore
        if (ConnectionDetector.isConnectingToInternet(mcontext)) {
            // The catch below only sees errors thrown while building the request; a rejected write
            // arrives later through the failure listener instead.
            try {
                val firebaseAuth: FirebaseAuth = FirebaseAuth.getInstance()
                val firebaseFirestore: FirebaseFirestore = FirebaseFirestore.getInstance()

                // With no signed-in user the method returns silently, with no write and no toast.
                if (firebaseAuth.currentUser != null) {
                    val uid = firebaseAuth.currentUser!!.uid

                    // Flags are stored as the string "YES", not as booleans, and the reader
                    // compares against that exact text.
                    val Info2Map = hashMapOf(
                        "ForumUserId" to userId,
                        "ForumUserName" to username,
                        "ISUserNmEnterForCommunity" to "YES"
                    )
                    // Nesting under "SignUp" together with merge updates just these keys inside
                    // the map; for example, an existing SignUp {paid_user:"YES"} becomes
                    // {paid_user:"YES", ForumUserId:…, ForumUserName:…,
                    // ISUserNmEnterForCommunity:"YES"}.
                    val Info1Map: MutableMap<String, Any> = HashMap()
                    Info1Map["SignUp"] = Info2Map

                    val docRef =
                        firebaseFirestore.collection("UserData")
                            .document(uid)


                    // Merge creates the document if it is missing and otherwise replaces only the
                    // listed fields.
                    docRef.set(Info1Map, SetOptions.merge())
                        .addOnSuccessListener {
                            // Runs on the main thread after the server acknowledges the write, so
                            // a failed write leaves the local flag unchanged.
                            Prefs(mcontext).setISUserNmEnterForCommunity("YES")
                            Log.d("DATA", "Detail Updated Successfully")
                        }
                        .addOnFailureListener { exception ->
                            Log.d("DATA", "get failed with ", exception)
                        }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // Offline, nothing is queued; the user only sees this message and must trigger the
            // action again.
            Toast.makeText(
                mcontext,
                "Whoops. You need Wifi or cellular data to proceed. Make sure you have a connection, and give it another go!",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Writes the subscription, the chosen plan and subscribed_once = "YES" in a single merge.
     * Unlike updateSubscribedOnceInFirestore, it does not update Prefs.
     */
    fun updateSubscriptionInFirestore(
        mcontext: Context,
        subscription: String,
        plan: String
    ) {
        // updating on firestore
        if (ConnectionDetector.isConnectingToInternet(mcontext)) {
            try {
                val firebaseAuth: FirebaseAuth = FirebaseAuth.getInstance()
                val firebaseFirestore: FirebaseFirestore = FirebaseFirestore.getInstance()

                if (firebaseAuth.currentUser != null) {
                    val uid = firebaseAuth.currentUser!!.uid

                    val Info2Map = hashMapOf(
                        "Subscription" to subscription,
                        "SelectedPlan" to plan,
                        "subscribed_once" to "YES"
                    )
                    val Info1Map: MutableMap<String, Any> = HashMap()
                    Info1Map["SignUp"] = Info2Map

                    val docRef =
                        firebaseFirestore.collection("UserData")
                            .document(uid)


                    docRef.set(Info1Map, SetOptions.merge())
                        .addOnSuccessListener {
                            Log.d("DATA", "Detail Updated Successfully")
                        }
                        .addOnFailureListener { exception ->
                            Log.d("DATA", "get failed with ", exception)
                        }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            Toast.makeText(
                mcontext,
                "Whoops. You need Wifi or cellular data to proceed. Make sure you have a connection, and give it another go!",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Sets only subscribed_once = "YES" remotely and, on success, mirrors it locally with
     * setSubscriptionOnce(true).
     */
    fun updateSubscribedOnceInFirestore(
        mcontext: Context
    ) {
        // updating on firestore
        if (ConnectionDetector.isConnectingToInternet(mcontext)) {
            try {
                val firebaseAuth: FirebaseAuth = FirebaseAuth.getInstance()
                val firebaseFirestore: FirebaseFirestore = FirebaseFirestore.getInstance()

                if (firebaseAuth.currentUser != null) {
                    val uid = firebaseAuth.currentUser!!.uid

                    val Info2Map = hashMapOf(
                        "subscribed_once" to "YES"
                    )
                    val Info1Map: MutableMap<String, Any> = HashMap()
                    Info1Map["SignUp"] = Info2Map

                    val docRef =
                        firebaseFirestore.collection("UserData")
                            .document(uid)


                    docRef.set(Info1Map, SetOptions.merge())
                        .addOnSuccessListener {
                            Log.d("DATA", "subscribed_once Updated Successfully")
                            Prefs(mcontext).setSubscriptionOnce(true)
                        }
                        .addOnFailureListener { exception ->
                            Log.d("DATA", "get failed with ", exception)
                        }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            Toast.makeText(
                mcontext,
                "Whoops. You need Wifi or cellular data to proceed. Make sure you have a connection, and give it another go!",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Loads the user's document and copies subscribed_once into Prefs as a boolean before opening
     * MainActivity. Offline, or when a synchronous error occurs, it opens MainActivity right away.
     */
    fun getSubscriberOnceInFirestore(
        mcontext: Context
    ) {
        val prefs = Prefs(mcontext)
        if (ConnectionDetector.isConnectingToInternet(mcontext)) {
            // Shown before the asynchronous get and dismissed inside the success listener, which
            // keeps the user on this screen while the read is pending.
            val dialog = ProgressDialogHelper(mcontext)
            dialog.show()
            try {
                val firebaseAuth: FirebaseAuth = FirebaseAuth.getInstance()
                val firebaseFirestore: FirebaseFirestore = FirebaseFirestore.getInstance()

                // With no signed-in user this throws, and the catch below stores false and still
                // navigates, so a signed-out start is treated as never subscribed.
                val uid = firebaseAuth.currentUser!!.uid

                val docRef =
                    firebaseFirestore.collection("UserData")
                        .document(uid)

                // The listener runs later on the main thread; by then this method has already
                // returned, and the try/catch no longer applies.
                docRef.get()
                    .addOnSuccessListener { document ->
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                        if (document.exists()) {
                            // Reads the nested "SignUp" map; if the document or that map is
                            // missing, neither branch below runs, so no preference is written and
                            // no navigation happens here.
                            val map2 = document.data?.get("SignUp") as java.util.HashMap<*, *>?
                            if (map2 != null) {
                                // Only the exact text "YES" counts; for example, a missing key or
                                // "NO" takes the else branch and stores false.
                                if (map2["subscribed_once"] != null && map2["subscribed_once"].toString() == "YES") {
                                    prefs.setSubscriptionOnce(true)
                                    GotoOtherActivity().GoTo(mcontext, MainActivity::class.java)
                                } else {
                                    Log.d("DATA", "No such document")
                                    prefs.setSubscriptionOnce(false)
                                    GotoOtherActivity().GoTo(mcontext, MainActivity::class.java)
                                }
                            }
                        }

                    }

            } catch (e: Exception) {
                // Reached for synchronous failures, such as a missing user; the outcome matches a
                // "not subscribed once" answer.
                e.printStackTrace()
                prefs.setSubscriptionOnce(false)
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                 GotoOtherActivity().GoTo(mcontext, MainActivity::class.java)
            }
        } else {
            // Offline, Prefs is left as it was, so the last stored subscribed_once value is used.
            GotoOtherActivity().GoTo(mcontext, MainActivity::class.java)
        }
    }

    // stores the user's free trial status
    fun updateFreeTrialInFirestore(
        mcontext: Context,
        status: String
    ) {
        // updating on firestore
        if (ConnectionDetector.isConnectingToInternet(mcontext)) {
            // Same merge pattern as above; status is stored unchanged under "free_trial", and
            // nothing is written locally.
            try {
                val firebaseAuth: FirebaseAuth = FirebaseAuth.getInstance()
                val firebaseFirestore: FirebaseFirestore = FirebaseFirestore.getInstance()

                if (firebaseAuth.currentUser != null) {
                    val uid = firebaseAuth.currentUser!!.uid

                    // Free-form string supplied by the caller; no validation or normalisation
                    // happens here.
                    val Info2Map = hashMapOf(
                        "free_trial" to status
                    )
                    val Info1Map: MutableMap<String, Any> = HashMap()
                    Info1Map["SignUp"] = Info2Map

                    val docRef =
                        firebaseFirestore.collection("UserData")
                            .document(uid)


                    docRef.set(Info1Map, SetOptions.merge())
                        .addOnSuccessListener {
                            Log.d("DATA", "Detail Updated Successfully")
                        }
                        .addOnFailureListener { exception ->
                            Log.d("DATA", "get failed with ", exception)
                        }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            Toast.makeText(
                mcontext,
                "Whoops. You need Wifi or cellular data to proceed. Make sure you have a connection, and give it another go!",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    // stores the user's paid status
    fun updatePaidUserInFirestore(
        mcontext: Context,
        status: String
    ) {
        // updating on firestore
        if (ConnectionDetector.isConnectingToInternet(mcontext)) {
            // Same merge pattern; status goes to "paid_user" inside SignUp, with no local mirror.
            try {
                val firebaseAuth: FirebaseAuth = FirebaseAuth.getInstance()
                val firebaseFirestore: FirebaseFirestore = FirebaseFirestore.getInstance()

                if (firebaseAuth.currentUser != null) {
                    val uid = firebaseAuth.currentUser!!.uid

                    val Info2Map = hashMapOf(
                        "paid_user" to status
                    )
                    val Info1Map: MutableMap<String, Any> = HashMap()
                    Info1Map["SignUp"] = Info2Map

                    val docRef =
                        firebaseFirestore.collection("UserData")
                            .document(uid)


                    docRef.set(Info1Map, SetOptions.merge())
                        .addOnSuccessListener {
                            Log.d("DATA", "Detail Updated Successfully")
                        }
                        .addOnFailureListener { exception ->
                            Log.d("DATA", "get failed with ", exception)
                        }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            Toast.makeText(
                mcontext,
                "Whoops. You need Wifi or cellular data to proceed. Make sure you have a connection, and give it another go!",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Stores the given date string unchanged as Subscription_Cancellation_Date. Unlike the other
     * writers, it shows no toast when offline and simply does nothing.
     */
    fun updateUserCancellationDateInFirestore(
        mcontext: Context,
        date: String
    ) {
        // updating on firestore
        if (ConnectionDetector.isConnectingToInternet(mcontext)) {

            try {
                val firebaseAuth: FirebaseAuth = FirebaseAuth.getInstance()

                if (firebaseAuth.currentUser != null) {
                    val firebaseFirestore: FirebaseFirestore = FirebaseFirestore.getInstance()
                    if (firebaseAuth.currentUser != null) {
                        val uid = firebaseAuth.currentUser!!.uid

                        val Info2Map = hashMapOf(
                            "Subscription_Cancellation_Date" to date
                        )
                        val Info1Map: MutableMap<String, Any> = HashMap()
                        Info1Map["SignUp"] = Info2Map

                        val docRef =
                            firebaseFirestore.collection("UserData")
                                .document(uid)


                        // Merge keeps every other SignUp field, such as Subscription and
                        // subscribed_once, alongside the cancellation date.
                        docRef.set(Info1Map, SetOptions.merge())
                            .addOnSuccessListener {
                                Log.d("DATA", "Detail Updated Successfully")
                            }
                            .addOnFailureListener { exception ->
                                Log.d("DATA", "get failed with ", exception)
                            }
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
