/*
 * Hands ReloginErrorListener a StateResponseListener holding the method, mac, device id and
 * status, so the same device state request can be sent again.
 */
package app.cloud;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * A device's do_action that failed.
 */
public class StateErrorListener extends ReloginErrorListener {

    public StateErrorListener(CloudRpc rpc, int method, String mac, int devID, long status, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(new StateResponseListener(rpc, listener, method, mac, devID, status, errorListener));
    }
}
