/*
 * Runnable that sends a delete_device RPC for the long-pressed device's MAC and routes the reply
 * to the delete response and error listeners.
 */
package app.elan;

import app.cloud.CloudRpc;
import app.cloud.RpcRequest;

public class DeleteElanRequest implements Runnable {

    public final ElanLongClickListener listener;

    public DeleteElanRequest(ElanLongClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        RpcRequest request = new RpcRequest();
        request.setMethod("delete_device");
        request.setId(3);
        // The MAC is read when run() executes, from the long-click listener that created this
        // request.
        request.put("mac", listener.elan.mac);
        CloudRpc.INSTANCE.sendRpc(
                1,
                request.build(),
                new DeleteElanResponseListener(this),
                new DeleteElanErrorListener(this)
        );
    }
}
