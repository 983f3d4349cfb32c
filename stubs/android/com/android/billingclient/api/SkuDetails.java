// Stand-in for Play Billing 2.x's SkuDetails: a sku and its price text.
package com.android.billingclient.api;

public class SkuDetails {

    private final String mSku;
    private final String mPrice;

    SkuDetails(String sku, String price) {
        mSku = sku;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }
}
