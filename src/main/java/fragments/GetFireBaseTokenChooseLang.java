/*
 * Firebase service that, on token refresh, passes the new instance token to AppsFlyer and stores
 * it in Constants.choose_lang_token for other code to read.
 */
package fragments;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import constants.Constants;

class GetFireBaseTokenChooseLang extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        try {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), refreshedToken);
            Constants.choose_lang_token=refreshedToken;
            // If the token is still null, it is fetched once more; a NullPointerException anywhere
            // in the method is ignored.
            if(Constants.choose_lang_token==null)
            {
                refreshedToken=FirebaseInstanceId.getInstance().getToken();
                Constants.choose_lang_token=refreshedToken;
            }
            Log.d("log", "lang token:"+refreshedToken);
        }
        catch (NullPointerException ex)
        {

        }
    }
}
