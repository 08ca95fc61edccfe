// Stand-in for the Play Billing client (a billing service, not rebuilt).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
