package app.cloud;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * A call that failed: refused with HTTP 401 it signs in again and is sent once more, any other
 * error goes to the caller's listener.
 */
public class RpcErrorListener implements Response.ErrorListener {
    public final CloudRpc rpc;
    public final int method;
    public final JSONObject json;
    public final Response.Listener<JSONObject> listener;
    public final Response.ErrorListener errorListener;

    public RpcErrorListener(CloudRpc rpc, int method, JSONObject json, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this.rpc = rpc;
        this.method = method;
        this.json = json;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        rpc.onErrorResponse(error);
        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
            rpc.login(new RpcResponseListener(rpc, listener, method, json, errorListener));
        } else if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
