// Stand-in for Firebase's FirebaseInstanceIdService: a plain Service whose onTokenRefresh does
// nothing unless overridden. An instance made with new is not attached, so its
// getApplicationContext() throws NullPointerException, as the real one does.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
