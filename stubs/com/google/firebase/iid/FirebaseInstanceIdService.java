// Stand-in for Firebase's FirebaseInstanceIdService (not served by Maven Central): when started it
// calls onTokenRefresh, as the real one does when a token is made or changed.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FirebaseInstanceId.getInstance().preferences =
                getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        // Runs on every start, where Firebase calls it only on a token change.
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
