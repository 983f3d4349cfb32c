// Stand-in for AppsFlyer's optional licence-check add-on, which the AppsFlyer SDK links against
// (without it the JVM refuses the SDK's class that implements resultListener, and
// updateServerUninstallToken fails). There is no Play licence service here: the check fails.
package com.appsflyer.lvl;

import android.content.Context;

public class AppsFlyerLVL {

    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new Exception("no licence service"));
    }
}
