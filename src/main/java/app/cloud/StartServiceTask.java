/*
 * Starts the given service intent on whichever thread runs it; WebSocketOwner posts one to the
 * service's handler so startService happens there.
 */
package app.cloud;

import android.content.Context;
import android.content.Intent;

public class StartServiceTask implements Runnable {
    public final Context context;
    public final Intent intent;

    public StartServiceTask(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        context.startService(intent);
    }
}
