/*
 * Stand-in for Firebase Cloud Messaging's service base class. A push is delivered by calling
 * onMessageReceived with a RemoteMessage, a new token by onNewToken, as the Play services app would.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
