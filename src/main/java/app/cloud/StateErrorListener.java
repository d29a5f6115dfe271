package app.cloud;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * A device's do_action that failed: refused with HTTP 401 it signs in again and is sent once
 * more, any other error goes to the caller's listener.
 */
public class StateErrorListener implements Response.ErrorListener {
    public final CloudRpc rpc;
    public final int method;
    public final String mac;
    public final int devID;
    public final long status;
    public final Response.Listener<JSONObject> listener;
    public final Response.ErrorListener errorListener;

    public StateErrorListener(CloudRpc rpc, int method, String mac, int devID, long status, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this.rpc = rpc;
        this.method = method;
        this.mac = mac;
        this.devID = devID;
        this.status = status;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        rpc.onErrorResponse(error);
        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
            rpc.login(new StateResponseListener(rpc, listener, method, mac, devID, status, errorListener));
        } else if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
