/*
 * Tests for the launcher SignUpActivity and the legal pages. The tests cover sending a logged-in
 * user straight to the main screen, the email sign-up and login buttons, both Facebook outcomes (a
 * new user and a user whose SignUp map exists in Firestore), and the Google sign-in result path.
 * The auth, Firestore and analytics state is reset before each test, and the Facebook step is run
 * by calling the activity's private handler through reflection. The legal test clicks each link in
 * the sign-up text and then loads each title in BillingTermsActivity.
 */
package com.fenraria.thirtydayabchallengefree

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.facebook.AccessToken
import com.facebook.FacebookActivity
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.SFProTextView
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.gms.common.api.Status
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The launcher SignUpActivity (B1-B4) and the legal pages (B11). */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    /**
     * Both are getters, so every read uses the current application and a new Prefs wrapper over
     * it.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val pref get() = Prefs(app)

    @Before
    fun reset() {
        FirebaseAuth.reset()
        FirebaseFirestore.reset()
        FirebaseAnalytics.loggedEvents.clear()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun signUp() = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()

    /** Runs SignUpActivity's own handler that follows the Facebook login and Graph /me result. */
    private fun facebookSignIn(a: SignUpActivity, token: String, name: String, email: String) {
        // The token is built with the app's own facebook_app_id resource.
        val t = AccessToken(token, app.getString(R.string.facebook_app_id), "fb1", null, null, null, null, null, null, null)
        // getDeclaredMethod throws if the handler's name or its (AccessToken, String, String)
        // parameters change, so this helper has to follow that signature.
        SignUpActivity::class.java.getDeclaredMethod("handleFacebookAccessToken", AccessToken::class.java, String::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(a, t, name, email)
        idle()
    }

    @Test
    fun b1_loggedInUserGoesStraightToMain() {
        pref.isLoggedIn = true
        val a = signUp()
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun b2_emailSignUpAndLoginOpenTheirScreens() {
        var a = signUp()
        a.findViewById<View>(R.id.btn_signupEmail).performClick()
        assertEquals(SignUpWithEmailActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
        a = signUp()
        a.findViewById<View>(R.id.txt_login).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun b3_facebookNewUserGoesToProfileStep() {
        val a = signUp()
        a.findViewById<View>(R.id.btn_facebookSignUp).performClick()
        val login = shadowOf(a).nextStartedActivityForResult
        assertEquals(FacebookActivity::class.java.name, login.intent.component!!.className)
        // The login screen is cancelled, so the rest of the test does not depend on it; the signup
        // event was logged when the button was pressed.
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_CANCELED, null)
        assertTrue(FirebaseAnalytics.loggedEvents.contains("account_signup_facebook"))

        facebookSignIn(a, "fbtoken", "Anna Lee", "anna@example.com")
        val next = shadowOf(a).nextStartedActivity
        assertEquals(SignUpDetailActivity::class.java.name, next.component!!.className)
        assertEquals("Anna Lee", next.getStringExtra("name"))
        assertEquals("anna@example.com", next.getStringExtra("email"))
        assertTrue(next.getBooleanExtra("isFromFacebook", false))
        // A new Facebook user goes to SignUpDetailActivity with the name, the email and the
        // isFromFacebook flag, and is not yet marked as logged in.
        assertFalse(pref.isLoggedIn)
    }

    @Test
    fun b3_facebookKnownUserReadsSignUpKeysBackAndEntersApp() {
        // Signing in with the same token gives the uid that the handler will see. Signing out
        // afterwards means the activity starts with no current user.
        val uid = FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("fbtoken")).result!!.user.uid
        FirebaseAuth.getInstance().signOut()
        val signUp = hashMapOf(
            "User_Unit" to "imperial", "DietType_SignUp" to "Vegetarian", "UltimateFitnessGoal" to "Build Muscle",
            "profileImageUrl" to "", "Email" to "anna@example.com", "Name" to "Anna", // no Password kept
            "Weight" to "150", "Height" to "65", "ISUserNmEnterForCommunity" to "YES", "ForumUserId" to "f7",
            "SelectedBMILevel" to "Normal_weight", "Gender" to "Female", "DailyWaterGoal" to "10", "WaterQuantity" to "250"
        )
        // The stored record lives at UserData/<uid> under the "SignUp" key.
        FirebaseFirestore.getInstance().collection("UserData").document(uid).set(hashMapOf("SignUp" to signUp))
        val a = signUp()
        facebookSignIn(a, "fbtoken", "Anna Lee", "anna@example.com")
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        val p = pref
        assertTrue(p.isLoggedIn)
        // Each pref comes from its SignUp key. The password is empty because no Password key is
        // stored, and water_Unit is "Liter" even though the map has no unit key.
        assertEquals(listOf("imperial", "Vegetarian", "Build Muscle", "anna@example.com", "", "Anna", "150", "65", "f7", "Normal_weight", "Female", "10", "250", "Liter"),
            listOf(p.weightType, p.dietTypeMealPlan, p.fitnessGoalMealPlan, p.email, p.password, p.username, p.weight, p.height, p.userId, p.bmiLevel, p.gender, p.numberOfGlass, p.amountOfGlass, p.water_Unit))
    }

    @Test
    fun b4_googleSignUpRunsThroughSignInResult() {
        val a = signUp()
        a.findViewById<View>(R.id.btn_googleSignUp).performClick()
        val req = shadowOf(a).nextStartedActivityForResult
        // The Google sign-in is started with request code 1.
        assertEquals(1, req.requestCode)
        assertEquals(SignInHubActivity::class.java.name, req.intent.component!!.className)
        // The account the sign-in service hands back (the SDK's own JSON form of it).
        val account = GoogleSignInAccount.zaa(
            """{"id":"g1","tokenId":"gtoken","email":"lee@example.com","givenName":"Lee","familyName":"Park",""" +
                """"expirationTime":"${System.currentTimeMillis() / 1000 + 3600}","obfuscatedIdentifier":"o1","grantedScopes":[]}"""
        )
        // The result intent carries the account and a Status with code 0, the success code.
        val data = Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status(0))
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, data)
        idle()
        assertTrue(FirebaseAnalytics.loggedEvents.contains("account_signup_google"))
        assertTrue(FirebaseAuth.getInstance().currentUser != null)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(SignUpDetailActivity::class.java.name, next.component!!.className)
        // The name passed on is the given name and the family name joined by a space.
        assertEquals("Lee Park", next.getStringExtra("name"))
        assertEquals("lee@example.com", next.getStringExtra("email"))
    }

    @Test
    fun b11_legalLinksOpenTheirPages() {
        val a = signUp()
        val text = a.findViewById<SFProTextView>(R.id.txt_signupText)
        val spanned = text.text as Spanned
        // Clicking each clickable span must open BillingTermsActivity, and the linked text must
        // equal the string resource that belongs to the title it sends.
        val titles = spanned.getSpans(0, spanned.length, ClickableSpan::class.java).map { span ->
            span.onClick(text)
            val i = shadowOf(a).nextStartedActivity
            assertEquals(BillingTermsActivity::class.java.name, i.component!!.className)
            assertEquals(spanned.substring(spanned.getSpanStart(span), spanned.getSpanEnd(span)), app.getString(
                mapOf("Privacy Policy" to R.string.privacy, "Billing Terms" to R.string.billingterms, "Terms of Services" to R.string.termsofservice)[i.getStringExtra("title")]!!))
            i.getStringExtra("title")
        }
        // Exactly these three titles are linked; a missing or duplicated link changes the set or
        // fails the lookup above.
        assertEquals(setOf("Privacy Policy", "Billing Terms", "Terms of Services"), titles.toSet())

        // The pages are keyed by the titles the More tab sends, so the terms page is "Terms &
        // Conditions" here rather than the sign-up text's "Terms of Services".
        val pages = mapOf("Privacy Policy" to "policy", "Billing Terms" to "billing-policy", "Terms & Conditions" to "terms-of-use")
        for ((title, page) in pages) {
            val b = Robolectric.buildActivity(BillingTermsActivity::class.java, Intent(app, BillingTermsActivity::class.java).putExtra("title", title)).setup().get()
            idle()
            assertEquals(title, b.findViewById<TextView>(R.id.tv_title).text.toString())
            val web = b.findViewById<WebView>(R.id.webView)
            // Each title loads its own page name into the web view.
            assertEquals("http://legal.example/apps/$page.html", shadowOf(web).lastLoadedUrl)
            if (page == "terms-of-use") {
                val client = shadowOf(web).webViewClient
                // The web client hands mailto links to an ACTION_VIEW intent and tel links to an
                // ACTION_DIAL intent.
                client.shouldOverrideUrlLoading(web, "mailto:help@example.com")
                assertEquals(Intent.ACTION_VIEW, shadowOf(b).nextStartedActivity.action)
                client.shouldOverrideUrlLoading(web, "tel:123")
                assertEquals(Intent.ACTION_DIAL, shadowOf(b).nextStartedActivity.action)
                b.findViewById<View>(R.id.imbtnBack).performClick()
                assertTrue(b.isFinishing)
            }
        }
    }
}
