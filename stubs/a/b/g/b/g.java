// Stand-in for the support library's android.support.v4.content.LocalBroadcastManager under its
// shrunk name, over the real one.
package a.b.g.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class g {

    public final LocalBroadcastManager manager;

    g(LocalBroadcastManager manager) {
        this.manager = manager;
    }

    public static g a(Context context) {
        return new g(LocalBroadcastManager.getInstance(context));
    }

    public boolean a(Intent intent) {
        return manager.sendBroadcast(intent);
    }

    public void a(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void a(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }
}
