/*
 * Collects a new account's profile fields, diet type and fitness goal, then adds the email from
 * the intent and fixed starting values. It merges the result online through mergeSignUp. Only
 * after the write succeeds are the same values copied into Prefs and control handed to Firestore.
 * A failed merge shows the error as a toast and leaves the user on this screen to try again.
 */
package com.fenraria.thirtydayabchallengefree

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fenraria.thirtydayabchallengefree.utility.ConnectionDetector
import com.fenraria.thirtydayabchallengefree.utility.Firestore
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.ProgressDialogHelper

/**
 * Profile step after a new account (extras name, email): writes the SignUp record, with no password,
 * that SignUpActivity and LoginActivity read back, the same Prefs, then enters the app through
 * Firestore().getSubscriberOnceInFirestore.
 */
class SignUpDetailActivity : AppCompatActivity() {
    lateinit var pref: Prefs
    lateinit var form: ProfileForm
    lateinit var rgDiet: RadioGroup
    lateinit var rgGoal: RadioGroup
    lateinit var progressDialogHelper: ProgressDialogHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup_detail)
        pref = Prefs(this)
        progressDialogHelper = ProgressDialogHelper(this)
        form = ProfileForm(this)
        rgDiet = findViewById(R.id.rgDiet)
        rgGoal = findViewById(R.id.rgGoal)
        form.etName.setText(intent.getStringExtra("name"))
        findViewById<View>(R.id.btnContinue).setOnClickListener { save() }
    }

    fun save() {
        // Each step returns early on null: the form, then the diet, then the goal, then the
        // connection. Only the first failing check is reported, and later ones are not reached.
        val values = form.values() ?: return
        values["DietType_SignUp"] = checkedText(rgDiet, getString(R.string.error_diet)) ?: return
        values["UltimateFitnessGoal"] = checkedText(rgGoal, getString(R.string.error_goal)) ?: return
        if (!ConnectionDetector.isConnectingToInternet(this)) {
            Toast.makeText(this, OFFLINE_TEXT, Toast.LENGTH_SHORT).show()
            return
        }
        // The email comes from the intent, not the form; a missing extra stores an empty string.
        values["Email"] = intent.getStringExtra("email") ?: ""
        // Fixed starting values for profile fields a new account has not set yet.
        values["profileImageUrl"] = ""
        values["ISUserNmEnterForCommunity"] = "NO"
        values["ForumUserId"] = ""
        // The completion listener dismisses the dialog on both outcomes. A failed merge therefore
        // never leaves the progress dialog up.
        progressDialogHelper.show()
        mergeSignUp(values).addOnCompleteListener(this) { task ->
            progressDialogHelper.dismiss()
            if (task.isSuccessful) {
                // Prefs are filled only after the merge succeeded, so a failure leaves local state
                // as it was.
                pref.loadSignUp(values)
                Firestore().getSubscriberOnceInFirestore(this)
            } else {
                Toast.makeText(this, "" + task.exception?.message, Toast.LENGTH_LONG).show()
            }
        }
    }

    /** This step closes once getSubscriberOnceInFirestore opens MainActivity. */
    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        // Only an explicit intent naming MainActivity finishes this step; an intent with no
        // component leaves it open.
        if (intent.component?.className == MainActivity::class.java.name) finish()
    }
}
