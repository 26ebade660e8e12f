/*
 * Edits the profile through the shared ProfileForm: fields are filled from Prefs on create, and
 * save writes the validated values to Prefs before anything else. The merge into Firestore runs
 * only when online with a signed-in user, while the local save and confirmation toast happen
 * either way, so an offline edit is kept in Prefs but not sent.
 */
package com.fenraria.thirtydayabchallengefree

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.fenraria.thirtydayabchallengefree.utility.ConnectionDetector
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.google.firebase.auth.FirebaseAuth

/** Shows and edits the Prefs profile; saved changes also go to UserData/{uid}.SignUp. */
class ProfileActivity : AppCompatActivity() {
    lateinit var pref: Prefs
    lateinit var form: ProfileForm

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        pref = Prefs(this)
        form = ProfileForm(this)
        // weightType is the unit; any value but "imperial" checks the metric button.
        form.fill(pref.username, pref.gender, pref.weightType, pref.weight, pref.height)
        findViewById<TextView>(R.id.tvEmail).text = pref.email
        val url = pref.profileImageUrl
        // The literal text "null" counts as no picture, and the avatar keeps its layout image.
        if (!url.isNullOrEmpty() && url != "null") Glide.with(this).load(url).into(findViewById<ImageView>(R.id.ivAvatar))
        findViewById<View>(R.id.imbtnBack).setOnClickListener { finish() }
        findViewById<View>(R.id.btnSave).setOnClickListener { save() }
        // Accounts from Facebook or Google have no password to change.
        val change = findViewById<View>(R.id.btnChangePassword)
        change.visibility = if (pref.password.isNullOrEmpty()) View.GONE else View.VISIBLE
        change.setOnClickListener {
            // The current password travels to the change screen as an extra.
            startActivity(Intent(this, PasswordChangeActivity::class.java).putExtra("password", pref.password))
        }
    }

    fun save() {
        // Null means a field was marked or no gender chosen; nothing is saved.
        val values = form.values() ?: return
        pref.username = values["Name"].toString()
        pref.gender = values["Gender"].toString()
        pref.weightType = values["User_Unit"].toString()
        pref.weight = values["Weight"].toString()
        pref.height = values["Height"].toString()
        pref.setBMILevel(values["SelectedBMILevel"].toString())
        if (ConnectionDetector.isConnectingToInternet(this) && FirebaseAuth.getInstance().currentUser != null) {
            // A failed merge is only logged; the success toast below appears regardless.
            mergeSignUp(values).addOnFailureListener { e -> Log.d("DATA", "get failed with ", e) }
        }
        Toast.makeText(this, getString(R.string.profile_saved), Toast.LENGTH_SHORT).show()
    }
}
