// Stand-in for AppsFlyer's optional license-check add-on (AppsFlyerLVL), which the registry does not
// serve. The AppsFlyer SDK refers to it in code it loads when a push token is saved; a device without
// the add-on skips the check, and so does this: there is no license service, so it reports failure.
package com.appsflyer.lvl;

import android.content.Context;

public class AppsFlyerLVL {

    public interface resultListener {
        void onLvlResult(String response, String signature);

        void onLvlFailure(Exception e);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new Exception("no license service"));
    }
}
