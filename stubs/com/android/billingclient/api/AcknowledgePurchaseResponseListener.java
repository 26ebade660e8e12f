// Stand-in for Play Billing's acknowledgement callback (see BillingClient).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
