package app.cloud;

import android.util.Log;

import com.android.volley.Response;

import app.device.listener.RoomCallback;
import app.prefs.FeatureFlags;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * The answer to auth.login: a key ("result") is stored for the following calls and the callback is
 * cleared; an "error" answer is passed on as a removal.
 */
public class ProgramData implements Response.Listener<JSONObject> {
    public final CloudRpc rpc;
    public final RoomCallback callback;

    public ProgramData(CloudRpc rpc, RoomCallback callback) {
        this.rpc = rpc;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        // The shared handler sees every answer, refused ones included.
        rpc.onResponse(response);
        String key = response.optString("result", null);
        if (key == null) {
            Log.d(ProgramData.class.toString(), "login refused");
            callback.remove(null);
            return;
        }
        FeatureFlags.INSTANCE.put("CLOUD_AUTHKEY", key);
        // The time of sign-in in epoch milliseconds, for the key's timeout check.
        FeatureFlags.INSTANCE.put("CLOUD_AUTHKEY_TIMEOUT", Calendar.getInstance().getTimeInMillis());
        FeatureFlags.INSTANCE.put("CLOUD_CONNECTED", true);
        // For a ReloginListener, clearAll sends its call again now that the key is stored.
        callback.clearAll();
    }
}
