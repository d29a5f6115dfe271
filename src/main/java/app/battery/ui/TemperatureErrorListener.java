/*
 * Undoes the busy state of a temperature correction whose Volley request failed: the heating
 * fragment's busy flag is cleared, the dial takes touches again unless holiday mode is on, and a
 * failure toast is shown.
 */
package app.battery.ui;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;

/**
 * The temperature correction did not reach the eLAN: the dial is freed and the user told.
 */
public class TemperatureErrorListener implements Response.ErrorListener {
    public final TemperatureSeekListener source;

    public TemperatureErrorListener(TemperatureSeekListener source) {
        this.source = source;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        HeatModeFragment.setBusy(source.controller, false);
        // While holiday mode is active the dial stays locked, even after the error.
        if (!HeatModeFragment.isHolidayActive(source.controller)) {
            HeatModeFragment.getSeekBar(source.controller).setTouchEnabled(true, false);
        }
        // The application context is used because this listener holds no activity of its own.
        Toast.makeText(Application.getAppContext(), R.string.deviceCommFailed, Toast.LENGTH_SHORT).show();
    }
}
