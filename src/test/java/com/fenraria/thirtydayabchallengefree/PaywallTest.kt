/*
 * Robolectric tests drive SubscriptionActivity through the paywall: opening unpaid, closing, back
 * handling, the legal links, plan taps, a purchase update whose signature is refused, and the
 * pending-payment prompt. Each test builds a fresh activity with paywall() and idles the main
 * looper so that posted work has run. It then checks views, started intents, the latest alert
 * dialog and the purchase flag in Prefs. Purchases and logged events live in static collections on
 * BillingClient and FirebaseAnalytics, and reset() clears both before every test so nothing
 * carries over from one test to the next.
 */
package com.fenraria.thirtydayabchallengefree

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.fenraria.thirtydayabchallengefree.subscription.SubscriptionActivity
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.SubscriptionDialog
import com.google.firebase.analytics.FirebaseAnalytics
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
import org.robolectric.shadows.ShadowAlertDialog

/** Paywall jobs F1-F4 against the billing stand-in (unpaid unless a test owns a purchase). */
@RunWith(RobolectricTestRunner::class)
class PaywallTest {
    /**
     * A getter, so each access builds a new Prefs over the application and reads whatever the
     * activity wrote during the test.
     */
    private val prefs get() = Prefs(RuntimeEnvironment.getApplication())

    @Before
    fun reset() {
        // The list stored here under a SKU type is what the paywall sees as owned;
        // f1_ownedPurchaseWithoutValidSignatureStaysLocked fills it under SUBS.
        BillingClient.testPurchases.clear()
        // f3 asserts that in_app_purchased was never logged, which only holds if the list starts
        // empty.
        FirebaseAnalytics.loggedEvents.clear()
    }

    private fun paywall(): SubscriptionActivity {
        val a = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get()
        // setup() brings the activity to resumed, but work posted to the main looper runs only
        // when the looper is idled, so tests see the settled screen.
        shadowOf(Looper.getMainLooper()).idle()
        return a
    }

    /**
     * Reads the message of the last AlertDialog shown; callers idle first so the dialog raised by
     * their tap is the latest.
     */
    private fun latestMessage() =
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    /**
     * A purchased (purchaseState 1), unacknowledged purchase whose token is tok- plus the SKU; the
     * second argument is the signature, which these tests expect the paywall to reject.
     */
    private fun purchase(sku: String) = Purchase(
        "{\"productId\":\"$sku\",\"purchaseToken\":\"tok-$sku\",\"purchaseState\":1,\"acknowledged\":false}", "c2ln")

    @Test
    fun f1_paywallOpensUnpaidAndCloseCancels() {
        val a = paywall()
        assertFalse(prefs.getPurchase())
        val close = a.findViewById<View>(R.id.imbtnCloseShow1)
        assertEquals(View.VISIBLE, close.visibility)
        // Close finishes the screen and reports RESULT_CANCELED.
        close.performClick()
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).resultCode)
    }

    @Test
    fun f1_backIgnoredUntilSubscribedOnce() {
        val first = paywall()
        // Before the subscribed-once flag is set, back is swallowed and the activity stays open.
        first.onBackPressed()
        assertFalse(first.isFinishing)
        // The test sets the flag and then builds a second paywall, instead of pressing back again
        // on the first one.
        prefs.setSubscriptionOnce(true)
        val again = paywall()
        again.onBackPressed()
        assertTrue(again.isFinishing)
    }

    @Test
    fun f1_ownedPurchaseWithoutValidSignatureStaysLocked() {
        val owned = purchase("ab_monthly")
        BillingClient.testPurchases[BillingClient.SkuType.SUBS] = mutableListOf(owned)
        paywall()
        assertFalse(prefs.getPurchase())
        // The purchase is refused, yet opening the paywall still acknowledges it.
        assertTrue(owned.isAcknowledged)
    }

    @Test
    fun f1_legalLinksOpenTermsScreen() {
        val a = paywall()
        val terms = a.findViewById<TextView>(R.id.tv_terms_conditions)
        val text = terms.text as Spanned
        for (title in listOf("Privacy Policy", "Billing Terms", "Terms of Services")) {
            // indexOf finds each title in the span text, and single() checks that exactly one link
            // covers its first character before tapping it.
            val start = text.toString().indexOf(title)
            text.getSpans(start, start + 1, ClickableSpan::class.java).single().onClick(terms)
            val started = shadowOf(a).nextStartedActivity
            assertEquals(BillingTermsActivity::class.java.name, started.component!!.className)
            // All three links open BillingTermsActivity; only the title extra tells them apart.
            assertEquals(title, started.getStringExtra("title"))
        }
    }

    @Test
    fun f2_buyingEitherPlanNeverBuys() {
        val a = paywall()
        a.findViewById<View>(R.id.rl_monthly_plan).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A tapped plan is dimmed to alpha 0.5, and the message shown is the canceled-flow text,
        // so no purchase happens.
        assertEquals(0.5f, a.findViewById<View>(R.id.rl_monthly_plan).alpha)
        assertEquals("User pressed back or canceled a dialog", latestMessage())
        a.findViewById<View>(R.id.rl_yearly_plan).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0.5f, a.findViewById<View>(R.id.rl_yearly_plan).alpha)
        // Tapping yearly puts monthly back to full alpha, so one plan is dimmed at a time.
        assertEquals(1f, a.findViewById<View>(R.id.rl_monthly_plan).alpha)
        assertEquals("User pressed back or canceled a dialog", latestMessage())
        assertFalse(prefs.getPurchase())
        assertFalse(a.isFinishing)
    }

    @Test
    fun f3_purchaseUpdateWithUnverifiedSignatureIsRefused() {
        val a = paywall()
        a.findViewById<View>(R.id.rl_monthly_plan).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Calls the listener as billing would for a successful update with one purchase. The
        // refused signature must produce the generic error, leave the purchase flag false, keep
        // the screen open and log no purchase event.
        a.onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.OK, ""), listOf(purchase("ab_monthly")))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Whoops. Something went wrong. Please try again.", latestMessage())
        assertFalse(prefs.getPurchase())
        assertFalse(a.isFinishing)
        assertFalse(FirebaseAnalytics.loggedEvents.contains("in_app_purchased"))
    }

    @Test
    fun f4_pendingPaymentPromptLinksToPlayUntilDismissed() {
        val a = paywall()
        // Positive on the hold prompt opens a VIEW intent on the store's subscription page,
        // carrying this SKU and package.
        SubscriptionDialog().ActionHold(a, "ab_monthly")
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val open = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("https://play.google.com/store/account/subscriptions?sku=ab_monthly&package=${a.packageName}",
            open.dataString)

        SubscriptionDialog().ActionHold(a, "ab_monthly")
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(prefs.subdontShow)
        // Clears Robolectric's record of the latest dialog, so the null check below only sees what
        // the third call shows.
        ShadowAlertDialog.reset()
        SubscriptionDialog().ActionHold(a, "ab_monthly")
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
