/*
 * Volley error callback for the commands sent when the white balance dial is released. It passes
 * the ColorSeekListener's fragment to triggerEndPending, then shows a short failure toast using
 * the application context.
 */
package app.battery.ui;

import static app.battery.ui.WhiteFragment.*;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;

public class SetErrorListener implements Response.ErrorListener
{
    public final ColorSeekListener panel;

    public SetErrorListener(ColorSeekListener panel) {
        this.panel = panel;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        triggerEndPending(panel.panel);
        Toast.makeText(Application.getInstance(), R.string.deviceCommFailed, Toast.LENGTH_SHORT).show();
    }
}
