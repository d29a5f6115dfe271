/*
 * Hands ReloginErrorListener an RpcResponseListener that keeps the call's method and JSON, so the
 * same cloud call can be sent again through the rpc.
 */
package app.cloud;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * A cloud call that failed.
 */
public class RpcErrorListener extends ReloginErrorListener {

    public RpcErrorListener(CloudRpc rpc, int method, JSONObject json, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(new RpcResponseListener(rpc, listener, method, json, errorListener));
    }
}
