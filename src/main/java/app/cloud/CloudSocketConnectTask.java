/*
 * Builds the cloud WebSocket on a background thread and opens it only when the cloud is marked
 * connected. It creates a CloudWebSocketClient for the devlab or production wss address, stores it
 * on the service, gives it a TLS socket and records the connect attempt in
 * IS_CLOUD_WEBSOCKET_CONNECTED. Any exception sets that flag to false.
 */
package app.cloud;

import android.os.AsyncTask;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.CloudWebSocketService;

import app.prefs.FeatureFlags;

import java.net.URI;
import java.util.HashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.java_websocket.drafts.Draft_6455;

public class CloudSocketConnectTask extends AsyncTask<Void,Void,Void> {
    public final CloudWebSocketService service;

    public CloudSocketConnectTask(CloudWebSocketService service) {
        this.service = service;
    }

    @Override
    public Void doInBackground(Void... params) {
        boolean error = true;
        try {
            URI server = new URI(RpcRequest.cloudUrl(Application.getResString(Application.isDevlab() ? R.string.devlab_wss : R.string.cloud_wss)));
            // The return value is unused, and nothing is put into httpHeaders, so the handshake
            // carries no extra headers.
            FeatureFlags.INSTANCE.getString("CLOUD_AUTHKEY");
            HashMap<String, String> httpHeaders = new HashMap<>();

            // The client is stored on the service before connecting, because its own callbacks
            // fetch it back through getClient.
            CloudWebSocketService.setClient(this.service, new CloudWebSocketClient(this, server, new Draft_6455(), httpHeaders, 10000));
            SSLContext ctx = SSLContext.getInstance("TLS");
            // All-null arguments select the default key managers, trust managers and random
            // source.
            ctx.init(null, null, null);
            SSLSocketFactory sslFactory = ctx.getSocketFactory();

            Application.init(Application.getInstance().getApplicationContext());

            CloudWebSocketService.getClient(this.service).setSocket(sslFactory.createSocket());
            // When CLOUD_CONNECTED is false the client is built but never connected, and the
            // connected flag keeps its previous value because no error occurred.
            if( FeatureFlags.INSTANCE.getBoolean("CLOUD_CONNECTED")) {
                CloudWebSocketService.getClient(this.service).connect();
                // In this library connect() starts the connection on its own thread, so the flag
                // is set before the handshake has finished.
                FeatureFlags.INSTANCE.setValue("IS_CLOUD_WEBSOCKET_CONNECTED", true);
            }
            CloudWebSocketService.updateState(service);
            error = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if( error ) {
            FeatureFlags.INSTANCE.setValue("IS_CLOUD_WEBSOCKET_CONNECTED", false);
        }
        return null;

    }
}
