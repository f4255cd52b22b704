// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (not served here): acknowledgement answers.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
