package app.cloud;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import app.device.listener.RoomCallback;
import app.model.Device3;

import org.json.JSONObject;

/**
 * Hands the answer to a do_action with several address/value pairs on; a "401" answer signs in
 * again and sends the states once more.
 */
public class MultiStateResponseListener implements Response.Listener<JSONObject>, RoomCallback {
    public final CloudRpc rpc;
    public final Response.Listener<JSONObject> listener;
    public final int method;
    public final String mac;
    public final String devID;
    public final long[] statuses;
    public final Response.ErrorListener errorListener;

    public MultiStateResponseListener(CloudRpc rpc, Response.Listener<JSONObject> listener, int method, String mac, String devID, long[] statuses, Response.ErrorListener errorListener) {
        this.rpc = rpc;
        this.listener = listener;
        this.method = method;
        this.mac = mac;
        this.devID = devID;
        this.statuses = statuses;
        this.errorListener = errorListener;
    }

    @Override
    public void onResponse(JSONObject response) {
        rpc.onResponse(response);
        if (RpcRequest.isUnauthorized(response)) {
            rpc.login(this);
        } else if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void clearAll() {
        rpc.sendMultiStateRequest(method, mac, devID, statuses, listener, errorListener);
    }

    @Override
    public void add(Device3 place) {
    }

    @Override
    public void remove(Device3 place) {
        if (errorListener != null) {
            errorListener.onErrorResponse(new AuthFailureError());
        }
    }
}
