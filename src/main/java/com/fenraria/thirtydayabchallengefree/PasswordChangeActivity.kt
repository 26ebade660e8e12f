/*
 * Lets a signed-in user change their account password. isValid checks the input fields in a fixed
 * order and stops at the first one that fails. updatePassword then reauthenticates with the email
 * and password held in Prefs, sets the new password, saves it back into Prefs and hands off to
 * updatePassOnFirestore, which edits the user's account document and closes the screen. A progress
 * dialog covers the reauthenticate and update steps and is dismissed on each of their outcomes.
 * Swiping the screen away acts as back.
 */
package com.fenraria.thirtydayabchallengefree

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.ProgressDialogHelper
import com.fenraria.thirtydayabchallengefree.utility.SFProTextView
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.r0adkll.slidr.Slidr
import com.r0adkll.slidr.model.SlidrConfig
import com.r0adkll.slidr.model.SlidrListener
import kotlinx.android.synthetic.main.activity_pass_change.*
import java.util.HashMap
import java.util.regex.Pattern

class PasswordChangeActivity : AppCompatActivity() {

    lateinit var change_title: SFProTextView
    lateinit var change_imbtnClose: ImageView

    /**
     * Assigned in onCreate before any click handler can run; updatePassword reads the stored email
     * and password from it and writes the new password back.
     */
    lateinit var pref: Prefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pass_change)

        pref = Prefs(this)
        SwipeBackGestureNavigation()

        change_title = findViewById(R.id.change_title)
        change_imbtnClose = findViewById(R.id.change_imbtnClose)
        change_title.setText(resources.getString(R.string.change_pass))

        // Network calls start only when every check passes. A failing check leaves an error on its
        // field and sends nothing.
        btnUpdate.setOnClickListener {
            if(isValid()) {
                updatePassword()
            }
        }

        change_imbtnClose.setOnClickListener(View.OnClickListener {
            finish()
        })

    }

    fun onBackClick(view: View) {
        finish()
    }

    fun updatePassword() {
        val email = pref.getEmail()
        val password = pref.getPassword()
        // The credential comes from the values held in Prefs, not from the old password typed on
        // screen, so reauthentication fails if Prefs no longer matches the account.
        val authCredential = EmailAuthProvider.getCredential(email, password)

        var pdialog = ProgressDialogHelper(this@PasswordChangeActivity)
        pdialog.show()

        // Re-authenticate with the stored credentials before changing the password
        val user = FirebaseAuth.getInstance().currentUser!!
        // The non-null assertion throws if no user is signed in.
        user.reauthenticate(authCredential)
            .addOnCompleteListener { task: Task<Void> ->
                if (task.isSuccessful) {
                    // The new password is read from the field when reauthentication completes, not
                    // when the button was pressed.
                    user.updatePassword(etNewPass.text.toString())
                        .addOnCompleteListener { task: Task<Void> ->
                            if (task.isSuccessful) {
                                // Dismissal is guarded by isShowing, so a dialog that is already
                                // gone is not dismissed again.
                                if(pdialog.isShowing) {
                                    pdialog.dismiss()
                                }
                                Toast.makeText(
                                    this@PasswordChangeActivity,
                                    "Password Updated Successfully.",
                                    Toast.LENGTH_LONG
                                ).show()
                                // Kept here, as the account's password has changed whatever the
                                // account record write below does.
                                pref.setPassword(etNewPass.text.toString())
                                // This runs only after a successful password update. The screen
                                // stays open until this write reports success.
                                updatePassOnFirestore()
                            } else {
                                if(pdialog.isShowing) {
                                    pdialog.dismiss()
                                }
                                Toast.makeText(
                                    this@PasswordChangeActivity,
                                    task.exception!!.message,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                } else {
                    if(pdialog.isShowing) {
                        pdialog.dismiss()
                    }
                    Toast.makeText(
                        this@PasswordChangeActivity,
                        task.exception?.message,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
    }

    /**
     * Writes a nested SignUp map with SetOptions.merge, so other fields in the document and inside
     * SignUp are left as they are.
     */
    fun updatePassOnFirestore() {
        val auth = FirebaseAuth.getInstance()
        val firestore = FirebaseFirestore.getInstance()
        val currentUser = auth.currentUser
        val id = currentUser!!.uid

        // The password is not kept in the account record; one stored there before is removed.
        val userData = hashMapOf(
            "Password" to FieldValue.delete()
        )

        val data: MutableMap<String, Any> = HashMap()
        data["SignUp"] = userData

        // The document is keyed by the signed-in user's uid.
        val userRef = firestore.collection("UserData").document(id)
        userRef.set(data, SetOptions.merge())
            .addOnSuccessListener(OnSuccessListener<Void?> {
                // The screen closes only on success; a failure is just logged and the screen stays
                // open.
                finish()
                Log.d("DATA", "Profile Updated Successfully")
            })
            .addOnFailureListener(OnFailureListener { e ->
                Log.d("DATA", "get failed with ", e)
            })
    }

    /**
     * Returns false at the first failing check, in this order: old empty, new blank, new too short
     * or without a digit, repeat blank, old differs from the intent's password extra, repeat
     * differs from new. The old-password check is not trimmed, so an old password of spaces passes
     * it, while eight spaces as the new password fail the blank check.
     */
    private fun isValid(): Boolean {
        if(etOldPass.text.toString().length==0){
            etOldPass.setError("Please fill in old Password.")
            etOldPass.requestFocus()
            return false
        }
        else
        if(etNewPass.text.toString().trim().isEmpty()){
            etNewPass.setError("Please fill in new Password.")
            etNewPass.requestFocus()
            return false
        }
        else
            if(etNewPass.text.toString().length<8 || !passContainDigit(etNewPass.text.toString())){
                // For example, "abc1" fails on length (4), "abcdefgh" fails for lacking a digit,
                // and "abcdefg1" passes.
                etNewPass.setError("Password must be 8 or more characters long and include a number.")
                etNewPass.requestFocus()
                return false
            }
            else
                if(etRepeatPass.text.toString().trim().isEmpty()){
                    etRepeatPass.setError("Please fill in repeat Password.")
                    etRepeatPass.requestFocus()
                    return false
                }
                else if(etOldPass.text.toString() != intent.getStringExtra("password")){
                    etOldPass.setError("Current password is not correct.")
                    etOldPass.requestFocus()
                    return false
                }
                else if(etNewPass.text.toString() != etRepeatPass.text.toString()){
                    etRepeatPass.setError("Password doesn't match.")
                    etRepeatPass.requestFocus()
                    return false
                }

        return true
    }

    /**
     * find succeeds if any ASCII digit appears anywhere, so "pass1word" gives true and "password"
     * gives false.
     */
    fun passContainDigit(pass: String): Boolean {
        val regex = "([0-9])"
        val p = Pattern.compile(regex)
        val m = p.matcher(pass)
        return m.find()
    }

    fun SwipeBackGestureNavigation() {
        val config: SlidrConfig = SlidrConfig.Builder()
            .listener(object : SlidrListener {
                override fun onSlideStateChanged(state: Int) {}
                override fun onSlideChange(percent: Float) {
                }

                override fun onSlideOpened() {}
                // Returning true after onBackPressed treats a completed swipe the same as pressing
                // back.
                override fun onSlideClosed(): Boolean {
                    onBackPressed()
                    return true
                }
            })
            .build()
        Slidr.attach(this, config)
    }
}
