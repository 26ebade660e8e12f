// Stand-in for Play Billing (2.x/3.x API). It connects at once and answers unpaid: no purchase is
// owned and every billing flow ends as cancelled, so nothing is ever bought. Only code among the
// tests may put purchases into testPurchases. Callbacks arrive on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Test hook: purchases owned per sku type (SkuType.SUBS / INAPP). Filled by tests only. */
    public static final Map<String, List<Purchase>> testPurchases = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is neither kept nor checked.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * This does nothing, while Play Billing refuses to build a client unless pending purchases
         * were enabled here.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * This marks the client ready at once and always reports OK, and onBillingServiceDisconnected
     * is never called. Play Billing instead connects asynchronously and can fail or drop the
     * connection.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        main.post(new Runnable() {
            @Override public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    private BillingResult state() {
        return ready ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) return new Purchase.PurchasesResult(null);
        synchronized (testPurchases) {
            List<Purchase> owned = testPurchases.get(skuType);
            return new Purchase.PurchasesResult(owned == null ? new ArrayList<Purchase>() : new ArrayList<>(owned));
        }
    }

    /** Lists each requested product, so that a flow can be started for it. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener l) {
        final BillingResult result = state();
        final List<SkuDetails> details = new ArrayList<>();
        if (ready && params.skus != null) {
            for (String sku : params.skus) details.add(new SkuDetails(sku));
        }
        main.post(new Runnable() {
            @Override public void run() {
                l.onSkuDetailsResponse(result, details);
            }
        });
    }

    /** No purchase screen exists here: the flow ends as cancelled and nothing is bought. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Play Billing returns OK once its purchase screen opens. This stub returns USER_CANCELED
        // at once while connected and posts the same result with no purchases.
        final BillingResult result = ready ? new BillingResult(BillingResponseCode.USER_CANCELED,
                "The purchase was cancelled: no store is available.") : state();
        main.post(new Runnable() {
            @Override public void run() {
                listener.onPurchasesUpdated(result, null);
            }
        });
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener l) {
        BillingResult result = state();
        if (ready) {
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token.");
            synchronized (testPurchases) {
                for (List<Purchase> owned : testPurchases.values()) {
                    for (Purchase p : owned) {
                        if (p.getPurchaseToken().equals(params.purchaseToken)) {
                            p.acknowledged = true;
                            result = new BillingResult(BillingResponseCode.OK, "");
                        }
                    }
                }
            }
        }
        final BillingResult answer = result;
        main.post(new Runnable() {
            @Override public void run() {
                l.onAcknowledgePurchaseResponse(answer);
            }
        });
    }

    /**
     * Any feature counts as supported while connected, whereas Play Billing checks the named
     * feature.
     */
    public BillingResult isFeatureSupported(String feature) {
        return state();
    }
}
