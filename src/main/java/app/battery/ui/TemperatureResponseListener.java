package app.battery.ui;

import android.os.Handler;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * The eLAN took the new temperature correction: the lock ends shortly after and the device's state
 * is read again.
 */
public class TemperatureResponseListener implements Response.Listener<JSONObject> {
    public final TemperatureSeekListener source;

    public TemperatureResponseListener(TemperatureSeekListener source) {
        this.source = source;
    }

    @Override
    public void onResponse(JSONObject response) {
        // TemperatureSendTask runs 1500 ms later on the looper of the thread that got the answer.
        new Handler().postDelayed(new TemperatureSendTask(source.controller), 1500);
    }
}
