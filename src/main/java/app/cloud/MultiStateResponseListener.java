package app.cloud;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * The answer to a do_action with several address/value pairs; signed in again, the states are
 * sent once more.
 */
public class MultiStateResponseListener extends ReloginListener {
    public final int method;
    public final String mac;
    public final String devID;
    public final long[] statuses;

    public MultiStateResponseListener(CloudRpc rpc, Response.Listener<JSONObject> listener, int method, String mac, String devID, long[] statuses, Response.ErrorListener errorListener) {
        super(rpc, listener, errorListener);
        this.method = method;
        this.mac = mac;
        this.devID = devID;
        this.statuses = statuses;
    }

    @Override
    public void clearAll() {
        // Runs after a fresh sign-in; the request is sent again with the original listeners, so a
        // further refusal signs in again.
        rpc.sendMultiStateRequest(method, mac, devID, statuses, listener, errorListener);
    }
}
