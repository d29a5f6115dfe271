/*
 * Handles a failed sign-in call: CloudRpc's own error handling runs first, then the callback's
 * remove is called with null. For a ReloginListener, that passes an AuthFailureError to the
 * caller's error listener.
 */
package app.cloud;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.device.listener.RoomCallback;

/**
 * auth.login did not get through: the callback gets a removal.
 */
public class LoginErrorListener implements Response.ErrorListener {
    public final CloudRpc rpc;
    public final RoomCallback callback;

    public LoginErrorListener(CloudRpc rpc, RoomCallback callback) {
        this.rpc = rpc;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        rpc.onErrorResponse(error);
        callback.remove(null);
    }
}
