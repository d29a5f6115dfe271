/*
 * Wraps a MultiStateResponseListener built from the same arguments. A 401 error signs in again and
 * resends the states; any other error goes to errorListener.
 */
package app.cloud;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * A do_action with several address/value pairs that failed.
 */
public class MultiStateErrorListener extends ReloginErrorListener {

    public MultiStateErrorListener(CloudRpc rpc, int method, String mac, String devID, long[] statuses, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(new MultiStateResponseListener(rpc, listener, method, mac, devID, statuses, errorListener));
    }
}
