// Stand-in for Play Billing 2.x's Purchase: a bought sku and its purchase token.
package com.android.billingclient.api;

public class Purchase {

    private final String mSku;
    private final String mPurchaseToken;

    Purchase(String sku, String purchaseToken) {
        mSku = sku;
        mPurchaseToken = purchaseToken;
    }

    @Override
    public String toString() {
        return "Purchase{sku=" + mSku + ", purchaseToken=" + mPurchaseToken + "}";
    }
}
