// Stand-in for Play Billing's purchase (see BillingClient). Tests build one from a JSON text with
// "productId", "purchaseToken", "purchaseState" (a PurchaseState value) and "acknowledged", and a
// signature over that text.
package com.android.billingclient.api;

import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;
    /**
     * The flag is kept in a field so that BillingClient.acknowledgePurchase can set it, while Play
     * Billing reads it from the JSON.
     */
    boolean acknowledged;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
        this.acknowledged = json.optBoolean("acknowledged");
    }

    /**
     * This returns the raw number, with UNSPECIFIED_STATE when it is absent. Play Billing instead
     * translates the stored code into PENDING or PURCHASED.
     */
    public int getPurchaseState() {
        return json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    @Override public boolean equals(Object o) {
        return o instanceof Purchase && originalJson.equals(((Purchase) o).originalJson);
    }

    @Override public int hashCode() {
        return originalJson.hashCode();
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
