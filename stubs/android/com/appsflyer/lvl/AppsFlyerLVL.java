// Stand-in for AppsFlyer's optional licence-check library (not served), which the real AppsFlyer SDK
// refers to when a push token is handed to it. On a device without that library the SDK catches the
// missing class and goes on; the JVM instead refuses the SDK class that names it, so this stands in.
// The check fails here as there, and the SDK goes on without it.
package com.appsflyer.lvl;

import android.content.Context;

public class AppsFlyerLVL {

    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        throw new UnsupportedOperationException("no licence-check library in this build");
    }
}
