package app.main.core.connection;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.model.Device3;

import org.json.JSONObject;

/**
 * The answer of an eLAN to a check of its address: the callback hears when the eLAN is reached
 * and when it is lost, once for each change.
 */
public class ConnectionListener implements Response.Listener<JSONObject>, Response.ErrorListener {

    public interface Callback {
        void onElanConnected(Device3 elan);

        void onElanDisconnected(Device3 elan);
    }

    public final Device3 elan;
    public final Callback callback;
    /**
     * This is a Boolean, not a boolean: null means no answer yet, so the first answer, success or
     * failure, is always reported.
     */
    public Boolean connected;

    public ConnectionListener(Device3 elan, Callback callback) {
        this.elan = elan;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Reported only on a change, so a success in every round calls back once.
        if (!Boolean.TRUE.equals(connected)) {
            connected = true;
            callback.onElanConnected(elan);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A null state counts as a change here too.
        if (!Boolean.FALSE.equals(connected)) {
            connected = false;
            callback.onElanDisconnected(elan);
        }
    }
}
