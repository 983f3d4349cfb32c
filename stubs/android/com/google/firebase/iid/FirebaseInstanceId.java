// Stand-in for Firebase's FirebaseInstanceId: getToken() gives a token made once per install (a
// random UUID kept in the app's SharedPreferences), or null before FirebaseApp.initializeApp.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS_NAME = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";

    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    /**
     * Firebase throws here before FirebaseApp.initializeApp; this stub always returns its one
     * instance.
     */
    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public String getToken() {
        Context context;
        try {
            context = FirebaseApp.getInstance().getApplicationContext();
        } catch (IllegalStateException e) {
            return null;
        }
        SharedPreferences store = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = store.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            store.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
