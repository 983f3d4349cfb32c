// Stand-in for AppsFlyer's optional licence-check library (com.appsflyer:lvl), which the AppsFlyer
// SDK links to: without it the JVM refuses the SDK's class that uses it, and updateServerUninstallToken
// fails. There is no Play licence service here, so a check always fails.
package com.appsflyer.lvl;

import android.content.Context;

public class AppsFlyerLVL {

    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new Exception("No licence service"));
    }
}
