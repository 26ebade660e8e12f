/*
 * Runs SampleApplication1.onCreate under Robolectric and checks what start-up writes to the
 * signed-in user's UserData document and to Prefs. Before each test, signIn drains the main
 * looper, resets the auth and store singletons, clears the seeded purchases and creates a fresh
 * user. startApp then reruns onCreate and idles again, so the queued store and billing callbacks
 * have finished before signUp() reads the SignUp map back. The a1 cases cover the weight-unit and
 * meal-plan pushes and a2 the premium sync and promo expiry; a3 calls Security.verifyPurchase
 * directly, without starting the app.
 */
package com.fenraria.thirtydayabchallengefree

import android.os.Looper
import android.util.Base64
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.fenraria.thirtydayabchallengefree.subscription.Security
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.SampleApplication1
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.KeyPairGenerator
import java.security.Signature

/** What the Application does at start-up, against the billing stand-in (unpaid) and the Firestore stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppControllerTest {
    /**
     * These are getters rather than stored vals, so each use reads the current Robolectric
     * application and builds a new Prefs over it.
     */
    private val app get() = RuntimeEnvironment.getApplication() as SampleApplication1
    private val pref get() = Prefs(app)

    @Before
    fun signIn() {
        // Lets callbacks that the application's own automatic start-up posted run now, before the
        // resets, so they cannot write into the store this test starts with.
        idle()
        FirebaseAuth.reset(); FirebaseFirestore.reset(); BillingClient.testPurchases.clear()
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("a@b.example", "secret12")
        // Idles so the task from createUserWithEmailAndPassword completes before any test reads
        // currentUser.
        idle()
    }

    /**
     * testPurchases is reached through the BillingClient class, not an instance, so entries seeded
     * here would otherwise carry over into later tests.
     */
    @After
    fun clear() = BillingClient.testPurchases.clear()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Reads the current user's UserData document and returns its SignUp field. A missing field
     * gives an empty map, so containsKey checks need no null handling; task.result!! fails if the
     * read has not completed after idle().
     */
    @Suppress("UNCHECKED_CAST")
    private fun signUp(): Map<String, Any?> {
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val task = FirebaseFirestore.getInstance().collection("UserData").document(uid).get()
        idle()
        return (task.result!!.get("SignUp") as Map<String, Any?>?) ?: emptyMap()
    }

    private fun startApp() {
        // Calls onCreate again on the already-created application, so start-up runs against the
        // prefs each test has just set.
        app.onCreate()
        idle()
    }

    @Test
    fun a1_startPushesWeightUnitAndMealPlanOnce() {
        pref.weightType = "imperial"
        pref.dietTypeMealPlan = "Vegan"
        pref.fitnessGoalMealPlan = "Lose Weight"
        startApp()
        val signUp = signUp()
        assertEquals("imperial", signUp["User_Unit"])
        assertEquals("Vegan", signUp["DietType_SignUp"])
        assertEquals("Lose Weight", signUp["UltimateFitnessGoal"])
        // Both attempt flags end true once their push has happened.
        assertTrue(pref.weightUnitAttempt)
        assertTrue(pref.foodAttempt)
    }

    @Test
    fun a1_noMealPlanPushWhileDietIsAny() {
        // With diet "Any", nothing is pushed for the meal plan even though a fitness goal is set,
        // and foodAttempt stays false.
        pref.dietTypeMealPlan = "Any"
        pref.fitnessGoalMealPlan = "Lose Weight"
        startApp()
        assertFalse(signUp().containsKey("DietType_SignUp"))
        assertFalse(pref.foodAttempt)
    }

    @Test
    fun a2_premiumSyncEndsUnpaidWithoutPurchases() {
        // isPurchase starts true to show that the sync clears it when no subscription comes back,
        // and that it writes "NO" as paid_user.
        pref.isPurchase = true
        startApp()
        assertFalse(pref.isPurchase)
        assertEquals("NO", signUp()["paid_user"])
    }

    @Test
    fun a2_unsignedPurchaseGrantsNothingAndExpiredPromoIsCleared() {
        // Seeds one SUBS purchase whose signature does not verify against this JSON, so start-up
        // grants neither isPurchase nor subscriptionOnce.
        BillingClient.testPurchases[BillingClient.SkuType.SUBS] =
            listOf(Purchase("""{"productId":"ab_monthly","purchaseToken":"t","purchaseState":1}""", "c2ln"))
        startApp()
        assertFalse(pref.isPurchase)
        assertFalse(pref.subscriptionOnce)

        // Second phase: no purchases and a promo that expired a second ago. Start-up clears
        // isPromo, resets promoExpiryDate to 0 and, with no subscription found, clears isPurchase
        // too.
        BillingClient.testPurchases.clear()
        pref.isPurchase = true
        pref.isPromo = true
        pref.promoExpiryDate = System.currentTimeMillis() - 1000
        startApp()
        assertFalse(pref.isPromo)
        assertFalse(pref.isPurchase)
        assertEquals(0L, pref.promoExpiryDate)
    }

    @Test
    fun a3_signatureVerifiesOnlyAgainstItsKey() {
        // A fresh 1024-bit RSA pair signs the JSON with SHA1withRSA. The public key and the
        // signature are Base64-encoded without line breaks, the form verifyPurchase takes.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        val data = """{"productId":"ab_monthly","purchaseState":0}"""
        val sig = Signature.getInstance("SHA1withRSA").run {
            initSign(keys.private); update(data.toByteArray()); Base64.encodeToString(sign(), Base64.NO_WRAP)
        }
        val key = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)
        // The result is true only when key, data and signature all match. Altered data, the app's
        // built-in key, or a signature that is not Base64 each give false rather than an
        // exception.
        assertTrue(Security.verifyPurchase(key, data, sig))
        assertFalse(Security.verifyPurchase(key, data.replace("ab_monthly", "ab_yearly"), sig))
        assertFalse(Security.verifyPurchase(Security.BASE_64_ENCODED_PUBLIC_KEY, data, sig))
        assertFalse(Security.verifyPurchase(key, data, "not base64 !"))
    }
}
