/*
 * Validates a name, email and password and creates a Firebase email account. On success it saves
 * the credentials to Prefs and replaces itself with SignUpDetailActivity, passing name and email
 * as extras. Firebase errors appear as a toast and leave the form filled in. The login link and
 * the back key also replace this screen rather than stack another on top of it.
 */
package com.fenraria.thirtydayabchallengefree

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fenraria.thirtydayabchallengefree.utility.ConnectionDetector
import com.fenraria.thirtydayabchallengefree.utility.GotoOtherActivity
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.ProgressDialogHelper
import com.google.firebase.auth.FirebaseAuth

/** New account with email and password; the profile step follows in SignUpDetailActivity. */
class SignUpWithEmailActivity : AppCompatActivity() {
    lateinit var etName: EditText
    lateinit var etEmail: EditText
    lateinit var etPassword: EditText
    lateinit var pref: Prefs
    lateinit var progressDialogHelper: ProgressDialogHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup_email)
        pref = Prefs(this)
        progressDialogHelper = ProgressDialogHelper(this)
        etName = findViewById(R.id.etName)
        etEmail = findViewById(R.id.etEmail)
        etPassword = findViewById(R.id.etPassword)
        findViewById<View>(R.id.btnSignUp).setOnClickListener { signUp() }
        findViewById<View>(R.id.txt_login).setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }

    fun signUp() {
        // Name and email are trimmed; the password is taken as typed, so spaces count toward
        // isValidPassword.
        val name = etName.text.toString().trim()
        val email = etEmail.text.toString().trim()
        val password = etPassword.text.toString()
        // Only the first failing condition is flagged, in this order. The connection is checked
        // last, just before the network call.
        when {
            name.isEmpty() -> etName.error = getString(R.string.error_name)
            email.isEmpty() -> etEmail.error = getString(R.string.error_email)
            !isValidPassword(password) -> etPassword.error = getString(R.string.error_password_rule)
            !ConnectionDetector.isConnectingToInternet(this) ->
                Toast.makeText(this, OFFLINE_TEXT, Toast.LENGTH_SHORT).show()
            else -> {
                // The dialog is dismissed in the completion listener whatever the result.
                progressDialogHelper.show()
                FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
                    .addOnCompleteListener(this) { task ->
                        progressDialogHelper.dismiss()
                        if (task.isSuccessful) {
                            // Prefs hold the email and password only once Firebase has accepted
                            // them.
                            pref.email = email
                            pref.password = password
                            startActivity(
                                Intent(this, SignUpDetailActivity::class.java).putExtra("name", name)
                                    .putExtra("email", email).putExtra("isFromFacebook", false)
                            )
                            // Finishing here means back from the profile step cannot return to
                            // this form.
                            finish()
                        } else {
                            Toast.makeText(this, "" + task.exception?.message, Toast.LENGTH_LONG).show()
                        }
                    }
            }
        }
    }

    /** SignUpActivity finished itself when it opened this screen. */
    override fun onBackPressed() {
        GotoOtherActivity().GoTo(this, SignUpActivity::class.java)
        finish()
    }
}
