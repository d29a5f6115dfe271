/*
 * Keeps every argument of one device state request so clearAll can resend it unchanged through
 * sendDeviceStateRequest, reusing the original listener and error listener; the status sent again
 * is the one stored here, not a newer one.
 */
package app.cloud;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * The answer to a device's do_action; signed in again, the state is sent once more.
 */
public class StateResponseListener extends ReloginListener {
    public final int method;
    public final String mac;
    public final int devID;
    public final long status;

    public StateResponseListener(CloudRpc rpc, Response.Listener<JSONObject> listener, int method, String mac, int devID, long status, Response.ErrorListener errorListener) {
        super(rpc, listener, errorListener);
        this.method = method;
        this.mac = mac;
        this.devID = devID;
        this.status = status;
    }

    @Override
    public void clearAll() {
        rpc.sendDeviceStateRequest(method, mac, devID, status, listener, errorListener);
    }
}
