package app.cloud;

/**
 * Signs in to the cloud; the answer lets ConnectionStateListener reconnect the eLAN's websocket.
 */
public class CloudLoginTask implements Runnable {
    public final WebSocketOwner owner;

    public CloudLoginTask(WebSocketOwner owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // A new listener on each run, so each login answer reaches the owner it was made for.
        CloudRpc.INSTANCE.login(new ConnectionStateListener(owner));
    }
}
