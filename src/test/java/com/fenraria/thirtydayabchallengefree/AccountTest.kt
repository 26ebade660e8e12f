/*
 * Drives the account screens under Robolectric by typing into views and clicking. After each step
 * it checks field errors, toasts, the next started intent, Prefs and the UserData/<uid> document.
 * Every test starts from reset Firebase stores and builds its own account. Helpers read task
 * results right after each call, so the tests depend on those calls having already completed.
 * click() drains the main looper so that posted work and task listeners finish before the asserts.
 */
package com.fenraria.thirtydayabchallengefree

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fenraria.thirtydayabchallengefree.utility.Firestore
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.UpdateFirebaseField
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.android.synthetic.main.activity_pass_change.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Login, email sign-up, profile step, profile, password change and the account records (B5-B10, B12). */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * These are getters, so a new Prefs and the current auth instance are fetched on each use and
     * read whatever the activity has stored.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val pref get() = Prefs(app)
    private val auth get() = FirebaseAuth.getInstance()

    @Before
    fun reset() {
        idle() // the app's start-up premium sync runs first
        // The reset comes after the idle, so nothing written during start-up or by an earlier test
        // stays in this test's stores.
        FirebaseAuth.reset()
        FirebaseFirestore.reset()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Setting the class on the caller's intent keeps any extras the caller put on it. setup()
     * brings the activity to resumed before it is returned.
     */
    private fun <T : Activity> start(c: Class<T>, i: Intent = Intent()) = Robolectric.buildActivity(c, i.setClass(app, c)).setup().get()
    private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }
    private fun Activity.error(id: Int) = findViewById<EditText>(id).error?.toString()
    /**
     * Each call removes one started intent from the queue and returns null when none is left.
     */
    private fun Activity.next() = shadowOf(this).nextStartedActivity
    /**
     * Creating the account leaves the user signed in. Tests that need a signed-out start call
     * auth.signOut() afterwards.
     */
    private fun account(email: String, password: String): String =
        auth.createUserWithEmailAndPassword(email, password).result!!.user.uid
    /**
     * Returns null when the document or its SignUp field does not exist yet.
     */
    private fun signUpDoc(uid: String) =
        FirebaseFirestore.getInstance().collection("UserData").document(uid).get().result!!.get("SignUp") as Map<*, *>?
    private fun offline() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    private fun login(email: String, password: String) = start(LoginActivity::class.java).apply {
        type(R.id.etEmail, email)
        type(R.id.etPassword, password)
        click(R.id.btnLogin)
    }

    @Test
    fun b5_b7_loginFillsPrefsFromSignUpAndOpensMainFromLogin() {
        val uid = account("anna@example.com", "secret123")
        FirebaseFirestore.getInstance().collection("UserData").document(uid).set(hashMapOf("SignUp" to hashMapOf(
            "Name" to "Anna", "Email" to "anna@example.com", "Password" to "old", "User_Unit" to "matrix",
            "DietType_SignUp" to "Vegan", "UltimateFitnessGoal" to "Stay Fit", "SelectedBMILevel" to "Over_weight",
            "Gender" to "Female", "subscribed_once" to "YES")))
        auth.signOut()
        val a = login("anna@example.com", "secret123")
        val main = a.next()
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(main.getBooleanExtra("isFromLogin", false))
        assertTrue(a.isFinishing)
        val p = pref
        assertTrue(p.isLoggedIn)
        assertTrue(p.subscriptionOnce)
        // The record holds Password "old", but pref.password ends up as "secret123". Login stores
        // the password that was typed, not the stored one.
        assertEquals(listOf("Anna", "anna@example.com", "secret123", "Vegan", "Stay Fit", "Over_weight", "matrix"),
            listOf(p.username, p.email, p.password, p.dietTypeMealPlan, p.fitnessGoalMealPlan, p.bmiLevel, p.weightType))
    }

    @Test
    fun b5_loginRefusesEmptyFieldsAndWrongPassword() {
        account("anna@example.com", "secret123")
        auth.signOut()
        // Each failing attempt opens a new LoginActivity. None of them signs in or sets
        // isLoggedIn.
        var a = login("", "secret123")
        assertEquals(app.getString(R.string.error_email), a.error(R.id.etEmail))
        a = login("anna@example.com", "")
        assertEquals(app.getString(R.string.error_password_empty), a.error(R.id.etPassword))
        a = login("anna@example.com", "wrong1234")
        assertTrue(ShadowToast.getTextOfLatestToast().contains("password is invalid"))
        assertNull(a.next())
        assertNull(auth.currentUser)
        assertFalse(pref.isLoggedIn)
        // An account without a SignUp record completes its profile first.
        a = login("anna@example.com", "secret123")
        assertEquals(SignUpDetailActivity::class.java.name, a.next().component!!.className)
        a.onBackPressed()
    }

    @Test
    fun b6_emailSignUpCreatesAccountAndOpensProfileStep() {
        val a = start(SignUpWithEmailActivity::class.java)
        a.type(R.id.etName, "Anna")
        a.type(R.id.etEmail, "anna@example.com")
        // "short1" has a digit but only 6 characters, and "longpassword" is long enough but has no
        // digit. Each one breaks a single part of the rule.
        for (weak in listOf("short1", "longpassword")) {
            a.type(R.id.etPassword, weak)
            a.click(R.id.btnSignUp)
            assertEquals(app.getString(R.string.error_password_rule), a.error(R.id.etPassword))
            assertNull(auth.currentUser)
        }
        a.type(R.id.etPassword, "secret123")
        a.click(R.id.btnSignUp)
        assertEquals("anna@example.com", auth.currentUser.email)
        assertEquals("secret123", pref.password)
        val next = a.next()
        assertEquals(SignUpDetailActivity::class.java.name, next.component!!.className)
        assertEquals("Anna", next.getStringExtra("name"))
        assertEquals("anna@example.com", next.getStringExtra("email"))
        // The default is true, so this passes only if the extra was set to false.
        assertFalse(next.getBooleanExtra("isFromFacebook", true))
        // The same email cannot sign up twice.
        val b = start(SignUpWithEmailActivity::class.java)
        b.type(R.id.etName, "Anna"); b.type(R.id.etEmail, "anna@example.com"); b.type(R.id.etPassword, "secret123")
        b.click(R.id.btnSignUp)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("already in use"))
    }

    @Test
    fun b8_profileStepWritesSignUpRecordAndEntersApp() {
        val uid = account("anna@example.com", "secret123")
        pref.password = "secret123"
        val a = start(SignUpDetailActivity::class.java, Intent().putExtra("name", "Anna")
            .putExtra("email", "anna@example.com").putExtra("isFromFacebook", false))
        assertEquals("Anna", a.findViewById<EditText>(R.id.etName).text.toString())
        a.type(R.id.etWeight, "60")
        a.type(R.id.etHeight, "165")
        a.click(R.id.rbFemale)
        a.click(R.id.btnContinue)
        // Continuing without a diet choice stops before any write, which the null document then
        // confirms.
        assertEquals(app.getString(R.string.error_diet), ShadowToast.getTextOfLatestToast())
        assertNull(signUpDoc(uid))
        a.click(R.id.rbVegan)
        a.click(R.id.rbLoseWeight)
        a.click(R.id.btnContinue)
        val s = signUpDoc(uid)!!
        // Password is expected as null because the record does not store it. The BMI band matches
        // 60 / 1.65² ≈ 22.0, which is in the normal range.
        assertEquals(listOf("Anna", "anna@example.com", null, "Female", "matrix", "60", "165", "Vegan", "Lose Weight", "Normal_weight"),
            listOf("Name", "Email", "Password", "Gender", "User_Unit", "Weight", "Height", "DietType_SignUp", "UltimateFitnessGoal", "SelectedBMILevel").map { s[it] })
        assertTrue(pref.isLoggedIn)
        assertEquals("secret123", pref.password)
        assertEquals("Normal_weight", pref.bmiLevel)
        assertFalse(pref.subscriptionOnce)
        assertEquals(MainActivity::class.java.name, a.next().component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun b9_profileShowsEditsAndStartsPasswordChange() {
        val uid = account("anna@example.com", "secret123")
        val p = pref
        p.username = "Anna"; p.email = "anna@example.com"; p.password = "secret123"
        p.gender = "Female"; p.weightType = "matrix"; p.weight = "60"; p.height = "165"
        val a = start(ProfileActivity::class.java)
        assertEquals("anna@example.com", a.findViewById<TextView>(R.id.tvEmail).text.toString())
        assertEquals("60", a.findViewById<EditText>(R.id.etWeight).text.toString())
        assertEquals(R.id.rbFemale, a.findViewById<android.widget.RadioGroup>(R.id.rgGender).checkedRadioButtonId)
        // Saving with an empty height shows the error and leaves the stored height at "165".
        a.type(R.id.etHeight, "")
        a.click(R.id.btnSave)
        assertEquals(app.getString(R.string.error_height), a.error(R.id.etHeight))
        assertEquals("165", pref.height)
        a.click(R.id.rbImperial)
        a.type(R.id.etWeight, "200")
        a.type(R.id.etHeight, "65")
        a.click(R.id.btnSave)
        // Obesity_1 matches the imperial BMI 703 × 200 / 65² ≈ 33.3. The band is also written to
        // the SignUp record, as the next line checks.
        assertEquals(listOf("imperial", "200", "65", "Obesity_1"), listOf(pref.weightType, pref.weight, pref.height, pref.bmiLevel))
        assertEquals("Obesity_1", signUpDoc(uid)!!["SelectedBMILevel"])
        a.click(R.id.btnChangePassword)
        val next = a.next()
        assertEquals(PasswordChangeActivity::class.java.name, next.component!!.className)
        assertEquals("secret123", next.getStringExtra("password"))
    }

    @Test
    fun b10_passwordChangeChecksFieldsThenUpdatesAccountRecordAndPrefs() {
        val uid = account("anna@example.com", "secret123")
        pref.email = "anna@example.com"; pref.password = "secret123"
        FirebaseFirestore.getInstance().collection("UserData").document(uid)
            .set(hashMapOf("SignUp" to hashMapOf("Name" to "Anna", "Password" to "secret123")))
        val a = start(PasswordChangeActivity::class.java, Intent().putExtra("password", "secret123"))
        // Old errors are cleared first, so each assert sees only the error from this attempt.
        fun attempt(old: String, new: String, repeat: String) {
            a.etOldPass.setText(old); a.etNewPass.setText(new); a.etRepeatPass.setText(repeat)
            a.etOldPass.error = null; a.etNewPass.error = null; a.etRepeatPass.error = null
            a.btnUpdate.performClick(); idle()
        }
        // Each attempt breaks one rule at a time: empty old password, "newpass" with 7 characters
        // and no digit, a wrong old password, then a repeat that does not match.
        attempt("", "newpass34", "newpass34")
        assertEquals("Please fill in old Password.", a.etOldPass.error.toString())
        attempt("secret123", "newpass", "newpass")
        assertEquals("Password must be 8 or more characters long and include a number.", a.etNewPass.error.toString())
        attempt("wrong1234", "newpass34", "newpass34")
        assertEquals("Current password is not correct.", a.etOldPass.error.toString())
        attempt("secret123", "newpass34", "newpass35")
        assertEquals("Password doesn't match.", a.etRepeatPass.error.toString())
        assertEquals("secret123", pref.password)
        attempt("secret123", "newpass34", "newpass34")
        assertEquals("Password Updated Successfully.", ShadowToast.getTextOfLatestToast())
        assertEquals("newpass34", pref.password)
        assertEquals(mapOf("Name" to "Anna"), signUpDoc(uid)) // no password kept in the record
        assertTrue(a.isFinishing)
        auth.signOut()
        // Signing in with the new password proves the account itself was changed, not just Prefs.
        assertTrue(auth.signInWithEmailAndPassword("anna@example.com", "newpass34").isSuccessful)
    }

    @Test
    fun b12_accountRecordsMergeIntoSignUp() {
        val uid = account("anna@example.com", "secret123")
        // All of these writes merge into the same SignUp map, so fields from earlier calls must
        // still be there at the end.
        val fs = Firestore()
        fs.updateSubscriptionInFirestore(app, "monthly", "plan_1")
        fs.updatePaidUserInFirestore(app, "YES")
        fs.updateFreeTrialInFirestore(app, "NO")
        fs.updateUserCancellationDateInFirestore(app, "Jan 02,2024")
        fs.updateUnameAndUIdInFirestore(app, "f7", "anna_fit")
        fs.updateSubscribedOnceInFirestore(app)
        val p = pref
        p.isPurchase = true; p.weightType = "imperial"; p.dietTypeMealPlan = "Vegan"; p.fitnessGoalMealPlan = "Stay Fit"
        val up = UpdateFirebaseField(app)
        // Property syntax calls getPremiumVersion() and getUnitTypeUpdateWeight(), and the tasks
        // they return are ignored.
        up.premiumVersion
        up.unitTypeUpdateWeight
        up.UpdateMealPlan()
        // The success listeners that set weightUnitAttempt and foodAttempt run on the main looper,
        // so they need this idle.
        idle()
        val s = signUpDoc(uid)!!
        // paid_user is listed twice because two writers set it to "YES":
        // updatePaidUserInFirestore, then getPremiumVersion with isPurchase true.
        assertEquals(listOf("monthly", "plan_1", "YES", "YES", "NO", "Jan 02,2024", "f7", "anna_fit", "YES", "YES", "imperial", "Vegan", "Stay Fit"),
            listOf("Subscription", "SelectedPlan", "subscribed_once", "paid_user", "free_trial", "Subscription_Cancellation_Date",
                "ForumUserId", "ForumUserName", "ISUserNmEnterForCommunity", "paid_user", "User_Unit", "DietType_SignUp", "UltimateFitnessGoal").map { s[it] })
        assertTrue(pref.subscriptionOnce)
        assertEquals("YES", pref.ISUserNmEnterForCommunity)
        assertTrue(pref.weightUnitAttempt)
        assertTrue(pref.foodAttempt)
    }

    @Test
    fun b7_b12_offlineWritesNothingAndEntersAppDirectly() {
        val uid = account("anna@example.com", "secret123")
        offline()
        Firestore().updatePaidUserInFirestore(app, "YES")
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Whoops."))
        assertNull(signUpDoc(uid))
        // Even offline, this call starts MainActivity from the application context, so the intent
        // is read from the app's shadow.
        Firestore().getSubscriberOnceInFirestore(app)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        val a = login("anna@example.com", "secret123")
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Whoops."))
        assertNull(a.next())
    }
}
