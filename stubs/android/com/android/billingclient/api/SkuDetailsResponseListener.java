// Stand-in for Play Billing 2.x's SkuDetailsResponseListener: receives the asked skus' details.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
