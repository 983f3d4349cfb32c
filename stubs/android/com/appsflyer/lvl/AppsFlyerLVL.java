// Stand-in for AppsFlyer's optional licence-check library (com.appsflyer.lvl), which the registry
// does not serve. af-android-sdk refers to it, and a plain JVM, unlike Android, will not load the
// SDK's classes while it is missing. There is no licence service here: every check fails.
package com.appsflyer.lvl;

import android.content.Context;

public class AppsFlyerLVL {

    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new IllegalStateException("no licence service"));
    }
}
