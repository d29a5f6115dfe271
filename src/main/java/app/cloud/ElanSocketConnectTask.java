/*
 * Opens the websocket to one eLAN for WebSocketService. Unless the service has been destroyed, it
 * takes the session cookie of the connection at the device's ip:port and builds a WebSocketOwner
 * on the device's wsUrl with that header. It stores the owner as the service's client and connects
 * it. Exceptions thrown while doing this hand control to the service's reconnect.
 */
package app.cloud;

import android.text.TextUtils;

import cz.dratemex.ihcmarf.network.WebSocketService;

import app.model.Device3;

import java.net.URI;
import java.util.HashMap;

public class ElanSocketConnectTask implements Runnable {
    public final WebSocketService service;
    public final Device3 device;

    public ElanSocketConnectTask(WebSocketService service, Device3 device) {
        this.service = service;
        this.device = device;
    }

    @Override
    public void run() {
        // A service already torn down gets no new client.
        if (WebSocketService.isDestroyed(service)) {
            return;
        }
        try {
            HashMap<String, String> httpHeaders = new HashMap<>();
            // The url only feeds CommandSender's address match, which ignores the path; the cookie
            // is that of the connection whose ip:port equals this device's.
            String cookie = CommandSender.encode("http://" + device.ip + ":" + device.port + "/api");
            if (!TextUtils.isEmpty(cookie)) {
                httpHeaders.put("Cookie", cookie);
            }
            service.client = new WebSocketOwner(this, new URI(device.wsUrl), httpHeaders);
            service.client.connect();
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions thrown here, such as a malformed wsUrl, lead to a reconnect rather than
            // leaving the service without a client.
            WebSocketService.reconnect(service);
        }
    }
}
