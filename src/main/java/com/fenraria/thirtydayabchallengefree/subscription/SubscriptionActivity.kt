/*
 * Shows a paywall that offers a monthly subscription and a lifetime one-time product, and runs
 * purchases through the Play Billing client. onCreate builds a BillingClient that reports to this
 * activity. When setup finishes, existing purchases are queried. monthlyPlanClick and
 * lifeTimeClick store the chosen SKU in INAPPTYPE, then fetch that SKU's details and open the
 * billing flow. Results arrive in onPurchasesUpdated, which uses processPurchases to check
 * signatures, set the paid flag in Prefs and acknowledge, then logs analytics, writes Firestore
 * and closes. INAPPTYPE is shared by the flow launch, the purchase query and the reporting
 * methods, so it must be set before them.
 */
package com.fenraria.thirtydayabchallengefree.subscription

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Selection
import android.text.Spannable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.fenraria.thirtydayabchallengefree.BillingTermsActivity
import com.fenraria.thirtydayabchallengefree.MainActivity
import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.utility.Firestore
import com.fenraria.thirtydayabchallengefree.utility.GotoOtherActivity
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.google.firebase.analytics.FirebaseAnalytics

import kotlinx.android.synthetic.main.activity_subscription2.*

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Serves as its own billing listener: the client built in
 * instantiateAndConnectToPlayBillingService sends purchase updates and connection events back to
 * the overrides below.
 */
class SubscriptionActivity : AppCompatActivity(), PurchasesUpdatedListener,
    BillingClientStateListener {
    private val TAG = "PurchaseHelper"
    var playStoreBillingClient: BillingClient? = null
    private var billingSetupResponseCode = 0
    /**
     * Product id of the plan last tapped, or empty before any tap; launchPurchaseFlow and
     * queryPurchasesAsync pick INAPP only for SKY_LIFETIME and treat every other value, empty
     * included, as SUBS.
     */
    var INAPPTYPE: String = ""
    lateinit var txt_purchase: TextView
    lateinit var txt_restore: TextView
    /**
     * Set in onCreate to one of two label strings; alert compares it against the same resources to
     * choose which Firestore record to write after a successful purchase.
     */
    lateinit var freeTrial: String
    /**
     * SUBS_SKUS holds only the monthly id, so onBillingSetupFinished requests subscription details
     * for that one SKU; the lifetime id is queried only when that plan is chosen.
     */
    private object Constants {
        val SKU_MONTHLY = "ab_monthly"
        val SKY_LIFETIME = "ab_lifetime"
        val SUBS_SKUS = listOf(SKU_MONTHLY)
    }

    var mFirebaseAnalytics: FirebaseAnalytics? = null
    lateinit var pref: Prefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription2)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this@SubscriptionActivity)
        pref = Prefs(this@SubscriptionActivity)

        // getSubscriptionOnce picks the label: a user without that flag gets the free-trial text
        // and others get the reactivate text; the close button is shown either way.
        if (!pref.getSubscriptionOnce()) {
            freeTrial = this.resources.getString(R.string.start_free_trial)
            imbtnCloseShow1.visibility = View.VISIBLE
        } else {
            freeTrial = this.resources.getString(R.string.btn_reactivate_subscription)
            imbtnCloseShow1.visibility = View.VISIBLE
        }
        onClickListener()
        // Builds the billing client here so it exists before any plan can be tapped; the
        // connection finishes later, in onBillingSetupFinished.
        startDataSourceConnections()

        txt_restore = findViewById<View>(R.id.txt_restore) as TextView
        txt_purchase = findViewById<View>(R.id.txt_purchase) as TextView
        // Each label must appear word for word in the text of tv_terms_conditions for makeLinks to
        // place its span; the same label is passed on as the BillingTermsActivity title.
        tv_terms_conditions.makeLinks(Pair("Privacy Policy", View.OnClickListener {
            GotoBillingTermsActivity("Privacy Policy")
        }), Pair("Billing Terms", View.OnClickListener {
            GotoBillingTermsActivity("Billing Terms")
        }), Pair("Terms of Services", View.OnClickListener {
            GotoBillingTermsActivity("Terms of Services")
        }))

    }

    fun onClickListener() {
        imbtnCloseShow1.setOnClickListener {
            finish()
        }
    }

    /**
     * Marks the monthly card as chosen (filled and half transparent) and resets the lifetime card
     * to its bordered, opaque look before starting the purchase.
     */
    fun monthlyPlanClick(view: View) {
        rl_monthly_plan.setBackgroundResource(R.drawable.shape_white_box)
        rl_monthly_plan.alpha = 0.5f
        rl_yearly_plan.setBackgroundResource(R.drawable.shape_white_border)
        rl_yearly_plan.alpha = 1f
        tv_yearly_plan_title.setTextColor(Color.parseColor("#FFFFFF"))
        tv_yearly_payment.setTextColor(Color.parseColor("#FFFFFF"))
        tv_yearly_pricedesc.setTextColor(Color.parseColor("#FFFFFF"))
        tv_month_title.setTextColor(Color.parseColor("#FFFFFF"))
        tv_month_payment.setTextColor(Color.parseColor("#FFFFFF"))
        tv_month_pricedesc.setTextColor(Color.parseColor("#FFFFFF"))
        // Must be set before launchPurchaseFlow, which reads it to pick both the SKU id and its
        // product type.
        INAPPTYPE = Constants.SKU_MONTHLY
        launchPurchaseFlow()
    }

    /**
     * Mirror of monthlyPlanClick for the lifetime plan, whose card is the one built from the
     * yearly views.
     */
    fun lifeTimeClick(view: View) {
        rl_yearly_plan.setBackgroundResource(R.drawable.shape_white_box)
        rl_yearly_plan.alpha = 0.5f
        rl_monthly_plan.setBackgroundResource(R.drawable.shape_white_border)
        rl_monthly_plan.alpha = 1f
        tv_month_title.setTextColor(Color.parseColor("#FFFFFF"))
        tv_month_payment.setTextColor(Color.parseColor("#FFFFFF"))
        tv_month_pricedesc.setTextColor(Color.parseColor("#FFFFFF"))
        tv_yearly_plan_title.setTextColor(Color.parseColor("#FFFFFF"))
        tv_yearly_payment.setTextColor(Color.parseColor("#FFFFFF"))
        tv_yearly_pricedesc.setTextColor(Color.parseColor("#FFFFFF"))
        INAPPTYPE = Constants.SKY_LIFETIME

        launchPurchaseFlow()
    }

    /**
     * Looks up details for the single SKU in INAPPTYPE and, once the callback returns them, opens
     * the purchase dialog. The purchase outcome does not come back here; the client delivers it to
     * onPurchasesUpdated.
     */
    fun launchPurchaseFlow() {

        val skuList = ArrayList<String>()
        skuList.add(INAPPTYPE)
        val params = SkuDetailsParams.newBuilder()
        // Lifetime is a one-time INAPP product; any other value is queried as a SUBS subscription.
        if (INAPPTYPE == Constants.SKY_LIFETIME) {
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        } else {
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        }
        // The !! throws if the client was never built; onCreate builds it before any click can
        // reach this point.
        playStoreBillingClient!!.querySkuDetailsAsync(params.build()) { result, detailsList ->
            //process result and skuDetailsList

            Log.e("code", result.responseCode.toString())
            if (result.responseCode == BillingClient.BillingResponseCode.OK && detailsList != null) {
                for (skuDetails in detailsList) {

                    val Sku_ID = skuDetails.sku

                    // Only the detail whose id equals INAPPTYPE starts the flow. A non-OK result
                    // or a null list ends the callback without a dialog.
                    if (INAPPTYPE == Sku_ID) {

                        val flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build()
                        playStoreBillingClient!!.launchBillingFlow(this, flowParams)
                    }
                }
            }
        }

    }

    /**
     * Handle purchases: grant entitlement for validly signed ones and acknowledge them,
     * reset the paid state otherwise.
     * */
    fun handlePurchase(purchasesResult: List<Purchase>) {
        val purchases = HashSet<Purchase>(purchasesResult.size)

        // Handles each purchase by state. A PURCHASED one with a valid signature updates Prefs and
        // Firestore and starts PaymentState with its sku and token. Any PURCHASED one not yet
        // acknowledged is then acknowledged, whether or not its signature passed.
        purchasesResult.forEach { purchase ->
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {
                    if (isSignatureValid(purchase)) {
                        purchases.add(purchase)
                        // Only the monthly SKU sets the paid flag here; a valid lifetime purchase
                        // still reaches Firestore and PaymentState but leaves the flag as it was.
                        if (purchase.sku == Constants.SKU_MONTHLY) {
                            pref.setPurchase(true)
                        }

                        // Writes the subscribed-once record only while the Prefs flag is still
                        // unset.
                        if (!pref.getSubscriptionOnce()) {
                            val fs = Firestore()
                            fs.updateSubscribedOnceInFirestore(this@SubscriptionActivity)
                        }
                        PaymentState(
                            applicationContext,
                            purchase.sku,
                            purchase.purchaseToken
                        ).execute()
                    }
                    val isAcknowledged = purchase.isAcknowledged

                    // Play Billing requires acknowledgement; a purchase left unacknowledged is
                    // refunded after three days.
                    if (!isAcknowledged) {
                        val params = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()

                        playStoreBillingClient!!.acknowledgePurchase(params) { result ->
                            val responseCode = result.responseCode
                            if (responseCode != BillingClient.BillingResponseCode.OK) {
                                Log.d("res", result.debugMessage)
                            } else {
                                Log.e("Acknowledge scuccessful", "Acknowledge successful")
                            }
                        }
                    }
                }
                // A pending payment is not yet paid, so the flag is cleared but Firestore is left
                // alone.
                Purchase.PurchaseState.PENDING -> {
                    pref.setPurchase(false)
                }
                else -> {
                    // Any other state clears the flag and writes NO to both the paid-user and
                    // subscription records.
                    pref.setPurchase(false)
                    Firestore().updatePaidUserInFirestore(this@SubscriptionActivity, "NO")
                    Firestore().updateSubscriptionInFirestore(
                        this@SubscriptionActivity,
                        "NO", ""
                    )
                }
            }
        }
    }

    /**
     * Mark the user as purchased and open the main screen.
     * */
    fun updateUi() {
        pref.setPurchase(true)
        GotoOtherActivity().GoTo(this, MainActivity::class.java)

    }

    /**
     * Logs the message and shows it in a dialog through alert, with an Error prefix.
     */
    fun complain(message: String) {

        Log.e("error", "**** Error: $message")
        alert("Error: $message")
    }

    /**
     * Shows a one-button dialog. The OK handler does extra work only when the message equals the
     * success text sent by onPurchasesUpdated exactly, so both strings must change together.
     */
    fun alert(message: String) {
        val bld = AlertDialog.Builder(this)
        bld.setMessage(message)
        bld.setNeutralButton("OK", object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, what: Int) {
                if (message.equals("Congrats! Get ready to smash your goals!")) {
                    pref.setPurchase(true)
                }
                // After a success, freeTrial decides the record: the free-trial label writes
                // free-trial YES and the reactivate label writes paid-user YES. A promo user
                // (isPromo) gets neither write, though the paid flag above is still set.
                if (message.equals("Congrats! Get ready to smash your goals!") && freeTrial.equals(
                        this@SubscriptionActivity.resources.getString(R.string.start_free_trial)
                    ) && !pref.isPromo()
                ) {
                    val fs = Firestore()
                    fs.updateFreeTrialInFirestore(
                        this@SubscriptionActivity,
                        "YES"
                    )
                } else if (message.equals("Congrats! Get ready to smash your goals!") && freeTrial.equals(
                        this@SubscriptionActivity.resources.getString(R.string.btn_reactivate_subscription)
                    ) && !pref.isPromo()
                ) {
                    val fs = Firestore()
                    fs.updatePaidUserInFirestore(this@SubscriptionActivity, "YES")
                }

            }
        })
        Log.d("Alert", "Showing alert dialog: $message")
        bld.create().show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the connection opened in onCreate; the !! inside throws if the client was never
        // built.
        endDataSourceConnections()
    }

    /**
     * Wraps Security.verifyPurchase with the app's public key and turns an IOException into false,
     * so the caller gets a rejection instead of an exception.
     */
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        return try {
            Security.verifyPurchase(Security.BASE_64_ENCODED_PUBLIC_KEY, signedData, signature)

        } catch (e: IOException) {
            Log.e("exception", "Got an exception trying to validate a purchase: $e")
            false
        }

    }

    /**
     * Returns true only for an OK answer. SERVICE_DISCONNECTED starts a reconnect but still
     * returns false, so the caller skips this round; the next successful setup repeats the query.
     */
    private fun isSubscriptionSupported(): Boolean {
        val billingResult =
            playStoreBillingClient!!.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)

        val responseCode = billingResult.responseCode
        var succeeded = false
        when (responseCode) {
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> connectToPlayBillingService()
            BillingClient.BillingResponseCode.OK -> succeeded = true
            else -> Log.w(
                TAG,
                "isSubscriptionSupported() error: " + billingResult.debugMessage
            )
        }
        return succeeded
    }


    fun startDataSourceConnections(){
        Log.d(TAG, "startDataSourceConnections")
        instantiateAndConnectToPlayBillingService()
    }

    fun endDataSourceConnections(){
        playStoreBillingClient!!.endConnection()
        Log.d(TAG, "startDataSourceConnections")
    }

    /**
     * The builder gets the application context, and setListener(this) sends purchase results to
     * onPurchasesUpdated. The library refuses to build a client without enablePendingPurchases.
     */
    private fun instantiateAndConnectToPlayBillingService() {
        playStoreBillingClient = BillingClient.newBuilder(application.applicationContext)
            .enablePendingPurchases()
            .setListener(this).build()
        connectToPlayBillingService()
    }

    /**
     * Connects only when the client is not ready and then returns true; a ready client gives false
     * and no new connection. The outcome arrives later in onBillingSetupFinished or
     * onBillingServiceDisconnected.
     */
    fun connectToPlayBillingService(): Boolean {
        Log.e(TAG, "connectToPlayBillingService")

        if (!playStoreBillingClient!!.isReady) {
            playStoreBillingClient!!.startConnection(this)
            return true
        }
        return false
    }


    /**
     * queryPurchases reads the client's cached purchases synchronously. The type follows
     * INAPPTYPE, which is still empty at the query made after setup, so that query covers
     * subscriptions only.
     */
    fun queryPurchasesAsync() {
        if (!isSubscriptionSupported()) {
            return
        }
        val purchases = HashSet<Purchase>()

        val resultSubs: Purchase.PurchasesResult
        if (INAPPTYPE == Constants.SKY_LIFETIME) {
            resultSubs = playStoreBillingClient!!.queryPurchases(BillingClient.SkuType.INAPP)
        }else{
            resultSubs = playStoreBillingClient!!.queryPurchases(BillingClient.SkuType.SUBS)
        }


        // purchasesList can be null on a failed query; only a non-null list is copied, so a
        // failure reaches processPurchases as an empty set.
        var listPurchases: List<Purchase>? = resultSubs.purchasesList
        listPurchases?.let { purchases.addAll(it) }
        Log.e(TAG, "queryPurchasesAsync SUBS results: " + resultSubs.purchasesList?.size)

        processPurchases(purchases)
    }

    /**
     * Sets the paid flag for either known SKU and never clears it, unlike handlePurchase. Pending
     * purchases are only logged, and other states are ignored.
     */
    private fun processPurchases(purchasesResult: Set<Purchase>) {
        Log.d(TAG, "processPurchases called")
        val newBatch = HashSet<Purchase>(purchasesResult.size)
        Log.d(TAG, "processPurchases newBatch content $purchasesResult")
        purchasesResult.forEach { purchase ->

            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {
                    val isAcknowledged = purchase.isAcknowledged

                    // The signature check controls only the paid flag; the acknowledgement below
                    // runs for every PURCHASED entry.
                    if (isSignatureValid(purchase)) {
                        newBatch.add(purchase)
                        Log.e("purchase.sku", purchase.sku)
                        Log.e("Constants.SKU_MONTHLY", Constants.SKU_MONTHLY)

                        if (purchase.sku == Constants.SKU_MONTHLY) {
                            pref.setPurchase(true)
                        } else if (purchase.sku == Constants.SKY_LIFETIME) {
                            pref.setPurchase(true)
                        }


                    }
                    if (!isAcknowledged) {
                        val params = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()

                        playStoreBillingClient!!.acknowledgePurchase(params) { result ->
                            val responseCode = result.responseCode
                            if (responseCode != BillingClient.BillingResponseCode.OK) {
                                Log.e("res", "error" + result.debugMessage)
                            } else {
                                Log.e("Acknowledge scuccessful", "Acknowledge successful")
                            }
                        }
                    }
                }
                Purchase.PurchaseState.PENDING -> {
                    Log.e(TAG, "Received a pending purchase of SKU: ${purchase.sku}")
                }
            }
        }

        Log.d(TAG, "processPurchases non-consumables content")
    }

    /**
     * Checks the purchase's originalJson against its signature with the app's public key. Unlike
     * verifyValidSignature it has no catch, so any exception from Security.verifyPurchase reaches
     * the caller.
     */
    private fun isSignatureValid(purchase: Purchase): Boolean {
        return Security.verifyPurchase(
            Security.BASE_64_ENCODED_PUBLIC_KEY, purchase.originalJson, purchase.signature
        )
    }

    /**
     * Requests details for the given SKUs of one type. The callback treats a null list as empty
     * and loops over it only on an OK result.
     */
    private fun querySkuDetailsAsync(
        @BillingClient.SkuType skuType: String,
        skuList: List<String>) {
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build()
        Log.d(TAG, "querySkuDetailsAsync for $skuType")
        // Querying sku details is an asynchronous operation.
        playStoreBillingClient!!.querySkuDetailsAsync(
            params
        ) { billingResult, skuDetailsList ->
            val responseCode = billingResult.responseCode
            val skuDetailsList = skuDetailsList ?: emptyList()
            if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList.isNotEmpty()) {
                for (skuDetails in skuDetailsList) {
                }
            }

        }
    }

    /**
     * Reconnects on every disconnect; connectToPlayBillingService skips the call when the client
     * already reports ready.
     */
    override fun onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected")
        connectToPlayBillingService()
    }

    /**
     * On OK it requests subscription details for SUBS_SKUS and queries owned purchases, which sets
     * the paid flag again for returning buyers. Any other code is only logged.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult?) {
        val responseCode = billingResult!!.responseCode
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // The billing client is ready, so SKU details and purchases can be queried.
                Log.d(TAG, "onBillingSetupFinished successfully")
                querySkuDetailsAsync(BillingClient.SkuType.SUBS, Constants.SUBS_SKUS)
                queryPurchasesAsync()
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                Log.d(TAG, billingResult.debugMessage)
            }
            else -> {
                Log.d(TAG, billingResult.debugMessage)
            }
        }
    }

    /**
     * Receives the outcome of launchBillingFlow. Most response codes map to a dialog.
     * SERVICE_DISCONNECTED reconnects instead, and codes not listed are only logged.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> alert("Serivce Timeout")
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> alert("Feature not supported")
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> connectToPlayBillingService()
            BillingClient.BillingResponseCode.OK -> {
                // True when at least one purchase is completed and correctly signed. A null list,
                // or one holding only pending purchases, gives false and the failure dialog.
                val hasVerifiedPurchase = purchases?.any { purchase ->
                    purchase.purchaseState == Purchase.PurchaseState.PURCHASED && isSignatureValid(purchase)
                } == true
                if (purchases != null) {
                    // Runs before the success check, so a batch that fails the check is still
                    // processed and its completed purchases are acknowledged.
                    processPurchases(purchases.toSet())
                }
                if (hasVerifiedPurchase) {
                    alert("Congrats! Get ready to smash your goals!")

                    // Both reports read INAPPTYPE, so they describe the plan last tapped. For the
                    // lifetime SKU, neither adds plan-specific data.
                    shareSubscriptionDetailFirebase(INAPPTYPE)
                    updateSubscriptionDetailInFirstore()
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    Log.e(TAG, "No completed purchase with a valid signature in the update")
                    alert("Whoops. Something went wrong. Please try again.")
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> alert("User pressed back or canceled a dialog")
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> alert("Sorry girl, you need an internet connection " +
                    "to proceed. Make sure you have cell service or a wifi connection, and give it another go!")
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> alert("Billing API version is not supported for " +
                    "the type requested")
            // A missing product also closes the screen with RESULT_OK, the same result a
            // successful purchase returns.
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                    alert("Requested product is not available for purchase")
                    setResult(Activity.RESULT_OK)
                    finish()
            }
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> alert("DEVELOPER_ERROR")
            BillingClient.BillingResponseCode.ERROR ->
                alert("Whoops. Something went wrong. Please try again.")
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                alert("Failure to purchase since item is already owned")
                Log.d(TAG, billingResult.debugMessage)
            }
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> alert("Failure to consume since item is not owned")
            else -> {
                Log.e(TAG, billingResult.debugMessage)
            }
        }
    }

    /**
     * Builds every date with one format. The trial starts now and ends three days later. For the
     * monthly SKU the subscription starts at the trial end and ends one month after it; a purchase
     * on day 10 gives a trial end on day 13 and a subscription end one month after day 13.
     */
    fun shareSubscriptionDetailFirebase(type: String) {

        val cal_date = Date()
        //trial
        val trial_start_str = SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.getDefault())
        val formattedDate = trial_start_str.format(cal_date)
        //end trial
        val tiral_end_calender = Calendar.getInstance()
        tiral_end_calender.time = cal_date
        tiral_end_calender.add(Calendar.DATE, 3)
        val formattedDate1 = trial_start_str.format(tiral_end_calender.time)

        //monthly
        val month_end_calender1 = Calendar.getInstance()
        month_end_calender1.time = cal_date
        month_end_calender1.add(Calendar.DATE, 3)
        val currentDate1 = Date()
        trial_start_str.format(currentDate1)
        Calendar.getInstance().time = currentDate1
        val year_strt_cal: Calendar = Calendar.getInstance()
        year_strt_cal.setTime(cal_date)
        val eventAttr = Bundle()
        val spAttr = Bundle() // subscrition param attribute
        // Only the monthly SKU fills the plan fields. For any other type spAttr stays empty and
        // eventAttr carries only the trial dates.
        when (type) {
            Constants.SKU_MONTHLY -> {
                month_end_calender1.add(Calendar.MONTH, 1)
                eventAttr.putString("subscription_type", "Monthly")
                eventAttr.putString("subscription_billing_interval", "1 Month")
                eventAttr.putString("subscription_price", "$1.99 USD")
                spAttr.putString("subscription_type", "Monthly")
                spAttr.putString("subscription_start_date", formattedDate1)
                spAttr.putString(
                    "subscription_end_date",
                    trial_start_str.format(month_end_calender1.time)
                )
            }
        }
        eventAttr.putString("trial_start_date", formattedDate)
        eventAttr.putString("trial_end_date", formattedDate1)
        // Each call logs three events: account_signup with the trial dates, in_app_purchased with
        // no parameters, and subscription_new with the plan bundle.
        mFirebaseAnalytics!!.logEvent("account_signup", eventAttr)
        val eventAttr1 = Bundle()
        mFirebaseAnalytics!!.logEvent("in_app_purchased", eventAttr1)
        mFirebaseAnalytics!!.logEvent("subscription_new", spAttr)
    }

    /**
     * Writes YES with a one-month interval only for the monthly SKU; the lifetime SKU leaves the
     * subscription record untouched.
     */
    fun updateSubscriptionDetailInFirstore() {
        when (INAPPTYPE) {
            Constants.SKU_MONTHLY -> {
                Firestore().updateSubscriptionInFirestore(this@SubscriptionActivity, "YES", "1 Month")

            }

        }
    }

    /**
     * Turns each listed substring of the text into a clickable span that runs its paired listener.
     * Each label must be in the text: only its first occurrence is linked, and a missing label
     * gives setSpan a start index of -1.
     */
    fun TextView.makeLinks(vararg links: Pair<String, View.OnClickListener>) {
        val spannableString = SpannableString(this.text)
        for (link in links) {
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(view: View) {
                    // Clears the selection and redraws, so the tapped text does not stay
                    // highlighted, before the listener runs.
                    Selection.setSelection((view as TextView).text as Spannable, 0)
                    view.invalidate()
                    link.second.onClick(view)
                }
            }
            this.text.toString().indexOf(link.first).let { startIndexOfLink ->
                spannableString.setSpan(
                    clickableSpan, startIndexOfLink, startIndexOfLink + link.first.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        // LinkMovementMethod sends touches to the spans; without it the links would not respond to
        // taps.
        this.movementMethod = LinkMovementMethod.getInstance()
        this.setText(spannableString, TextView.BufferType.SPANNABLE)
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, if a BillingTermsActivity is already in the task, the
     * activities above it are cleared. The title extra carries the tapped label.
     */
    fun GotoBillingTermsActivity(text: String) {
        val intent = Intent(
            this,
            BillingTermsActivity::class.java
        )
        intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("title", text)
        startActivity(intent)
    }

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    fun hideKeyboard(view: View) {
        val inputMethodManager =
            this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Back does nothing until getSubscriptionOnce is true, so a user who has never subscribed can
     * leave only through the close button.
     */
    override fun onBackPressed() {
        if (pref.getSubscriptionOnce()) {
            super.onBackPressed()
        }
    }

}
