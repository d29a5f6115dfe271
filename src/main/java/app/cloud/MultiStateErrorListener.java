package app.cloud;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * A do_action with several address/value pairs that failed: refused with HTTP 401 it signs in
 * again and is sent once more, any other error goes to the caller's listener.
 */
public class MultiStateErrorListener implements Response.ErrorListener {
    public final CloudRpc rpc;
    public final int method;
    public final String mac;
    public final String devID;
    public final long[] statuses;
    public final Response.Listener<JSONObject> listener;
    public final Response.ErrorListener errorListener;

    public MultiStateErrorListener(CloudRpc rpc, int method, String mac, String devID, long[] statuses, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this.rpc = rpc;
        this.method = method;
        this.mac = mac;
        this.devID = devID;
        this.statuses = statuses;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        rpc.onErrorResponse(error);
        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
            rpc.login(new MultiStateResponseListener(rpc, listener, method, mac, devID, statuses, errorListener));
        } else if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
