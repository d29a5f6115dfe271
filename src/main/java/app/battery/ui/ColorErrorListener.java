/*
 * Handles a failed color command from ColorSeekListener2. It calls unlockSeekBars on that
 * listener's fragment and shows a short deviceCommFailed toast using the application context.
 */
package app.battery.ui;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;

public class ColorErrorListener implements Response.ErrorListener {
    public final ColorSeekListener2 listener;

    public ColorErrorListener(final ColorSeekListener2 listener) {
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ColorPickerFragment.unlockSeekBars(listener.fragment);
        Toast.makeText(Application.getAppContext(), R.string.deviceCommFailed, Toast.LENGTH_SHORT).show();
    }
}
