package app.cloud;

import cz.dratemex.ihcmarf.network.WebSocketService;

import app.device.listener.RoomCallback;
import app.model.Device3;

/**
 * Reconnects the web socket service to its last device when a device is removed or the list is
 * cleared while the service is not running.
 */
public class  ConnectionStateListener implements RoomCallback {

    public final WebSocketOwner owner;

    public ConnectionStateListener(WebSocketOwner owner) {
        this.owner = owner;
    }

    /**
     * Adding a device needs no reconnect.
     */
    @Override
    public void add(Device3 device) {

    }

    @Override
    public void remove(Device3 device) {
        // reconnect to the last device when the service is not running
        if (!WebSocketService.isRunning(owner.holder.service)) {
            WebSocketService.connect(owner.holder.service, WebSocketService.getLastDevice(owner.holder.service));
        }
    }

    @Override
    public void clearAll() {
        // reconnect to the last device when the service is not running
        if (!WebSocketService.isRunning(owner.holder.service)) {
            WebSocketService.connect(owner.holder.service, WebSocketService.getLastDevice(owner.holder.service));
        }
    }
}
