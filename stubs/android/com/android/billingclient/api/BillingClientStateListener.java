// Stand-in for Play Billing 2.x's BillingClientStateListener: told when setup ends.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
