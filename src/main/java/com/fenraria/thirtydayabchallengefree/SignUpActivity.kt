/*
 * Runs the sign-up screen, which offers email, Facebook and Google sign-up and routes each result
 * into one shared Firestore lookup. The Facebook path runs from the visible button to the SDK's
 * hidden LoginButton, then to requestData, then handleFacebookAccessToken, then updateUI. The
 * Google path runs from signIn to onActivityResult, then handleSignInResult, then
 * firebaseAuthWithGoogle, then the same updateUI. updateUI reads UserData/{uid}: an existing
 * SignUp map is copied into pref and opens MainActivity, otherwise SignUpDetailActivity collects
 * the profile. configureGoogleSignIn and initializeView must run in onCreate before any click or
 * activity result, since they create mGoogleSignInClient and callbackManager.
 */
package com.fenraria.thirtydayabchallengefree

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.utility.GotoOtherActivity
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.ProgressDialogHelper
import com.fenraria.thirtydayabchallengefree.utility.SFProTextView
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Implementing View.OnClickListener lets the email, login, Facebook and Google views set up in
 * initializeView share one onClick, which picks an action by view id.
 */
class SignUpActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var btn_signupEmail: TextView
    lateinit var btn_facebookSignUp: TextView
    lateinit var btn_googleSignUp: TextView
    /**
     * Unlike btn_googleSignUp, this SDK button calls signIn directly, without signing out of the
     * previous Google account first.
     */
    lateinit var btn_signUpGoogle: SignInButton
    lateinit var txt_login: TextView
    lateinit var progressDialogHelper: ProgressDialogHelper
    private lateinit var auth: FirebaseAuth
    /**
     * Created in initializeView; onActivityResult forwards every result whose request code is not
     * RC_SIGN_IN here so the LoginButton callback can fire.
     */
    private lateinit var callbackManager: CallbackManager

    /**
     * Triggered from btn_facebookSignUp through performClick rather than being tapped directly.
     */
    private lateinit var loginButton: LoginButton

    lateinit var pref: Prefs
    lateinit var db: DatabaseHelper
    lateinit var txt_start: SFProTextView
    lateinit var txt_signupText: SFProTextView
    lateinit var mGoogleSignInOptions: GoogleSignInOptions
    lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * Request code for the Google sign-in intent; onActivityResult sends every other code to the
     * Facebook callback manager.
     */
    val RC_SIGN_IN = 1

    var mFirebaseAnalytics: FirebaseAnalytics? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, which inflates the Facebook LoginButton from the layout.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_register)
        db = DatabaseHelper(this)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        progressDialogHelper = ProgressDialogHelper(this)
        // Must follow setContentView because it binds views with findViewById and registers the
        // Facebook callback.
        initializeView()
        pref = Prefs(this)
        // A user already marked logged in is sent straight to MainActivity.
        if (pref.isLoggedIn) {
            GotoOtherActivity().GoTo(this, MainActivity::class.java)
            finish()
        }
        txt_start = findViewById(R.id.txt_start)
        txt_signupText = findViewById(R.id.txt_signupText)
        // Must run before signIn can be reached, or mGoogleSignInClient would still be
        // uninitialized.
        configureGoogleSignIn()
        // Each pair turns the first occurrence of a string resource inside txt_signupText into a
        // tappable span that opens BillingTermsActivity with a matching title.
        txt_signupText.makeLinks(
            Pair(
                resources.getString(R.string.privacy),
                View.OnClickListener {
                    GotoBillingTermsActivity("Privacy Policy")
                },
            ),
            Pair(
                resources.getString(R.string.billingterms),
                View.OnClickListener
                {
                    GotoBillingTermsActivity("Billing Terms")
                }
            ),
            Pair(
                resources.getString(R.string.termsofservice),
                View.OnClickListener
                {
                    GotoBillingTermsActivity("Terms of Services")
                }
            ),

            )
    }

    private fun configureGoogleSignIn() {
        // requestIdToken fills GoogleSignInAccount.idToken, which firebaseAuthWithGoogle needs for
        // GoogleAuthProvider.getCredential; requestEmail fills account.email for the detail
        // screen.
        mGoogleSignInOptions =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.web_google_Api))
                .requestEmail()
                .build()
        mGoogleSignInClient = GoogleSignIn.getClient(
            this,
            mGoogleSignInOptions
        )
    }

    fun initializeView() {
        txt_login = findViewById(R.id.txt_login)
        btn_facebookSignUp = findViewById(R.id.btn_facebookSignUp)
        btn_googleSignUp = findViewById(R.id.btn_googleSignUp)
        btn_signupEmail = findViewById(R.id.btn_signupEmail)
        btn_signUpGoogle = findViewById(R.id.btn_signUpGoogle)

        txt_login.setOnClickListener(this)
        btn_signupEmail.setOnClickListener(this)
        btn_facebookSignUp.setOnClickListener(this)


        // The manager must exist before registerCallback below and before any result reaches
        // onActivityResult.
        callbackManager = CallbackManager.Factory.create()
        loginButton = findViewById<LoginButton>(R.id.fbsignup_button)
        // The email permission is what lets the Graph request in requestData return an email
        // field.
        loginButton.setReadPermissions("email", "public_profile")
        btn_googleSignUp.setOnClickListener(this)
        loginButton.registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                // Only a successful login continues; the Graph lookup then feeds name and email
                // into the Firebase sign-in.
                override fun onSuccess(loginResult: LoginResult) {
                    requestData(loginResult.accessToken)
                }

                override fun onCancel() {
                }

                override fun onError(exception: FacebookException) {
                }
            })

        btn_signUpGoogle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                signIn()
            }
        })
    }

    private fun signIn() {
        // The chosen account comes back through onActivityResult with RC_SIGN_IN.
        val signInIntent = mGoogleSignInClient.getSignInIntent()
        startActivityForResult(
            signInIntent,
            RC_SIGN_IN
        )
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // Both navigation cases call finish so Back does not return to this screen.
            R.id.btn_signupEmail -> {
                val intent = Intent(this, SignUpWithEmailActivity::class.java)
                startActivity(intent)
                finish()
            }

            R.id.txt_login -> {
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                finish()
            }

            R.id.btn_facebookSignUp -> {
                // Logging out first makes the LoginButton's performClick start a fresh login
                // instead of acting on an existing Facebook session.
                LoginManager.getInstance().logOut();
                loginButton.performClick()
            }
            R.id.btn_googleSignUp -> {
                // Signing out first makes Google show the account chooser again instead of
                // silently reusing the last account.
                mGoogleSignInClient.signOut()
                signIn()
            }
        }
    }

    /**
     * Sends an asynchronous Graph "me" request and hands name and email to
     * handleFacebookAccessToken from the callback. A null body, as on an error response, stops the
     * flow silently. A missing email stays "", for example when the user declined the permission.
     */
    private fun requestData(token: AccessToken) {
        try {
            val request = GraphRequest.newMeRequest(
                token
            ) { _, response ->
                val body = response.jsonObject

                if (body != null) {
                    try {
                        var email = ""
                        if (body.has("email"))
                            email = body.optString("email")

                        val name = body.optString("name")

                        handleFacebookAccessToken(token, name, email)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            val parameters = Bundle()
            // Asks for several profile fields, but the callback only reads name and email.
            parameters.putString("fields", "id,name,link,email,picture,gender,birthday")
            request.parameters = parameters
            request.executeAsync()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun requestData1(token: AccessToken) {
        try {

            val request = GraphRequest.newGraphPathRequest(token,
                "/me/accounts",
                object : GraphRequest.Callback {
                    override fun onCompleted(response: GraphResponse?) {
                        if (response != null) {
                            val connection = response.getConnection()
                            if (connection.getResponseCode() == 200) {
                                val body = response.jsonObject
                                if (body != null) {
                                    var email = ""
                                    if (body.has("email"))
                                        email = body.optString("email")
                                    val name = body.optString("name")

                                }
                            } else {
                                Toast.makeText(
                                    this@SignUpActivity,
                                    response.error.errorMessage,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                })
            request.executeAsync()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }




    // [START auth_with_facebook]
    private fun handleFacebookAccessToken(token: AccessToken, name: String, email: String) {
        // Dismissed either in the failure branch below or by one of updateUI's Firestore
        // listeners.
        progressDialogHelper.show()
        auth = FirebaseAuth.getInstance()
        // Exchanges the Facebook access token string for a Firebase credential so both providers
        // end in the same Firebase user model.
        val credential = FacebookAuthProvider.getCredential(token.token)
        auth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    // Sign in success, update UI with the signed-in user's information

                    val user = auth.currentUser
                    // Name and email come from the Graph response, not from the Firebase user.
                    updateUI(user, name, email)
                } else {
                    // The isShowing check avoids dismissing a dialog that is not on screen.
                    if (progressDialogHelper.isShowing()) {
                        progressDialogHelper.dismiss()
                    }
                    // If sign in fails, display a message to the user.
                    Toast.makeText(
                        baseContext, "" + task.exception!!.message,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
    }

    // [END auth_with_facebook]

    private fun updateUI(user: FirebaseUser?, name: String, email: String) {
        // Looks up the signed-in user's document by Firebase uid. Either listener hides the
        // progress dialog, which the Google path never shows, hence the isShowing checks.
        val fuser_id: String = user!!.uid
        val firebaseDb = FirebaseFirestore.getInstance()
        firebaseDb.collection("UserData")
            .document(fuser_id)
            .get()
            .addOnSuccessListener { documentSnapshot ->
                if (progressDialogHelper.isShowing()) {
                    progressDialogHelper.dismiss()
                }
                // Stays false for a first-time user with no document or no SignUp field, which
                // routes them to SignUpDetailActivity below.
                var fromPaid = false
                if (documentSnapshot.exists()) {
                    val data_signUp = documentSnapshot.get("SignUp")
                    if (data_signUp != null) {
                        // Unchecked cast; the values are read as Any? and turned into strings for
                        // pref.
                        data_signUp as Map<String, Any?>
                        pref.isLoggedIn = true
                        // Any?.toString() turns a missing key into the text "null", so absent
                        // fields here are stored as "null" rather than left empty.
                        pref.weightType = data_signUp["User_Unit"].toString()
                        pref.dietTypeMealPlan =
                            data_signUp["DietType_SignUp"].toString()
                        pref.fitnessGoalMealPlan =
                            data_signUp["UltimateFitnessGoal"].toString()

                        // Only a present, non-empty URL overwrites pref.profileImageUrl, so an
                        // earlier stored value is kept otherwise.
                        if (data_signUp["profileImageUrl"] != null && data_signUp["profileImageUrl"].toString() != "") {
                            pref.profileImageUrl=
                                data_signUp["profileImageUrl"].toString()
                        }
                        pref.email = data_signUp["Email"].toString()
                        // Unlike the other fields, a missing password becomes "" instead of
                        // "null".
                        pref.password = data_signUp["Password"]?.toString() ?: ""
                        pref.username =
                            data_signUp["Name"].toString()
                        pref.weight = data_signUp["Weight"].toString()
                        pref.height = data_signUp["Height"].toString()
                        pref.ISUserNmEnterForCommunity =
                            data_signUp["ISUserNmEnterForCommunity"].toString()
                        pref.userId = data_signUp["ForumUserId"].toString()
                        pref.setBMILevel(data_signUp["SelectedBMILevel"].toString())
                        pref.gender = data_signUp["Gender"].toString()

                        // The three water settings are only copied when their keys exist, leaving
                        // pref's current values in place otherwise.
                        if (data_signUp.containsKey("DailyWaterGoal")) {
                            pref.numberOfGlass = data_signUp["DailyWaterGoal"].toString()
                        }
                        if (data_signUp.containsKey("WaterQuantity")) {
                            pref.amountOfGlass = data_signUp["WaterQuantity"].toString()
                        }
                        if (data_signUp.containsKey("WATER_UNIT")) {
                            pref.water_Unit = data_signUp["WATER_UNIT"].toString()
                        }

                        fromPaid = true

                    }


                }

                // Returning users go to MainActivity, and new users carry the provider's name and
                // email into the detail form.
                if (fromPaid) {
                    GotoOtherActivity().GoTo(this@SignUpActivity, MainActivity::class.java)
                    finish();
                } else {
                    val intent = Intent(this@SignUpActivity, SignUpDetailActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.putExtra("name", name)
                    intent.putExtra("email", email)
                    // Set to true on every call, including the Google path, because both providers
                    // reach updateUI.
                    intent.putExtra("isFromFacebook", true)
                    startActivity(intent)
                    finish()
                }
            }
            .addOnFailureListener { e ->
                Log.v(
                    "firestore",
                    "Error adding document",
                    e
                )
                // On a read failure the user stays on this screen with the error message shown as
                // a toast.
                if (progressDialogHelper.isShowing()) {
                    progressDialogHelper.dismiss()
                }

                Toast.makeText(baseContext, "" + e.message, Toast.LENGTH_SHORT).show()
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Google results are matched by request code, and everything else is treated as a Facebook
        // login result.
        if (requestCode ==RC_SIGN_IN){
            try {
                val task: Task<GoogleSignInAccount> =
                    GoogleSignIn.getSignedInAccountFromIntent(data);
                // handleSignInResult starts Firebase authentication, then a Google sign-up
                // analytics event is logged without waiting for it.
                handleSignInResult(task)
                shareSignupDetailGoogleFirebase()
            } catch (e: ApiException) {
                // The ApiException status code indicates the detailed failure reason.
                Toast.makeText(this, "Google sign in failed:(", Toast.LENGTH_LONG).show()

            }
        }else{
            // The Facebook SDK decides itself whether this result belongs to the LoginButton, then
            // a Facebook sign-up event is logged.
            callbackManager.onActivityResult(requestCode, resultCode, data)
            shareSignupDetailFacebookFirebase()
        }

    }

    fun shareSignupDetailFacebookFirebase() {
        val analyticsParams = Bundle()
        // Logs a named event with an empty parameter bundle; mFirebaseAnalytics is set in onCreate
        // before any result can arrive.
        mFirebaseAnalytics!!.logEvent("account_signup_facebook", analyticsParams)
    }

    fun shareSignupDetailGoogleFirebase(){
        val analyticsParams = Bundle()
        mFirebaseAnalytics!!.logEvent("account_signup_google", analyticsParams)
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {

        try {
            // getResult throws ApiException when sign-in failed or was cancelled; the catch below
            // only logs its status code.
            val account: GoogleSignInAccount? = completedTask.getResult(ApiException::class.java)
            // Signed in successfully, show authenticated UI.
            var firstName = account?.givenName ?: ""
            var lastName = account?.familyName ?: ""
            // Joins the parts and trims them: a given name "Ana" with no family name gives "Ana "
            // and then "Ana", and both missing give "".
            var name = "$firstName $lastName".trim()
            var email = account?.email ?: ""
            firebaseAuthWithGoogle(account!!, name, email)
        } catch (e: ApiException) {
            Log.e("failed code=", e.statusCode.toString())
        }
    }

    private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount, name: String, email: String) {
        auth = FirebaseAuth.getInstance()
        // Uses the ID token requested in configureGoogleSignIn; null is passed for the optional
        // access token.
        val credential = GoogleAuthProvider.getCredential(acct.idToken, null)
        auth.signInWithCredential(credential).addOnCompleteListener(OnCompleteListener<AuthResult?> { task ->
            if (task.isSuccessful) {
                // Sign in success, update UI with the signed-in user's information
                val user: FirebaseUser? = auth.currentUser
                updateUI(user, name, email)
            } else {
                // If sign in fails, display a message to the user.

                Toast.makeText(this, "Google sign in failed:(", Toast.LENGTH_LONG).show()

            }
        })
    }

    /**
     * Creates one ClickableSpan per pair on a copy of the current text, then puts the spannable
     * copy back as the view's text.
     */
    fun TextView.makeLinks(vararg links: Pair<String, View.OnClickListener>) {
        val spannableString = SpannableString(this.text)
        for (link in links) {
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(view: View) {
                    // Moves the selection to the start so the tapped link does not stay
                    // highlighted, then redraws before running the pair's listener.
                    Selection.setSelection((view as TextView).text as Spannable, 0)
                    view.invalidate()
                    link.second.onClick(view)
                }
            }
            // The search is case-sensitive; if the phrase is not found the span starts at 0, so a
            // seven-letter phrase would mark characters 0 to 7.
            var startIndexOfLink = this.text.toString().indexOf(link.first, 0, false)
            if (startIndexOfLink < 0) {
                startIndexOfLink = 0
            }
            spannableString.setSpan(
                clickableSpan, startIndexOfLink, startIndexOfLink + link.first.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        this.movementMethod = LinkMovementMethod.getInstance()
        this.setText(spannableString, TextView.BufferType.SPANNABLE)
    }

    /**
     * Passes the page title as the "title" extra; this screen is not finished, so Back returns to
     * sign-up.
     */
    fun GotoBillingTermsActivity(text: String) {
        val intent = Intent(
            this,
            BillingTermsActivity::class.java
        )
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("title", text)
        startActivity(intent)
    }
}
