/*
 * Holds one eLAN websocket and reopens it to the same eLAN after a loss. A start picks the eLAN
 * list, all non-RFPM eLANs when the promoExtra flag is set and the selected ones otherwise, and
 * connects to the first one if no open client exists. connect remembers the eLAN in lastDevice and
 * runs ElanSocketConnectTask at once on the calling thread, while reconnect posts the same task
 * for lastDevice to the handler. The destroyed flag, set in onDestroy and cleared by each start,
 * stops both paths.
 */
package cz.dratemex.ihcmarf.network;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import app.cloud.ElanSocketConnectTask;
import app.cloud.WebSocketOwner;
import app.loader.ElanContract;
import app.model.Device3;

import java.util.List;

/**
 * Keeps the websocket of the eLAN open ("notifications" of its /api). Each change that the eLAN
 * reports there is loaded by RequestService.
 */
public class WebSocketService extends Service {

    public WebSocketOwner client;
    /**
     * The eLAN last passed to connect; reconnect has no other source for which eLAN to reopen.
     */
    public Device3 lastDevice;
    public boolean destroyed = false;
    public Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        destroyed = false;
        // A null intent, as a sticky restart may bring, falls back to the selected eLANs.
        List<Device3> elans = intent != null && intent.getBooleanExtra("promoExtra", false)
                ? ElanContract.getAllNonRfpm() : ElanContract.getSelectedElans();
        // Only the first eLAN of the list is connected; an empty list leaves the service running
        // with no socket.
        if (!elans.isEmpty() && !isRunning(this)) {
            connect(this, elans.get(0));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Set before the pending callbacks are removed and the client closed, so a reconnect asked
        // for during the close sees it and posts nothing.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (client != null) {
            client.close();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static boolean isRunning(WebSocketService service) {
        return service.client != null && service.client.isOpen();
    }

    public static Device3 getLastDevice(WebSocketService service) {
        return service.lastDevice;
    }

    public static boolean isDestroyed(WebSocketService service) {
        return service.destroyed;
    }

    public static void connect(WebSocketService service, Device3 device) {
        // An eLAN with no websocket URL is skipped without becoming lastDevice, so reconnect will
        // not retry it later.
        if (device == null || TextUtils.isEmpty(device.wsUrl) || service.destroyed) {
            return;
        }
        Log.d(WebSocketService.class.toString(), "eLAN websocket " + device.wsUrl);
        service.lastDevice = device;
        // run() executes the task at once on this thread rather than starting a new thread or
        // scheduling it.
        new ElanSocketConnectTask(service, device).run();
    }

    /*
        A lost connection is tried again after five seconds
     */
    public static void reconnect(WebSocketService service) {
        if (!service.destroyed && service.lastDevice != null) {
            // A fixed 5000 ms delay with no back-off; each loss posts one new try.
            service.handler.postDelayed(new ElanSocketConnectTask(service, service.lastDevice), 5000);
        }
    }
}
