// Stand-in for Firebase's FirebaseInstanceIdService under its shrunk name c.a.b.d.b_2: not served
// at the version these files use. A real Android service: each start of it is a token event, and
// hands on to a() (onTokenRefresh), which the app's service overrides.
package c.a.b.d;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class b_2 extends Service {

    public void a() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        a();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
