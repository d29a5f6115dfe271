// Stand-in for Firebase's FirebaseMessagingService: not served at the version these files use, and
// push messages come from no server here. A real Android service; while it runs, deliver(message)
// hands a message in (as a push would) to onMessageReceived(RemoteMessage), which the app's service
// overrides, if the app is subscribed to the message's topic (FirebaseMessaging).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    private static FirebaseMessagingService running;

    public static boolean deliver(RemoteMessage message) {
        FirebaseMessagingService service = running;
        if (service == null || !FirebaseMessaging.getInstance().reaches(message.getFrom()))
            return false;
        // Runs on the caller's thread; Firebase uses a background thread.
        service.onMessageReceived(message);
        return true;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
    }

    @Override
    public void onDestroy() {
        if (running == this)
            running = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
