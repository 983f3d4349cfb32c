/*
 * On a Firebase token refresh, forwards the new token to AppsFlyer and sends it to the save-token
 * endpoint with the user id, the device id and the stored language id. It takes its context from
 * the static Constants.activity, which must be set before this runs. A NullPointerException before
 * queuing is caught and ignored. A fresh single-use queue carries the request, and the reply is
 * looked at only for a result array.
 */
package fragments;

import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import constants.Constants;
import constants.prefs;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.utils_2;

class GetFireBaseTokenSignin extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        try {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), refreshedToken);
            RequestQueue queue= Volley.newRequestQueue(Constants.activity);
            // Example query suffix: user_id=7&token=abc&device_id=d1&lang_id=2&device=android,
            // concatenated straight onto SAVE_TOKEN_URL.
            String url=Constants.SAVE_TOKEN_URL+"user_id="+ Constants.user_id+"&token="+refreshedToken+"&device_id="+ utils_2.get_udid(Constants.activity)+"&lang_id="+ prefs.getInstance(Constants.activity).get_user_lang_id()+"&device=android";
            Log.d("log","SERVER URL:"+url);
            JsonObjectRequest request=new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // the queue serves this one request; its threads end with the answer
                    queue.stop();
                    if(response!=null)
                    {
                        try
                        {
                            // Only checks that result exists with at least one element; a failure
                            // is swallowed and nothing is stored.
                            JSONArray response_arr=response.getJSONArray("result");
                            JSONObject temp_obj=response_arr.getJSONObject(0);
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failure also stops the queue, so it ends with its one request whichever way
                    // the request finishes.
                    queue.stop();
                }
            });
            // Only this queuing call sits inside the try; exceptions in the later callbacks are
            // not caught by it.
            queue.add(request);
        }
        catch (NullPointerException ex)
        {}
    }
}
