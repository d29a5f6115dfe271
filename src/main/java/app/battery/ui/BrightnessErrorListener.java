/*
 * Volley error callback for a brightness command sent from the seek bar: it calls the fragment's
 * stop-hold routine for the listener's controller, then shows a short device-communication-failure
 * toast.
 */
package app.battery.ui;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;

public class BrightnessErrorListener implements Response.ErrorListener {

    public final BrightnessSeekListener source;

    public BrightnessErrorListener(BrightnessSeekListener source) {
        this.source = source;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        LightPickerFragment.callStopHold(source.controller);
        Toast.makeText(Application.getAppContext(), R.string.deviceCommFailed, Toast.LENGTH_SHORT).show();
    }
}
