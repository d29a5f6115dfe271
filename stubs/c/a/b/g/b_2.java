// Stand-in for Firebase's FirebaseMessagingService under its shrunk name c.a.b.g.b_2: not served at
// the version these files use, and push messages come from no server here. A real Android service;
// while it runs, deliver(message) hands a message in (as a push would) to a(RemoteMessage), which
// the app's service overrides (onMessageReceived), if the app is subscribed to the message's topic
// (FirebaseMessaging).
package c.a.b.g;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.messaging.FirebaseMessaging;

public class b_2 extends Service {

    private static b_2 running;

    public static boolean deliver(d_2 message) {
        b_2 service = running;
        if (service == null || !FirebaseMessaging.getInstance().reaches(message.b()))
            return false;
        service.a(message);
        return true;
    }

    public void a(d_2 message) {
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
