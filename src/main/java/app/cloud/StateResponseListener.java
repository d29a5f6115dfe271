package app.cloud;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import app.device.listener.RoomCallback;
import app.model.Device3;

import org.json.JSONObject;

/**
 * Hands the answer to a device's do_action on; a "401" answer signs in again and sends the state
 * once more.
 */
public class StateResponseListener implements Response.Listener<JSONObject>, RoomCallback {
    public final CloudRpc rpc;
    public final Response.Listener<JSONObject> listener;
    public final int method;
    public final String mac;
    public final int devID;
    public final long status;
    public final Response.ErrorListener errorListener;

    public StateResponseListener(CloudRpc rpc, Response.Listener<JSONObject> listener, int method, String mac, int devID, long status, Response.ErrorListener errorListener) {
        this.rpc = rpc;
        this.listener = listener;
        this.method = method;
        this.mac = mac;
        this.devID = devID;
        this.status = status;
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
        rpc.sendDeviceStateRequest(method, mac, devID, status, listener, errorListener);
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
