/*
 * Keeps the cloud's devices refreshed for as long as the service runs. onCreate registers one
 * receiver for the download-success broadcast and one for the failure broadcast, then starts the
 * first CloudTimeoutTask. The stopped flag, set in onDestroy and read through isStopped, lets the
 * receivers and tasks that hold this service see that it has ended.
 */
package cz.dratemex.ihcmarf.cloud;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;

import app.elan.CloudFailureReceiver;
import app.elan.CloudSuccessReceiver;
import app.elan.CloudTimeoutTask;

/**
 * While it runs, the cloud's devices are downloaded again five minutes after each download ends,
 * whether it succeeded or failed.
 */
public class CloudBackgroundUpdates extends Service {

    /**
     * Set only in onDestroy, and never cleared, because a destroyed service instance is not
     * reused.
     */
    public boolean stopped = false;
    public BroadcastReceiver successReceiver = new CloudSuccessReceiver(this);
    public BroadcastReceiver failureReceiver = new CloudFailureReceiver(this);

    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcast action is the package name followed directly by the suffix, with no
        // separator, so senders must build the same string.
        registerReceiver(successReceiver, new IntentFilter(getPackageName() + "INTENT_CLOUD_DOWNLOAD_SUCCESS"));
        registerReceiver(failureReceiver, new IntentFilter(getPackageName() + "INTENT_CLOUD_DOWNLOAD_FAILED"));
        // The first update is scheduled at creation, before any broadcast has arrived.
        scheduleNextUpdate(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it; the intent is not
        // used, so a null intent on restart is harmless.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopped = true;
        // Both receivers registered in onCreate must be unregistered here, or Android reports them
        // as leaked when the service ends.
        unregisterReceiver(successReceiver);
        unregisterReceiver(failureReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    public static boolean isStopped(CloudBackgroundUpdates service) {
        return service.stopped;
    }

    public static void scheduleNextUpdate(CloudBackgroundUpdates service) {
        // executeOnExecutor with THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks
        // instead of waiting behind them on the default serial executor.
        new CloudTimeoutTask(service).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
