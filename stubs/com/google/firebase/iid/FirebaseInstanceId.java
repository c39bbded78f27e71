// Stand-in for Firebase Instance ID (not served by Maven Central): a random token, made once per
// install and kept in the app's preferences once FirebaseInstanceIdService has started.
package com.google.firebase.iid;

import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    SharedPreferences preferences;
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null && preferences != null) {
            token = preferences.getString("token", null);
        }
        // Never null here, unlike Firebase, whose token may still be pending.
        if (token == null) {
            token = UUID.randomUUID().toString();
            if (preferences != null) {
                preferences.edit().putString("token", token).apply();
            }
        }
        return token;
    }
}
