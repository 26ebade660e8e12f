/*
 * This activity hosts the app's bottom-navigation screens and keeps the user's paid status in sync
 * with Google Play Billing. For each tab it swaps a fragment into one container and restyles the
 * shared toolbar. onCreate sets up the views, Prefs, ads, a repeating walk alarm and the
 * BillingClient, then connects. Once setup reports OK, queryPurchasesAsync checks subscriptions,
 * falls back to in-app purchases, and hands what it finds to processPurchases, which verifies,
 * records and acknowledges each purchase. The purchase flag written to Prefs is what
 * displaySelectedScreen reads to decide whether the food tab opens or the subscription screen is
 * launched.
 */
package com.fenraria.thirtydayabchallengefree

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.fenraria.thirtydayabchallengefree.Fragment.FragmentCommunity
import com.fenraria.thirtydayabchallengefree.Fragment.FragmentProgress
import com.fenraria.thirtydayabchallengefree.Fragment.FragmentWorkout
import com.fenraria.thirtydayabchallengefree.Fragment.SettingFragment
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.food.FragmentDietRecipe
import com.fenraria.thirtydayabchallengefree.receiver.WrappedAlarmManager
import com.fenraria.thirtydayabchallengefree.steps.PedometerSettings
import com.fenraria.thirtydayabchallengefree.steps.StepService
import com.fenraria.thirtydayabchallengefree.steps.UpdateStepsListener
import com.fenraria.thirtydayabchallengefree.subscription.PaymentState
import com.fenraria.thirtydayabchallengefree.subscription.Security
import com.fenraria.thirtydayabchallengefree.subscription.SubscriptionActivity
import com.fenraria.thirtydayabchallengefree.utility.Firestore
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.SFProTextView
import com.fenraria.thirtydayabchallengefree.utility.UpdateFirebaseField
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics

import org.json.JSONObject

/**
 * The activity registers itself as navigation, billing-purchase, billing-connection and
 * rewarded-ad listener, so every callback below runs on this one instance and shares its fields.
 */
class MainActivity : AppCompatActivity(), BottomNavigationView.OnNavigationItemSelectedListener, PurchasesUpdatedListener, BillingClientStateListener, RewardedVideoAdListener {

    /**
     * Empty when the activity starts on the workouts tab; otherwise it holds the "workoutname"
     * extra, which is forwarded to FragmentProgress under the key "WorkoutName".
     */
    var workoutName: String? = null
    private var mQuitting = false
    private var mCropImageUri: Uri? = null

    /**
     * Copied from the launching intent and passed to FragmentWorkout in its argument bundle.
     */
    var isFromLogin = false

    private var mIsRunning: Boolean = false

    /**
     * Created in onCreate and used there once to schedule the repeating walk alarm.
     */
    var mAlarmManager: WrappedAlarmManager? = null

    /**
     * Kept in the companion so other classes can reach the ad objects and the step listener
     * without a reference to this activity; the lateinit ads throw if read before onCreate assigns
     * them.
     */
    companion object {
        lateinit var mInterstitialAd: InterstitialAd
        var updateStepCount: UpdateStepsListener? = null
        /**
         * Stores a single listener; a later call replaces the earlier one.
         */
        fun setListener(listener: UpdateStepsListener) {
            updateStepCount = listener
        }

        lateinit var mRewardedVideoAd: RewardedVideoAd
    }
    /**
     * Built in onCreate; every billing method force-unwraps it, so none of them may run before
     * onCreate.
     */
    var playStoreBillingClient: BillingClient? = null

    lateinit var db: DatabaseHelper
    lateinit var fl_filter: ImageButton
    var isRunning = false
    lateinit var lin_calender: LinearLayout
    lateinit var txt_date: TextView
    lateinit var pref: Prefs
    /**
     * Taken from the "day" extra (1 when that extra is absent) only when a workout name was
     * passed; otherwise it stays 0.
     */
    var day:Int?=0

    /**************
     * Steps
     */
    var totalsteps: Float = 0f
    var sensorManager: SensorManager? = null
    private var mSettings: SharedPreferences? = null
    private var mPedometerSettings: PedometerSettings? = null

    private var mService: StepService? = null
    private val mStepValue: Int = 0

    /**
     * Reconnects at once; connectToPlayBillingService starts a connection only when the client is
     * not ready.
     */
    override fun onBillingServiceDisconnected() {
        connectToPlayBillingService()
    }

    /**
     * Only an OK setup leads to a purchase query; other codes are just logged, so the stored
     * purchase flag keeps its last value until a later setup succeeds.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult?) {
        when (billingResult!!.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                queryPurchasesAsync()
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                Log.d("bill unavailable",billingResult. debugMessage)
            }
            else-> {
                Log.d("billing",billingResult. debugMessage)
            }
        }
    }

    /**
     * Returns true when a new connection was started and false when the client was already ready;
     * the callers here ignore the value.
     */
    fun connectToPlayBillingService(): Boolean {
        Log.d("connectToBilling","connectToPlayBillingService")
        if(!playStoreBillingClient!!.isReady()) {
            playStoreBillingClient!!.startConnection(this)
            return true
        }
        return false
    }

    /**
     * Reads owned purchases through queryPurchases, subscriptions first; in-app purchases are
     * checked only when no subscription comes back, so a user owning both is processed on the
     * subscription alone.
     */
    fun queryPurchasesAsync() {
        // A set, so a purchase listed twice is processed once.
        val purchasesResult: MutableSet<Purchase> = HashSet()
        val result = playStoreBillingClient!!.queryPurchases(BillingClient.SkuType.SUBS)
        if(result.purchasesList != null) {
            purchasesResult.addAll(result.purchasesList)
            Log.e("purchaseresult",purchasesResult.toString())
        }

        if (purchasesResult.size > 0) {
            processPurchases(purchasesResult)
        }

        // No subscriptions found: query in-app purchases

        else {
            val anotherPurchasesResult: MutableSet<Purchase> = HashSet()
            val result = playStoreBillingClient!!.queryPurchases(BillingClient.SkuType.INAPP)
            if(result.purchasesList != null) {

                anotherPurchasesResult.addAll(result.purchasesList)
                Log.e("purchaseresult",anotherPurchasesResult.toString())
            }

            if (anotherPurchasesResult.size > 0) {
                processPurchases(anotherPurchasesResult)
            }
            else {
                // No purchase of either kind: the user is marked unpaid locally and the premium
                // field is refreshed through UpdateFirebaseField.
                pref.setPurchase(false)
                UpdateFirebaseField(applicationContext).getPremiumVersion()
                // The cancellation event needs both a stored subscription type and the stored
                // cancel flag; clearing the flag first means one flag setting produces one event.
                if (!pref.getSubscriptiontype().equals("")){
                    if (pref.getKochava_sub_cancel()){
                        pref.setKochava_sub_cancel( false)

                        val iOS = JSONObject()
                        iOS.put("ui_status", "subscription_cancelled")
                        val bundle = Bundle()
                        bundle.putString("cancel", "YES")
                        // Obtain the FirebaseAnalytics instance.
                        var mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)
                        // Logs "cancelled_subscription" with cancel=YES, then writes "NO" as the
                        // paid-user value in Firestore.
                        mFirebaseAnalytics.logEvent("cancelled_subscription", bundle)

                        Firestore().updatePaidUserInFirestore(this,"NO")
                    }}

            }
        }
    }

    /**
     * Each purchase is handled by its state: PURCHASED ones are verified, recorded and
     * acknowledged, PENDING ones clear the paid flag, and any other state clears it and writes
     * "NO" to Firestore. Every purchase writes the flag, so when states differ the last one in set
     * iteration order decides it.
     */
    private fun processPurchases(purchasesResult: Set<Purchase>) {

        val validPurchases = HashSet<Purchase>(purchasesResult.size)
        purchasesResult.forEach { purchase ->

            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {

                // The signature check guards the paid flag, the Firestore subscribed-once update
                // and PaymentState; a purchase that fails it sets none of them.
                if (isSignatureValid(purchase)) {
                    validPurchases.add(purchase)
                    // Only the ab_monthly and ab_lifetime SKUs set the paid flag; a verified
                    // purchase with another SKU still reaches PaymentState but leaves the flag as
                    // it was.
                    if (purchase.sku.equals("ab_monthly")) {
                        pref.setPurchase(true)
                    }
                    else if (purchase.sku.equals("ab_lifetime")) {
                        pref.setPurchase(true)
                    }
                    // The subscribed-once record is written to Firestore only while Prefs says it
                    // has not been recorded yet.
                    if(!pref.getSubscriptionOnce()){
                        Firestore().updateSubscribedOnceInFirestore(this)
                    }
                    PaymentState(applicationContext, purchase.sku, purchase.purchaseToken).execute()
                }
                
                // Runs for every PURCHASED purchase that Play has not yet acknowledged,
                // independent of the signature result; Play refunds purchases that stay
                // unacknowledged.
                if (!purchase.isAcknowledged) {

                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    // The acknowledgement answers asynchronously, and both outcomes are only
                    // logged; a failed one is retried on the next purchase query, because the
                    // purchase still reports isAcknowledged false.
                    playStoreBillingClient!!.acknowledgePurchase(
                        acknowledgePurchaseParams) { billingResult ->
                        when (billingResult.responseCode) {
                            BillingClient.BillingResponseCode.OK -> {

                                Log.e("Acknowledge scuccessful","Acknowledge successful")
                            }
                            else -> {
                                Log.d("res",billingResult. debugMessage)
                            }
                        }
                    }
                }
            }

            else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                // A pending payment counts as unpaid until Play reports it as PURCHASED on a later
                // query.
                pref.setPurchase(false)
                com.fenraria.thirtydayabchallengefree.utility.SubscriptionDialog().ActionHold(this, purchase.sku)
            }
            else {
                // Any state other than PURCHASED or PENDING clears the paid flag both locally and
                // in Firestore, with an empty subscription value.
                pref.setPurchase(false)
                Firestore().updatePaidUserInFirestore(this,"NO")
                Firestore().updateSubscriptionInFirestore(this,"NO","")
            }
        }

    }

    /**
     * Verifies the purchase's original JSON against its signature using the public key held in
     * Security.
     */
    private fun isSignatureValid(purchase: Purchase): Boolean {
        return Security.verifyPurchase(
            Security.BASE_64_ENCODED_PUBLIC_KEY,purchase.originalJson,purchase.signature
        )
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult?,
        purchases: MutableList<Purchase>?
    ) {

    }

    /**
     * Starts loading the next rewarded video and also replaces mInterstitialAd with a fresh
     * InterstitialAd that begins loading, so each call discards the previous interstitial object.
     */
    private fun loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(
            resources.getString(R.string.rewarded_userid1),
            AdRequest.Builder().build()
        )
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = resources.getString(R.string.interstitial_userid_workout)
        mInterstitialAd.loadAd(AdRequest.Builder().build())
    }

    /**
     * Reloading on close keeps a rewarded video ready for the next request.
     */
    override fun onRewardedVideoAdClosed() {
        Log.e("onRewardedVideoAdClosed","onRewardedVideoAdClosed")
        loadRewardedVideoAd()
        // Preload the next video ad.
    }

    /**
     * A failed load is only logged; a new load starts again only from onCreate, a close or a
     * completion.
     */
    override fun onRewardedVideoAdFailedToLoad(error: Int) {
        Log.e("errorCodeerrorCode", error.toString())

        Log.e("loadeddd", mRewardedVideoAd.isLoaded.toString())

    }

    override fun onRewardedVideoAdLeftApplication() {
    }

    override fun onRewardedVideoAdLoaded() {
    }

    override fun onRewardedVideoAdOpened() {
        Log.e("onRewarded","onRewarded")
    }

    override fun onRewarded(reward: RewardItem) {
        Log.e("onRewarded","onRewarded")

    }

    override fun onRewardedVideoStarted() {
        Log.e("onRewardedVideoStarted","onRewardedVideoStarted")
    }

    /**
     * Completion also reloads, so a video watched to the end triggers a load here and another on
     * close.
     */
    override fun onRewardedVideoCompleted() {
        loadRewardedVideoAd()
    }

    /**
     * Request code for the subscription screen launched from the food tab; onActivityResult
     * reopens the food tab when it returns RESULT_OK.
     */
    var FOOD_CODE = 111
    @SuppressLint("ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bottamnavigation)

        val toolbar = findViewById<Toolbar>(R.id.toolbar1)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        // setDisplayOptions replaces all the flags with DISPLAY_SHOW_CUSTOM alone, so the custom
        // view is shown and the title stays hidden.
        supportActionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar!!.setDisplayShowCustomEnabled(true)

        mAlarmManager = WrappedAlarmManager(this)

        supportActionBar!!.elevation = 0.0f

        db = DatabaseHelper(this)
        val navigation = findViewById<BottomNavigationView>(R.id.navigationView)
        navigation.setOnNavigationItemSelectedListener(this)
        pref = Prefs(this)

        fl_filter = findViewById<ImageButton>(R.id.fl_filter)

        /*********
        Ads
         **************/


        MobileAds.initialize(this)
        // The listener is set before loadRewardedVideoAd so the load callbacks reach this
        // activity.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this)
        mRewardedVideoAd.rewardedVideoAdListener = this
        // loadRewardedVideoAd, called next, replaces this interstitial with a new loading one.
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = resources.getString(R.string.interstitial_userid_workout)
        loadRewardedVideoAd()


        if (intent != null && intent.hasExtra("isFromLogin")) {
            isFromLogin = intent.getBooleanExtra("isFromLogin", false)
            Log.e("isFromLogin", isFromLogin.toString())
        }


        // A "workoutname" extra opens the progress tab for that workout and day; without it the
        // workouts tab opens with an empty name.
        if (intent != null && intent.hasExtra("workoutname")) {
            workoutName = intent.getStringExtra("workoutname")
            day = intent.getIntExtra("day", 1)
            Log.e("workoutname11111", workoutName)
            displaySelectedScreen(R.id.nav_progress)
        }else {
            workoutName=""
            displaySelectedScreen(R.id.nav_workouts)
        }
        // Scheduled on every onCreate, including recreation after a configuration change.
        mAlarmManager!!.scheduleRepeatingAlarmForWalk(this)
        startService(Intent(this, StepService::class.java))


        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager

        // The billing client is built last, with this activity as its purchases listener;
        // enablePendingPurchases is what lets PENDING purchases be returned and handled above.
        playStoreBillingClient = BillingClient.newBuilder(applicationContext).enablePendingPurchases().setListener(this).build()
        connectToPlayBillingService()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        Log.e("onitemselect","Onitemselect")
        val id = item.itemId
        displaySelectedScreen(id)
        return true
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Checks the menu item, hides the toolbar and restyles the title for the chosen tab, then
     * builds the chosen fragment reflectively, gives it the bundle and replaces the container with
     * it. The food tab without a purchase chooses no class, so the current fragment stays on
     * screen while SubscriptionActivity opens.
     */
    private fun displaySelectedScreen(itemId: Int): Boolean {
        //creating fragment object
        var fragment: Fragment
        var fragmentClass: Class<*>? = null
        val bundle = Bundle()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            var layout = findViewById<AppBarLayout>(R.id.appbar_layout1)
            layout.elevation = 0f
        }
        var navigation = findViewById<BottomNavigationView>(R.id.navigationView)
        // itemId must be one of the bottom menu's ids; findItem returns null otherwise and
        // setChecked would throw.
        navigation.menu.findItem(itemId).setChecked(true)
        invalidateOptionsMenu()
        //initializing the fragment object which is selected
        when (itemId) {
            R.id.nav_workouts -> {
                // Clearing the name here means a later visit to the progress tab passes an empty
                // name instead of the one from the intent.
                workoutName=""
                fragmentClass = FragmentWorkout::class.java
                var toolbarlogo = findViewById<Toolbar>(R.id.toolbar1)
                toolbarlogo.visibility = View.GONE
                var title = findViewById<SFProTextView>(R.id.tvtoolbartitle1)
                title.text = resources.getString(R.string.full_body).toUpperCase()
                title = findViewById<SFProTextView>(R.id.tvtoolbartitle1)
                title.setTextColor(ContextCompat.getColor(this, R.color.darkGrey))
                var titlebackground = findViewById<ImageView>(R.id.ivbackground)
                titlebackground.visibility = View.VISIBLE
                fl_filter.visibility = View.GONE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    var layout = findViewById<AppBarLayout>(R.id.appbar_layout1)
                    layout.elevation = 0f
                }
                bundle.putBoolean("isFromLogin",isFromLogin)
            }
            R.id.nav_progress -> {
                fragmentClass = FragmentProgress::class.java
                var toolbarlogo = findViewById<Toolbar>(R.id.toolbar1)
                toolbarlogo.visibility = View.GONE
                var title = findViewById<SFProTextView>(R.id.tvtoolbartitle1)
                title.text = resources.getString(R.string.progress)
                title = findViewById<SFProTextView>(R.id.tvtoolbartitle1)
                title.setTextColor(ContextCompat.getColor(this, R.color.darkGrey))
                var titlebackground = findViewById<ImageView>(R.id.ivbackground)
                titlebackground.visibility = View.GONE
                // onCreate always sets workoutName, so this branch always runs and day is always
                // put as well.
                if (workoutName!=null) {
                    bundle.putString("WorkoutName", workoutName)
                    bundle.putInt("day",day!!)
                }
            }
            R.id.nav_food-> {
                // Reads the flag that processPurchases and queryPurchasesAsync write, so access
                // follows the last billing query.
                if(pref.getPurchase()){
                    fragmentClass = FragmentDietRecipe::class.java
                    var toolbarlogo = findViewById<Toolbar>(R.id.toolbar1)
                    toolbarlogo.visibility = View.GONE
                    var title = findViewById<SFProTextView>(R.id.tvtoolbartitle1)
                    title.text = resources.getString(R.string.food)
                    title = findViewById<SFProTextView>(R.id.tvtoolbartitle1)
                    title.setTextColor(ContextCompat.getColor(this, R.color.darkGrey))
                    var titlebackground = findViewById<ImageView>(R.id.ivbackground)
                    titlebackground.visibility = View.GONE
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        var layout = findViewById<AppBarLayout>(R.id.appbar_layout1)
                        layout.elevation = 0f
                    }
                }else{
                    val subscriptionIntent = Intent(
                            this@MainActivity,
                            SubscriptionActivity::class.java
                    )
                    startActivityForResult(subscriptionIntent,FOOD_CODE)
                }

            }
            R.id.nav_community -> {
                fragmentClass = FragmentCommunity::class.java
                var toolbarlogo = findViewById<Toolbar>(R.id.toolbar1)
                toolbarlogo.visibility = View.GONE
                var title = findViewById<SFProTextView>(R.id.tvtoolbartitle1)
                title.text = resources.getString(R.string.community).toUpperCase()
                title = findViewById<SFProTextView>(R.id.tvtoolbartitle1)
                title.setTextColor(ContextCompat.getColor(this, R.color.darkGrey))
                var titlebackground = findViewById<ImageView>(R.id.ivbackground)
                titlebackground.visibility = View.GONE
            }
            R.id.nav_more -> {
                fragmentClass = SettingFragment::class.java
                var toolbarlogo = findViewById<Toolbar>(R.id.toolbar1)
                toolbarlogo.visibility = View.GONE
                var title = findViewById<SFProTextView>(R.id.tvtoolbartitle1)
                title.text = resources.getString(R.string.title_setting).toUpperCase()
                title = findViewById<SFProTextView>(R.id.tvtoolbartitle1)
                title.setTextColor(ContextCompat.getColor(applicationContext, R.color.darkGrey))
                var titlebackground = findViewById<ImageView>(R.id.ivbackground)
                titlebackground.visibility = View.GONE
            }

        }

        // newInstance needs a public no-argument constructor; any failure is printed and the
        // screen stays as it was.
        if (fragmentClass != null) {
            try {
                fragment = fragmentClass.newInstance() as Fragment
                // set Fragmentclass Arguments
                fragment.setArguments(bundle)
                val fragmentManager = supportFragmentManager
                // Every tab switch adds a back-stack entry, so Back steps through earlier tabs
                // before leaving the activity. The first tab shown adds none, so Back from it leaves.
                val transaction = fragmentManager.beginTransaction().replace(R.id.container, fragment)
                if (fragmentManager.findFragmentById(R.id.container) != null) transaction.addToBackStack(null)
                transaction.commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return true
    }

    /**
     * On RESULT_OK, FOOD_CODE reopens the food tab and request 12 is forwarded to every attached
     * fragment; any other result code is forwarded to all fragments whatever the request.
     * Reopening the food tab checks Prefs again, so if the flag is still false the subscription
     * screen opens again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("requestCode",requestCode.toString())
        Log.e("resultCode",resultCode.toString())
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FOOD_CODE) {
                displaySelectedScreen(R.id.nav_food)
            }
            if (requestCode== 12){
                if (supportFragmentManager.fragments.size>0) {
                    for (i in 0 until supportFragmentManager.fragments.size) {
                        (supportFragmentManager.fragments[i]).onActivityResult(
                            requestCode,
                            resultCode,
                            data
                        )
                    }
                }
            }
        }
        else {
            for (fragment in supportFragmentManager.fragments) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * The default handling pops the last fragment transaction from the back stack, and finishes
     * the activity once the stack is empty.
     */
    override fun onBackPressed() {
        super.onBackPressed()

    }
}
