// Stand-in for Play Billing 2.x's PurchaseHistoryRecord: a past purchase's token and payload.
// The stand-in history is always empty.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {

    private final String mPurchaseToken;
    private final String mDeveloperPayload;

    PurchaseHistoryRecord(String purchaseToken, String developerPayload) {
        mPurchaseToken = purchaseToken;
        mDeveloperPayload = developerPayload;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
