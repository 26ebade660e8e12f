/*
 * Saves one day's workout record into the user's Firestore document once a read of that document
 * has succeeded. onSuccess takes the fetched snapshot and compares workoutlevel with six level
 * names from the app's string resources, which picks a fixed key under the Workout map. It then
 * edits that level's list in memory: it replaces the entry whose CompDay equals dayNo, or it
 * appends workoutDetail. The whole list is written back with a merge set into UserData, under the
 * document named by strUUID.
 */
package com.fenraria.thirtydayabchallengefree.utility

import android.content.Context
import android.util.Log
import com.fenraria.thirtydayabchallengefree.R
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions

/**
 * Every constructor value is fixed for one read. workoutlevel picks the branch, dayNo is matched
 * against each stored CompDay, and workoutDetail is the map stored as that day's entry.
 */
class ShareDatatoFirebaseSuccessListener(private val workoutlevel: String, private val context: Context,
                                         private val dayNo: String, private val workoutDetail: HashMap<String, String>,
                                         private val db: FirebaseFirestore,
                                         private val strUUID: String): OnSuccessListener<DocumentSnapshot> {
    /**
     * Nothing is written when the document does not exist, or when workoutlevel matches none of
     * the six level strings. Each write reports its outcome only to the listeners attached to it,
     * which are named after the level and after whether a Workout map was already present.
     */
    override fun onSuccess(documentSnapshot: DocumentSnapshot) {

        if (documentSnapshot.exists()) {
            // get returns null both when Workout is absent and when it is stored as null, and both
            // cases take the else branch, which writes a fresh one-item list.
            val mapworkoutsdata = documentSnapshot.get("Workout")
            if (mapworkoutsdata!=null)
            {
                // The cast does not check the key and value types at run time, but a Workout value
                // that is not a map at all throws ClassCastException here.
                val mapworkout = mapworkoutsdata as Map<String,Any?>
                // Level names are compared ignoring case, so a workoutlevel that matches the
                // beginnerlevel1 resource text in any letter case selects the BeginnerLevel1 key.
                if (workoutlevel.equals(context.resources.getString(R.string.beginnerlevel1), ignoreCase = true)) {
                    // Declared without a value; both the found-list path and the new-list path
                    // assign it before the payload is built.
                    var workoutDetailList: ArrayList<HashMap<String, String>>
                    // Replace the entry for this day, or append one if no day matches
                    var add = true
                    // A missing key and a key stored as null both lead to a new list.
                    if (mapworkout["BeginnerLevel1"] != null) {
                        // The cast expects the stored array to come back as an ArrayList of maps.
                        // That same list object is then edited in place and written back.
                        workoutDetailList =
                            mapworkout["BeginnerLevel1"] as ArrayList<HashMap<String, String>>
                        // Worked example: stored CompDay values "1" and "2" with dayNo "2" replace
                        // index 1 and stop, leaving add false. With dayNo "3" nothing matches, add
                        // stays true, and the record is appended at index 2.
                        for (i in workoutDetailList.indices) {
                            // A stored entry without CompDay yields the text "null" here, so it
                            // can only match a dayNo with that exact text.
                            val CompDayFromFirebase = workoutDetailList[i]["CompDay"].toString()
                            if (CompDayFromFirebase.equals(dayNo, ignoreCase = true)) {
                                workoutDetailList[i] = workoutDetail
                                Log.e("", "UPDATE WORKOUT RECORD")
                                add = false
                                break
                            } else {
                                // Resetting add on a mismatch never cancels a match, because a
                                // match leaves the loop through break first.
                                add = true
                            }
                        }
                        if (add) {
                            Log.e("", "NEW  WORKOUT INSERTED")
                            // Inserting at index size appends at the end, so existing entries keep
                            // their positions and indexes.
                            workoutDetailList.add(workoutDetailList.size, workoutDetail)
                        }
                    } else {
                        // Without a stored list, the written array holds only this record.
                        workoutDetailList = ArrayList<HashMap<String, String>>()
                        workoutDetailList.add(workoutDetail)
                    }
                    // The payload nests Workout, then the level key, then the list. With
                    // SetOptions.merge() the nested maps are merged, so other level keys under
                    // Workout and other document fields stay. This level's array is replaced whole
                    // by the edited list.
                    val levelMap = HashMap<String, Any>()
                    levelMap["BeginnerLevel1"] = workoutDetailList
                    val mydata = HashMap<String, Any>()
                    mydata["Workout"] = levelMap
                    Log.e("already added", mydata.toString())
                    db.collection("UserData").document(strUUID).set(mydata, SetOptions.merge())
                        .addOnSuccessListener(ShareSuccessBeginnerLevel1).addOnFailureListener(
                            ShareFailureBeginnerLevel1
                        )
                    // This log runs as soon as the write is queued, before its outcome is known.
                    Log.e("DietDetailActivity", "RECEIPE FAV SUCCESS")
                } else if (workoutlevel.equals(context.resources.getString(R.string.beginnerlevel2), ignoreCase = true)) {
                    var workoutDetailList: ArrayList<HashMap<String, String>>
                    var add = true
                    if (mapworkout["BeginnerLevel2"] != null) {
                        workoutDetailList =
                            mapworkout["BeginnerLevel2"] as ArrayList<HashMap<String, String>>
                        // Matching ignores case, so a CompDay stored in another letter case still
                        // counts as the same day and is overwritten rather than duplicated.
                        for (i in workoutDetailList.indices) {
                            val CompDayFromFirebase = workoutDetailList[i]["CompDay"].toString()
                            if (CompDayFromFirebase.equals(dayNo, ignoreCase = true)) {
                                workoutDetailList[i] = workoutDetail
                                Log.e("", "UPDATE WORKOUT RECORD")
                                add = false
                                break
                            } else {
                                add = true
                            }
                        }
                        if (add) {
                            Log.e("", "NEW  WORKOUT INSERTED")
                            // No stored day matched dayNo, so this record becomes the last
                            // element.
                            workoutDetailList.add(workoutDetailList.size, workoutDetail)
                        }
                    } else {
                        workoutDetailList = ArrayList<HashMap<String, String>>()
                        workoutDetailList.add(workoutDetail)
                    }
                    val levelMap = HashMap<String, Any>()
                    // The key written must equal the key read above; otherwise the merge would
                    // create a second list instead of replacing this one.
                    levelMap["BeginnerLevel2"] = workoutDetailList
                    val mydata = HashMap<String, Any>()
                    mydata["Workout"] = levelMap
                    Log.e("already added", mydata.toString())
                    db.collection("UserData").document(strUUID).set(mydata, SetOptions.merge())
                        .addOnSuccessListener(ShareSuccessBeginnerLevel2).addOnFailureListener(
                            ShareFailureBeginnerLevel2
                        )
                    Log.e("DietDetailActivity", "RECEIPE FAV SUCCESS")
                } else if (workoutlevel.equals(
                        context.resources.getString(R.string.intermediatelevel1),
                        ignoreCase = true)
                ) {
                    // IntermediateLevel1 branch, with the same steps; only the key and the
                    // listeners differ.
                    var workoutDetailList: ArrayList<HashMap<String, String>>
                    var add = true
                    if (mapworkout["IntermediateLevel1"] != null) {
                        workoutDetailList =
                            mapworkout["IntermediateLevel1"] as ArrayList<HashMap<String, String>>
                        // An empty stored list runs no iterations, so add keeps its initial true
                        // and the record is appended as the only entry.
                        for (i in workoutDetailList.indices) {
                            val CompDayFromFirebase = workoutDetailList[i]["CompDay"].toString()
                            if (CompDayFromFirebase.equals(dayNo, ignoreCase = true)) {
                                workoutDetailList[i] = workoutDetail
                                Log.e("", "UPDATE WORKOUT RECORD")
                                add = false
                                break
                            } else {
                                add = true
                            }
                        }
                        if (add) {
                            Log.e("", "NEW  WORKOUT INSERTED")
                            workoutDetailList.add(workoutDetailList.size, workoutDetail)
                        }
                    } else {
                        workoutDetailList = ArrayList<HashMap<String, String>>()
                        workoutDetailList.add(workoutDetail)
                    }
                    val levelMap = HashMap<String, Any>()
                    // The edited list holds every earlier entry of this level as well, because the
                    // array is sent whole rather than as a single added element.
                    levelMap["IntermediateLevel1"] = workoutDetailList
                    val mydata = HashMap<String, Any>()
                    mydata["Workout"] = levelMap
                    Log.e("already added", mydata.toString())
                    db.collection("UserData").document(strUUID).set(mydata, SetOptions.merge())
                        .addOnSuccessListener(ShareSuccessIntermediateLevel1).addOnFailureListener(
                            ShareFailureIntermediateLevel1
                        )
                    Log.e("DietDetailActivity", "RECEIPE FAV SUCCESS")
                } else if (workoutlevel.equals(
                        context.resources.getString(R.string.intermediatelevel2),
                        ignoreCase = true)
                ) {
                    // IntermediateLevel2 branch, again with replace on a matching CompDay and
                    // append otherwise.
                    var workoutDetailList: ArrayList<HashMap<String, String>>
                    var add = true
                    if (mapworkout["IntermediateLevel2"] != null) {
                        workoutDetailList =
                            mapworkout["IntermediateLevel2"] as ArrayList<HashMap<String, String>>
                        for (i in workoutDetailList.indices) {
                            val CompDayFromFirebase = workoutDetailList[i]["CompDay"].toString()
                            if (CompDayFromFirebase.equals(dayNo, ignoreCase = true)) {
                                // The stored entry is swapped for the caller's map as a whole, so
                                // any stored keys missing from workoutDetail are dropped for that
                                // day.
                                workoutDetailList[i] = workoutDetail
                                Log.e("", "UPDATE WORKOUT RECORD")
                                add = false
                                break
                            } else {
                                add = true
                            }
                        }
                        if (add) {
                            Log.e("", "NEW  WORKOUT INSERTED")
                            workoutDetailList.add(workoutDetailList.size, workoutDetail)
                        }
                    } else {
                        workoutDetailList = ArrayList<HashMap<String, String>>()
                        workoutDetailList.add(workoutDetail)
                    }
                    val levelMap = HashMap<String, Any>()
                    // Only this level's key is sent, so lists stored under the other five level
                    // keys are not touched by this write.
                    levelMap["IntermediateLevel2"] = workoutDetailList
                    val mydata = HashMap<String, Any>()
                    mydata["Workout"] = levelMap
                    Log.e("already added", mydata.toString())
                    db.collection("UserData").document(strUUID).set(mydata, SetOptions.merge())
                        .addOnSuccessListener(ShareSuccessIntermediateLevel2).addOnFailureListener(
                            ShareFailureIntermediateLevel2
                        )
                    Log.e("DietDetailActivity", "RECEIPE FAV SUCCESS")
                } else if (workoutlevel.equals(context.resources.getString(R.string.advancelevel1), ignoreCase = true)) {
                    // AdvanceLevel1 branch, with the same replace-or-append rule and its own
                    // listeners.
                    var workoutDetailList: ArrayList<HashMap<String, String>>
                    var add = true
                    if (mapworkout["AdvanceLevel1"] != null) {
                        workoutDetailList =
                            mapworkout["AdvanceLevel1"] as ArrayList<HashMap<String, String>>
                        for (i in workoutDetailList.indices) {
                            val CompDayFromFirebase = workoutDetailList[i]["CompDay"].toString()
                            if (CompDayFromFirebase.equals(dayNo, ignoreCase = true)) {
                                workoutDetailList[i] = workoutDetail
                                Log.e("", "UPDATE WORKOUT RECORD")
                                add = false
                                break
                            } else {
                                add = true
                            }
                        }
                        if (add) {
                            Log.e("", "NEW  WORKOUT INSERTED")
                            workoutDetailList.add(workoutDetailList.size, workoutDetail)
                        }
                    } else {
                        workoutDetailList = ArrayList<HashMap<String, String>>()
                        workoutDetailList.add(workoutDetail)
                    }
                    val levelMap = HashMap<String, Any>()
                    levelMap["AdvanceLevel1"] = workoutDetailList
                    val mydata = HashMap<String, Any>()
                    mydata["Workout"] = levelMap
                    Log.e("already added", mydata.toString())
                    db.collection("UserData").document(strUUID).set(mydata, SetOptions.merge())
                        .addOnSuccessListener(ShareSuccessAdvanceLevel1).addOnFailureListener(
                            ShareFailureAdvanceLevel1
                        )
                    Log.e("DietDetailActivity", "RECEIPE FAV SUCCESS")
                } else if (workoutlevel.equals(context.resources.getString(R.string.advancelevel2), ignoreCase = true)) {
                    // AdvanceLevel2 branch, the last level checked; a workoutlevel that fails this
                    // test as well causes no write.
                    var workoutDetailList: ArrayList<HashMap<String, String>>
                    var add = true
                    if (mapworkout["AdvanceLevel2"] != null) {
                        workoutDetailList =
                            mapworkout["AdvanceLevel2"] as ArrayList<HashMap<String, String>>
                        for (i in workoutDetailList.indices) {
                            val CompDayFromFirebase = workoutDetailList[i]["CompDay"].toString()
                            // Only the first matching entry is replaced, because the loop breaks
                            // at once, so later duplicates of the same day stay as stored.
                            if (CompDayFromFirebase.equals(dayNo, ignoreCase = true)) {
                                workoutDetailList[i] = workoutDetail
                                Log.e("", "UPDATE WORKOUT RECORD")
                                add = false
                                break
                            } else {
                                add = true
                            }
                        }
                        if (add) {
                            Log.e("", "NEW  WORKOUT INSERTED")
                            // The new record goes to the end of the list, after every stored day.
                            workoutDetailList.add(workoutDetailList.size, workoutDetail)
                        }
                    } else {
                        workoutDetailList = ArrayList<HashMap<String, String>>()
                        workoutDetailList.add(workoutDetail)
                    }
                    val levelMap = HashMap<String, Any>()
                    levelMap["AdvanceLevel2"] = workoutDetailList
                    val mydata = HashMap<String, Any>()
                    mydata["Workout"] = levelMap
                    Log.e("already added", mydata.toString())
                    db.collection("UserData").document(strUUID).set(mydata, SetOptions.merge())
                        .addOnSuccessListener(ShareSuccessAdvanceLevel2).addOnFailureListener(
                            ShareFailureAdvanceLevel2
                        )
                    // The log marks only that the AdvanceLevel2 write was started.
                    Log.e("DietDetailActivity", "RECEIPE FAV SUCCESS")
                }

            }
            else
            {

                // Document exists without a Workout field: start a new list with this workout
                val newWorkoutList = ArrayList<HashMap<String, String>>()
                // One list is built before the level test and used by whichever branch matches. If
                // no level matches, it is built but never written.
                newWorkoutList.add(workoutDetail)
                // Each branch below writes a Workout map with a single level key holding this
                // list. The merge keeps the document's other fields.
                if (workoutlevel.equals(context.resources.getString(R.string.beginnerlevel1), ignoreCase = true)) {
                    val levelMap = HashMap<String, Any>()
                    levelMap["BeginnerLevel1"] = newWorkoutList
                    val mydata = HashMap<String, Any>()
                    mydata["Workout"] = levelMap
                    // The write below uses the New listeners, not the Share ones used when a
                    // Workout map was already present.
                    Log.e("easymapeasymap", mydata.toString())
                    db.collection("UserData").document(strUUID).set(mydata, SetOptions.merge())
                        .addOnSuccessListener(NewSuccessBeginnerLevel1).addOnFailureListener(
                            NewFailureBeginnerLevel1
                        )
                    Log.e("DietDetailActivity", "RECEIPE FAV SUCCESS")
                } else if (workoutlevel.equals(context.resources.getString(R.string.beginnerlevel2), ignoreCase = true)) {
                    val levelMap = HashMap<String, Any>()
                    levelMap["BeginnerLevel2"] = newWorkoutList
                    val mydata = HashMap<String, Any>()
                    mydata["Workout"] = levelMap
                    Log.e("easymapeasymap", mydata.toString())
                    db.collection("UserData").document(strUUID).set(mydata, SetOptions.merge())
                        .addOnSuccessListener(NewSuccessBeginnerLevel2).addOnFailureListener(
                            NewFailureBeginnerLevel2
                        )
                    Log.e("DietDetailActivity", "RECEIPE FAV SUCCESS")
                } else if (workoutlevel.equals(context.resources.getString(R.string.intermediatelevel1), ignoreCase = true)) {
                    val levelMap = HashMap<String, Any>()
                    levelMap["IntermediateLevel1"] = newWorkoutList
                    val mydata = HashMap<String, Any>()
                    mydata["Workout"] = levelMap
                    Log.e("easymapeasymap", mydata.toString())
                    db.collection("UserData").document(strUUID).set(mydata, SetOptions.merge())
                        .addOnSuccessListener(NewSuccessIntermediateLevel1).addOnFailureListener(
                            NewFailureIntermediateLevel1
                        )
                    Log.e("DietDetailActivity", "RECEIPE FAV SUCCESS")
                } else if (workoutlevel.equals(context.resources.getString(R.string.intermediatelevel2), ignoreCase = true)) {
                    val levelMap = HashMap<String, Any>()
                    levelMap["IntermediateLevel2"] = newWorkoutList
                    val mydata = HashMap<String, Any>()
                    mydata["Workout"] = levelMap
                    Log.e("easymapeasymap", mydata.toString())
                    db.collection("UserData").document(strUUID).set(mydata, SetOptions.merge())
                        .addOnSuccessListener(NewSuccessIntermediateLevel2).addOnFailureListener(
                            NewFailureIntermediateLevel2
                        )
                    Log.e("DietDetailActivity", "RECEIPE FAV SUCCESS")
                } else if (workoutlevel.equals(context.resources.getString(R.string.advancelevel1), ignoreCase = true)) {
                    val levelMap = HashMap<String, Any>()
                    levelMap["AdvanceLevel1"] = newWorkoutList
                    val mydata = HashMap<String, Any>()
                    mydata["Workout"] = levelMap
                    Log.e("easymapeasymap", mydata.toString())
                    db.collection("UserData").document(strUUID).set(mydata, SetOptions.merge())
                        .addOnSuccessListener(NewSuccessAdvanceLevel1).addOnFailureListener(
                            NewFailureAdvanceLevel1
                        )
                    Log.e("DietDetailActivity", "RECEIPE FAV SUCCESS")
                } else if (workoutlevel.equals(context.resources.getString(R.string.advancelevel2), ignoreCase = true)) {
                    val levelMap = HashMap<String, Any>()
                    levelMap["AdvanceLevel2"] = newWorkoutList
                    val mydata = HashMap<String, Any>()
                    mydata["Workout"] = levelMap
                    Log.e("easymapeasymap", mydata.toString())
                    db.collection("UserData").document(strUUID).set(mydata, SetOptions.merge())
                        .addOnSuccessListener(NewSuccessAdvanceLevel2).addOnFailureListener(
                            NewFailureAdvanceLevel2
                        )
                    // As in the other branches, this log marks only that the write was started,
                    // not that it succeeded.
                    Log.e("DietDetailActivity", "RECEIPE FAV SUCCESS")
                }

            }
        }
    }

}
