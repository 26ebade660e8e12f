/*
 * Signs an existing email user in and routes by whether their Firestore account record exists.
 * login checks the fields and connectivity, signs in, then reads UserData/{uid} once. With a
 * SignUp map, the Prefs are filled and getSubscriberOnceInFirestore takes over; without one, the
 * user continues to SignUpDetailActivity. The startActivity override adds the login flag to the
 * MainActivity intent and closes this screen, so the helper needs to know about neither.
 */
package com.fenraria.thirtydayabchallengefree

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fenraria.thirtydayabchallengefree.utility.ConnectionDetector
import com.fenraria.thirtydayabchallengefree.utility.Firestore
import com.fenraria.thirtydayabchallengefree.utility.GotoOtherActivity
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.ProgressDialogHelper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Log in with email and password: Prefs are filled from UserData/{uid}.SignUp (the typed email and
 * password kept for PasswordChangeActivity), then Firestore().getSubscriberOnceInFirestore opens
 * MainActivity, which gets isFromLogin. An account without a SignUp record completes it in
 * SignUpDetailActivity.
 */
class LoginActivity : AppCompatActivity() {
    lateinit var etEmail: EditText
    lateinit var etPassword: EditText
    lateinit var pref: Prefs
    lateinit var progressDialogHelper: ProgressDialogHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        pref = Prefs(this)
        progressDialogHelper = ProgressDialogHelper(this)
        etEmail = findViewById(R.id.etEmail)
        etPassword = findViewById(R.id.etPassword)
        findViewById<View>(R.id.btnLogin).setOnClickListener { login() }
        findViewById<View>(R.id.txt_signup).setOnClickListener { onBackPressed() }
    }

    fun login() {
        val email = etEmail.text.toString().trim()
        // Not trimmed, since spaces can be part of a password.
        val password = etPassword.text.toString()
        if (email.isEmpty()) {
            etEmail.error = getString(R.string.error_email)
            return
        }
        if (password.isEmpty()) {
            etPassword.error = getString(R.string.error_password_empty)
            return
        }
        // Connectivity is checked only after both fields pass, so field errors show even offline.
        if (!ConnectionDetector.isConnectingToInternet(this)) {
            Toast.makeText(this, OFFLINE_TEXT, Toast.LENGTH_SHORT).show()
            return
        }
        progressDialogHelper.show()
        val auth = FirebaseAuth.getInstance()
        // The listener is bound to this activity, so it is dropped if the activity stops before
        // sign-in finishes.
        auth.signInWithEmailAndPassword(email, password).addOnCompleteListener(this) { task ->
            if (!task.isSuccessful) {
                progressDialogHelper.dismiss()
                // A missing message shows as "null".
                Toast.makeText(this, "" + task.exception?.message, Toast.LENGTH_LONG).show()
                return@addOnCompleteListener
            }
            FirebaseFirestore.getInstance().collection("UserData").document(auth.currentUser!!.uid).get()
                .addOnSuccessListener { doc ->
                    progressDialogHelper.dismiss()
                    // A document without SignUp gives null here and selects the
                    // SignUpDetailActivity branch below.
                    val signUp = doc.get("SignUp") as Map<*, *>?
                    signUp?.let { pref.loadSignUp(it) }
                    // Set after loadSignUp, so the typed credentials overwrite any stored Email
                    // and Password.
                    pref.email = email
                    pref.password = password
                    if (signUp != null) {
                        Firestore().getSubscriberOnceInFirestore(this)
                    } else {
                        startActivity(
                            Intent(this, SignUpDetailActivity::class.java).putExtra("name", "")
                                .putExtra("email", email).putExtra("isFromFacebook", false)
                        )
                        finish()
                    }
                }
                .addOnFailureListener { e ->
                    progressDialogHelper.dismiss()
                    Toast.makeText(this, "" + e.message, Toast.LENGTH_SHORT).show()
                }
        }
    }

    /** MainActivity, opened by getSubscriberOnceInFirestore, learns that it follows a login. */
    override fun startActivity(intent: Intent) {
        // Matches by class name, so every MainActivity start from this activity is flagged,
        // whichever helper starts it.
        val toMain = intent.component?.className == MainActivity::class.java.name
        if (toMain) intent.putExtra("isFromLogin", true)
        super.startActivity(intent)
        // Finished only after the start, so MainActivity replaces this screen in the back stack.
        if (toMain) finish()
    }

    /** SignUpActivity finished itself when it opened this screen. */
    override fun onBackPressed() {
        // Back leads to SignUpActivity, and the txt_signup link uses the same path.
        GotoOtherActivity().GoTo(this, SignUpActivity::class.java)
        finish()
    }
}
