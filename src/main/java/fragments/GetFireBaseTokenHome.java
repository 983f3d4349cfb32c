/*
 * On a Firebase token refresh, passes the new token to AppsFlyer and registers it with the server
 * through the save-token endpoint, together with the user id, the device id and the stored
 * language id. The context comes from the static Constants.activity, so an activity must already
 * have set it. A NullPointerException raised before the request is queued is caught and dropped.
 * The reply is checked only for a result array, and nothing from it is kept.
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

class GetFireBaseTokenHome extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        try {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), refreshedToken);
            RequestQueue queue= Volley.newRequestQueue(Constants.activity);
            // Example query suffix: user_id=7&token=abc&device_id=d1&lang_id=2&device=android,
            // appended directly to SAVE_TOKEN_URL.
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
                            // Reading result and its first element only checks the reply's shape;
                            // any exception here is swallowed.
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
                    // The queue is stopped on failure as well, so it does not outlive its one
                    // request either way.
                    queue.stop();
                }
            });
            // The try block covers only queuing; callbacks run later, outside it.
            queue.add(request);
        }
        catch (NullPointerException ex)
        {}

    }
}
