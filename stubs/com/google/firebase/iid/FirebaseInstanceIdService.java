package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's FirebaseInstanceIdService: the app's service that Firebase tells of a new token
 * through onTokenRefresh. While created, it is the one FirebaseInstanceId.refreshToken tells.
 */
public class FirebaseInstanceIdService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.service = this;
    }

    @Override
    public void onDestroy() {
        if (FirebaseInstanceId.service == this) {
            FirebaseInstanceId.service = null;
        }
        super.onDestroy();
    }

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
