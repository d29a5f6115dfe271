/*
 * Handles the cloud WebSocket created by CloudSocketConnectTask and reaches the owning service
 * through that task. On open it resets the retry counter and sends a login message with the stored
 * user and password. Incoming JSON is routed by its action field to device, scene and schedule
 * handlers. Close clears the connected flag and asks the service to reconnect unless it was
 * destroyed; open, close and error all refresh the service state.
 */
package app.cloud;

import android.content.Intent;
import android.util.Log;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.CloudRPCProtocol;
import cz.dratemex.ihcmarf.network.CloudWebSocketService;

import app.model.Device;
import app.model.Scene;
import app.model.Schedule;
import app.prefs.FeatureFlags;

import java.net.URI;
import java.util.Map;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudWebSocketClient extends WebSocketClient {

    /**
     * Held only to reach connectTask.service.
     */
    public final CloudSocketConnectTask connectTask;

    public CloudWebSocketClient(CloudSocketConnectTask connectTask, URI serverURI, Draft protocolDraft, Map<String, String> httpHeaders, int connectTimeout) {
        super(serverURI, protocolDraft, httpHeaders, connectTimeout);
        this.connectTask = connectTask;
    }

    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        Log.d(CloudWebSocketClient.class.toString(),"wss cloud --open");
        // Resets the counter so that reconnect attempts after a later drop start again from zero.
        CloudWebSocketService.setRetryCount(connectTask.service,0);
        JSONObject json = new JSONObject();
        try {
            json.put("service", "login");
            json.put("user",FeatureFlags.INSTANCE.getString("CLOUD_USER"));
            json.put("password",FeatureFlags.INSTANCE.getString("CLOUD_PASSWORD"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends through the client stored on the service, which CloudSocketConnectTask sets to
        // this instance. After a JSONException the partly filled object is still sent.
        CloudWebSocketService.getClient(connectTask.service).send(json.toString());
        CloudWebSocketService.updateState(connectTask.service);
    }

    @Override
    public void onMessage(String message) {
        Log.d(CloudWebSocketClient.class.toString(),"wss cloud --message: "+message);
        try {
            JSONObject messageJson = new JSONObject(message);
            // Each action is compared separately and without regard to case; an unmatched action
            // is ignored, while a message with no action field is treated as a device update.
            if( messageJson.has("action")) {
                if( messageJson.getString("action").equalsIgnoreCase("connected")) {

                    // On "connected", the CloudRPCProtocol service is started with a getDevices
                    // request to fetch the device list.
                    connectTask.service.startService(new Intent(Application.getInstance(), CloudRPCProtocol.class).putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudMethod.getDevices));

                }
                if( messageJson.getString("action").equalsIgnoreCase("event")) {
                    Device.updateFromJson(messageJson);
                }
                if( messageJson.getString("action").equalsIgnoreCase("alter_scene")) {
                    Scene.handleSceneSaved(messageJson);
                }
                if( messageJson.getString("action").equalsIgnoreCase("delete_scene")) {
                    Scene.handleSceneDeleted(messageJson);
                }
                if( messageJson.getString("action").equalsIgnoreCase("alter_autosh")) {
                    Schedule.sendSaveResult(messageJson);
                }
                if( messageJson.getString("action").equalsIgnoreCase("delete_autosh")) {
                    Schedule.sendDeleteResult(messageJson);
                }
            } else {
                Device.updateFromJson(messageJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.d(CloudWebSocketClient.class.toString(),"wss cloud --close");
        FeatureFlags.INSTANCE.setValue("IS_CLOUD_WEBSOCKET_CONNECTED", false);
        // CloudSocketDestroyTask sets destroyed before closing, so a deliberate shutdown does not
        // trigger a reconnect.
        if ( !CloudWebSocketService.isDestroyed(this.connectTask.service) ) {
            CloudWebSocketService.reconnect(this.connectTask.service);
        }
        CloudWebSocketService.updateState(connectTask.service);
    }

    @Override
    public void onError(Exception ex) {
        Log.d("WSS", "onError");
        ex.printStackTrace();
        CloudWebSocketService.updateState(connectTask.service);
    }

    @Override
    public void onWebsocketPong(WebSocket conn, Framedata pong) {
        Log.d("wss", "onWebsocketPong");
        super.onWebsocketPong(conn, pong);
    }

    @Override
    public void onWebsocketPing(WebSocket conn, Framedata ping) {
        Log.d("wss", "onWebsocketPing");
        super.onWebsocketPing(conn, ping);
    }
}
