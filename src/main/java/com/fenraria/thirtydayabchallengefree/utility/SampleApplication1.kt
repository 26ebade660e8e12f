/*
 * Sets up app-wide services at startup and keeps the stored premium state in step with the
 * subscriptions that Google Play Billing reports. Control runs from onCreate, which builds the
 * billing client and connects, to onBillingSetupFinished, then queryPurchasesAsync, and then
 * either processPurchases or the promo and cancellation path. Each of these writes flags in pref
 * and in Firestore. pref is assigned in onCreate and every billing callback reads it. The class
 * also publishes itself through mInstance and passes foreground and background changes to one
 * listener.
 */
package com.fenraria.thirtydayabchallengefree.utility

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.volley.RequestQueue
import com.android.volley.toolbox.ImageLoader
import com.fenraria.thirtydayabchallengefree.AppController
import com.fenraria.thirtydayabchallengefree.subscription.PaymentState
import com.fenraria.thirtydayabchallengefree.subscription.Security
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics

import java.util.Calendar

import net.danlew.android.joda.JodaTimeAndroid

import org.json.JSONObject

class SampleApplication1 : Application(), PurchasesUpdatedListener, BillingClientStateListener, LifecycleObserver {
    override fun onBillingServiceDisconnected() {
        // Reconnects after the service drops; connectToPlayBillingService starts a new connection
        // only when the client is not ready.
        connectToPlayBillingService()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult?) {

        // Only an OK result goes on to query purchases; any other code is logged, and the stored
        // purchase flags stay as they were.
        when (billingResult!!.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // Handle the success of the billing setup.
                queryPurchasesAsync()
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ->                 // Error handling.
                Log.d("bill unavailable", billingResult.debugMessage)

            else -> Log.d("billing", billingResult.debugMessage)
        }
    }


    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var pref: Prefs



    /**
     * Purchase updates pushed to this listener are ignored; stored state changes only when
     * queryPurchasesAsync runs after a successful setup.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult?, purchases: List<Purchase>?) {
    }

    /**
     * Replaced on every ON_START, so the client built in onCreate does not last past the first
     * foreground event.
     */
    var playStoreBillingClient: BillingClient? = null
    override fun onCreate() {
        super.onCreate()
        FacebookSdk.sdkInitialize(applicationContext)
        AppEventsLogger.activateApp(this)

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        pref = Prefs(this)
        // getInstance returns null until this line has run.
        mInstance = this
        JodaTimeAndroid.init(this)
        // This object is registered as both the purchases listener and, through
        // connectToPlayBillingService, the setup listener.
        playStoreBillingClient = BillingClient.newBuilder(applicationContext).enablePendingPurchases().setListener(this).build()
        connectToPlayBillingService()
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)



        // Pushes the weight unit only when it has not yet been attempted and a non-empty weight
        // type is stored.
        if (pref.weightUnitAttempt == false) {


            if (pref.weightType != "") {
                UpdateFirebaseField(applicationContext).unitTypeUpdateWeight
            }
        }




        if (pref.foodAttempt == false) {



            // Pushes the meal plan only when both the diet type and the fitness goal differ from
            // "Any".
            if (pref.dietTypeMealPlan != "Any" && pref.fitnessGoalMealPlan != "Any") {
                UpdateFirebaseField(applicationContext).UpdateMealPlan()
            }


        }
    }

    var mFirebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Returns true when a connection attempt starts and false when the client is already ready;
     * the outcome arrives in onBillingSetupFinished or onBillingServiceDisconnected.
     */
    fun connectToPlayBillingService(): Boolean {
        Log.d("connectToBilling", "connectToPlayBillingService")
        if (!playStoreBillingClient!!.isReady) {
            playStoreBillingClient!!.startConnection(this)
            return true
        }
        return false
    }

    fun queryPurchasesAsync() {
        var Purchases: MutableSet<Purchase> = HashSet()
        // Reads subscription-type purchases only, and synchronously, even though the method name
        // says async.
        var purchasesResult: Purchase.PurchasesResult? = playStoreBillingClient!!.queryPurchases(BillingClient.SkuType.SUBS)
        val purchaseResult = purchasesResult!!.purchasesList
        if (purchaseResult != null) {
            Purchases.addAll(purchaseResult)
            Log.e("purchaseresult", Purchases.toString())
        }

        // With no subscriptions, an active promo is checked for expiry; otherwise isPurchase is
        // cleared and the premium field is synced.
        if (Purchases.size > 0) {
            processPurchases(Purchases)
        } else {


            if (pref.isPromo) {
                promoCheck()
            } else {
                pref.isPurchase = false
                UpdateFirebaseField(applicationContext).premiumVersion
            }


            if (!pref.subscriptiontype.equals("")) {
                // The cancellation event is logged once, because the flag is cleared before
                // logging, so later queries with no purchases skip this block.
                if (pref.kochava_sub_cancel) {
                    pref.kochava_sub_cancel = false
                    var json = JSONObject()
                    json.put("ui_status", "subscription_cancelled")
                    var bundle = Bundle()
                    bundle.putString("cancel", "YES")
                    FirebaseAnalytics.getInstance(applicationContext).logEvent("cancelled_subscription", bundle)
                    Firestore().updatePaidUserInFirestore(this, "NO")

                }

            }
        }
    }

    private var visibilityChangeListener: ValueChangeListener? = null
    /**
     * Handles each purchase by state. PURCHASED may grant premium and is acknowledged, PENDING
     * clears isPurchase, and any other state clears it and writes "NO" to Firestore.
     */
    private fun processPurchases(purchasesResult: Set<Purchase>) {
        val validPurchases: MutableSet<Purchase> = HashSet(purchasesResult.size)

        for (purchase in purchasesResult) {

            when(purchase.purchaseState){
                Purchase.PurchaseState.PURCHASED -> {

                    // Only purchases with a verified signature grant premium, record
                    // subscribed-once and start the PaymentState task.
                    if (isSignatureValid(purchase)) {
                        validPurchases.add(purchase)

                        // Only these three SKUs set isPurchase; other verified SKUs still run
                        // PaymentState.
                        if (purchase.sku == "ab_monthly" || purchase.sku == "ab_sixmonth" || purchase.sku == "ab_yearly") {
                            pref.isPurchase = true
                        }
                        if (pref.subscriptionOnce == false) {

                            Firestore().updateSubscribedOnceInFirestore(this)
                        }
                        PaymentState(applicationContext, purchase.sku, purchase.purchaseToken).execute()
                    }

                    // Acknowledgement runs for every unacknowledged PURCHASED purchase, whether or
                    // not the signature check passed. Play refunds purchases that stay
                    // unacknowledged.
                    if (!purchase.isAcknowledged) {
                        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                        playStoreBillingClient!!.acknowledgePurchase(acknowledgePurchaseParams, object : AcknowledgePurchaseResponseListener {
                            override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
                                when (billingResult.responseCode) {
                                    BillingClient.BillingResponseCode.OK -> {
                                        Log.e("Acknowledge scuccessful", "Acknowledge successful")

                                    }
                                    else -> Log.d("res", billingResult.debugMessage)
                                }

                            }
                        })

                    }
                }
                Purchase.PurchaseState.PENDING -> {

                    pref.isPurchase = false
                }
                else -> {
                    pref.isPurchase = false
                    Firestore().updatePaidUserInFirestore(this, "NO")
                    Firestore().updateSubscriptionInFirestore(this, "NO", "")

                }
            }

        }

    }


    private fun isSignatureValid(purchase: Purchase): Boolean {
        // Checks the purchase's original JSON against its signature using the key held in
        // Security.
        return Security.verifyPurchase(Security.BASE_64_ENCODED_PUBLIC_KEY, purchase.originalJson, purchase.signature)
    }


    private var mImageLoader: ImageLoader? = null
    private var mRequestQueue: RequestQueue? = null

    val TAG: String = AppController::class.java.simpleName

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        playStoreBillingClient = BillingClient.newBuilder(applicationContext).enablePendingPurchases().setListener(this).build()
        connectToPlayBillingService()
        isAppInBackground(false)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        shareeventFirebase()
        isAppInBackground(true)
    }

    /**
     * Holds a single listener; a new call replaces the previous one.
     */
    fun setOnVisibilityChangeListener(listener: ValueChangeListener) {
        visibilityChangeListener = listener
    }

    private fun isAppInBackground(isBackground: Boolean?) {
        if (visibilityChangeListener != null) {
            visibilityChangeListener!!.onChanged(isBackground)
        }
    }

    interface ValueChangeListener {
        fun onChanged(value: Boolean?)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex must be installed right after the base context is attached, before other
        // classes load.
        MultiDex.install(this)
    }

    fun shareeventFirebase() {
        var bundle: Bundle = Bundle()
        // mFirebaseAnalytics is set in onCreate; the event is sent with an empty bundle.
        mFirebaseAnalytics!!.logEvent("session_end", bundle)

    }

    fun promoCheck() {
        var expiraylongtime: Long = pref.promoExpiryDate
        var cal: Calendar = Calendar.getInstance()
        // The expiry is compared as epoch milliseconds. For example, an expiry of 1000 with a
        // current time of 2000 ends the promo, clears isPurchase and resets the expiry to 0, while
        // a later expiry leaves everything unchanged.
        if (expiraylongtime < cal.timeInMillis) {
            pref.isPromo = false
            pref.isPurchase = false

            pref.promoExpiryDate = 0L
        }
    }

    companion object {
        var mInstance: SampleApplication1? = null

        fun getInstance(): SampleApplication1? {
            return mInstance
        }
    }
}
