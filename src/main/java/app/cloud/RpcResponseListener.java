package app.cloud;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * The answer to a cloud call; signed in again, the same call is sent once more.
 */
public class RpcResponseListener extends ReloginListener {
    public final int method;
    public final JSONObject json;

    public RpcResponseListener(CloudRpc rpc, Response.Listener<JSONObject> listener, int method, JSONObject json, Response.ErrorListener errorListener) {
        super(rpc, listener, errorListener);
        this.method = method;
        this.json = json;
    }

    @Override
    public void clearAll() {
        rpc.sendRpc(method, json, listener, errorListener);
    }
}
