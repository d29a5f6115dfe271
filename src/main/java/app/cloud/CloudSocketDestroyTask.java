/*
 * Tears down the cloud WebSocket off the main thread: it marks the service destroyed, then closes
 * the client if one exists, logging and swallowing any failure from close.
 */
package app.cloud;

import android.os.AsyncTask;
import android.util.Log;

import cz.dratemex.ihcmarf.network.CloudWebSocketService;

public class CloudSocketDestroyTask extends AsyncTask<Void,Void,Void> {
    public final CloudWebSocketService service;

    public CloudSocketDestroyTask(CloudWebSocketService service) {
        this.service = service;
    }

    @Override
    public Void doInBackground(Void... params) {
        // Set before close so that onClose in CloudWebSocketClient sees the service as destroyed
        // and does not reconnect.
        CloudWebSocketService.setDestroyed(this.service, true);
        try {
            if (CloudWebSocketService.getClient(this.service) != null) {
                CloudWebSocketService.getClient(this.service).close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(CloudSocketDestroyTask.class.toString(), "onDestroy");
        return null;
    }
}
