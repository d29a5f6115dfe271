/*
 * Handles a successful temperature-command response by starting the dialog's pending timer. The
 * pending flag that was set before sending is not cleared here.
 */
package app.thermostat.view;

import com.android.volley.Response;

import org.json.JSONObject;

public class SuccessListener implements Response.Listener<JSONObject>{
    public final SeekBarListener seekBarListener;

    public SuccessListener(SeekBarListener seekBarListener) {
        this.seekBarListener = seekBarListener;
    }

    @Override
    public void onResponse(JSONObject response) {
        HeatValveDialogFragment.startPendingTimer(seekBarListener.fragment);
    }
}
