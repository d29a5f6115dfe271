/*
 * Keeps one cloud websocket client for the service and reopens it when it is lost. Starting the
 * service clears the destroyed flag and runs CloudSocketConnectTask unless an open client already
 * exists. The connect and destroy tasks get the service itself and read or change client,
 * destroyed and retryCount only through the static accessors. reconnect schedules a
 * CloudSocketRunnable on the handler with a growing delay, runCheck reconnects only while the
 * service is live and closed, and updateState mirrors the socket's open state into the
 * IS_CLOUD_WEBSOCKET_CONNECTED flag.
 */
package cz.dratemex.ihcmarf.network;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import app.cloud.CloudSocketConnectTask;
import app.cloud.CloudSocketDestroyTask;
import app.cloud.CloudSocketRunnable;
import app.cloud.CloudWebSocketClient;
import app.prefs.FeatureFlags;

/**
 * Keeps the cloud's websocket open while the account is signed in; the cloud pushes the changes
 * of the account's devices, scenes and schedules on it.
 */
public class CloudWebSocketService extends Service {

    public CloudWebSocketClient client;
    /**
     * Cleared on each start; within this class it is set only through setDestroyed, and runCheck
     * checks it before it reconnects.
     */
    public boolean destroyed = false;
    /**
     * Failed tries since the count was last set; reconnect raises it by one and uses it to size
     * the delay.
     */
    public int retryCount = 0;
    public Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Made here and not at field declaration, so it is bound to the looper of the thread
        // running onCreate; pending reconnects are posted to it.
        handler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        destroyed = false;
        if (client == null || !client.isOpen()) {
            new CloudSocketConnectTask(this).execute();
        }
        // START_STICKY has the system restart the service after it is killed, and that restart
        // runs this method again, which reconnects.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pending reconnect runnables are dropped first, so none of them fires after the destroy
        // task has run.
        handler.removeCallbacksAndMessages(null);
        new CloudSocketDestroyTask(this).execute();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static CloudWebSocketClient getClient(CloudWebSocketService service) {
        return service.client;
    }

    public static void setClient(CloudWebSocketService service, CloudWebSocketClient client) {
        service.client = client;
    }

    public static boolean isDestroyed(CloudWebSocketService service) {
        return service.destroyed;
    }

    public static void setDestroyed(CloudWebSocketService service, boolean destroyed) {
        service.destroyed = destroyed;
    }

    public static void setRetryCount(CloudWebSocketService service, int retryCount) {
        service.retryCount = retryCount;
    }

    public static void updateState(CloudWebSocketService service) {
        // True only when a client exists and is open; a null client counts as disconnected.
        FeatureFlags.INSTANCE.setValue("IS_CLOUD_WEBSOCKET_CONNECTED", service.client != null && service.client.isOpen());
    }

    /*
        A lost connection is tried again, five seconds later for each failed try, at most a minute
     */
    public static void reconnect(CloudWebSocketService service) {
        // The count is raised before the delay is computed, so the first failure already waits
        // five seconds.
        service.retryCount++;
        // Worked delays: retryCount 1 gives 5000 ms, 3 gives 15000 ms, and 12 or more stays at
        // 60000 ms.
        service.handler.postDelayed(new CloudSocketRunnable(service), 5000L * Math.min(service.retryCount, 12));
    }

    public static void runCheck(CloudWebSocketService service) {
        // Nothing happens after destruction or while a client is open, so repeated checks don't
        // stack connect tasks.
        if (!service.destroyed && (service.client == null || !service.client.isOpen())) {
            new CloudSocketConnectTask(service).execute();
        }
    }
}
