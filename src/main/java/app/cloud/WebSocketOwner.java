package app.cloud;

import android.content.Intent;
import android.util.Log;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.network.WebSocketService;

import java.net.URI;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The eLAN's websocket. A message names what changed on the eLAN: {"device": id} for the state of
 * a device, {"url": ...} for a part of its configuration; RequestService loads it.
 * {"action": "connected"} tells that the eLAN is connected to its cloud account.
 */
public class WebSocketOwner extends WebSocketClient {

    public final ElanSocketConnectTask holder;

    public WebSocketOwner(ElanSocketConnectTask holder, URI serverURI, Map<String, String> httpHeaders) {
        super(serverURI, httpHeaders);
        this.holder = holder;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        Log.d(WebSocketOwner.class.toString(), "wss elan --open " + holder.device.wsUrl);
    }

    @Override
    public void onMessage(String message) {
        Log.d(WebSocketOwner.class.toString(), "wss elan --message: " + message);
        try {
            JSONObject messageJson = new JSONObject(message);
            // A single intent is filled according to the kind of message. Messages that are
            // neither kind return before it is used.
            Intent intent = new Intent(holder.service, RequestService.class);
            if (messageJson.has("device")) {
                intent.putExtra("requestType", RequestService.RequestType.device)
                        .putExtra("url", holder.device.devicesUrl + "/" + messageJson.getString("device"));
            } else if (messageJson.has("url")) {
                intent.putExtra("requestType", RequestService.RequestType.configuration)
                        .putExtra("url", messageJson.getString("url"));
            } else {
                // Any other message is ignored. A message that is not a JSON object throws and is
                // only printed.
                if ("connected".equals(messageJson.optString("action"))) {
                    // The action is the package name followed directly by
                    // "CLOUD_CONNECT_RECEIVER", with no separator.
                    holder.service.sendBroadcast(new Intent(holder.service.getPackageName() + "CLOUD_CONNECT_RECEIVER"));
                }
                return;
            }
            // onMessage runs on the socket's thread. The service start is posted to the service's
            // handler instead.
            holder.service.handler.post(new StartServiceTask(holder.service, intent));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
        Without the cloud the eLAN is tried again; with it, the cloud is asked first and the
        listener reconnects to the eLAN
     */
    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.d(WebSocketOwner.class.toString(), "wss elan --close " + code + " " + reason);
        // Nothing reconnects once the service is destroyed.
        if (!WebSocketService.isDestroyed(holder.service)) {
            if (Application.isLocalMode()) {
                WebSocketService.reconnect(holder.service);
            } else {
                // Waits 5 s before the cloud login.
                holder.service.handler.postDelayed(new CloudLoginTask(this), 5000);
            }
        }
    }

    @Override
    public void onError(Exception ex) {
        Log.d(WebSocketOwner.class.toString(), "wss elan --error " + ex);
    }
}
