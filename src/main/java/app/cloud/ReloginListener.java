package app.cloud;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import app.device.listener.RoomCallback;
import app.model.Device3;

import org.json.JSONObject;

/**
 * Hands the cloud's answer on; a "401" answer signs in again and, once the new key is stored,
 * sends the same call once more (clearAll). A refused sign-in goes to the caller's error listener.
 */
public abstract class ReloginListener implements Response.Listener<JSONObject>, RoomCallback {
    public final CloudRpc rpc;
    public final Response.Listener<JSONObject> listener;
    public final Response.ErrorListener errorListener;

    public ReloginListener(CloudRpc rpc, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this.rpc = rpc;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    @Override
    public void onResponse(JSONObject response) {
        rpc.onResponse(response);
        // Catches a refusal inside an answer that arrived; ReloginErrorListener handles the HTTP
        // 401 status.
        if (RpcRequest.isUnauthorized(response)) {
            // The caller's listener is not told now; it hears only the answer to the resent call.
            rpc.login(this);
        } else if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void add(Device3 place) {
    }

    @Override
    public void remove(Device3 place) {
        if (errorListener != null) {
            // A refused sign-in reaches the caller as AuthFailureError.
            errorListener.onErrorResponse(new AuthFailureError());
        }
    }
}
