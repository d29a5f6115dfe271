/*
 * Volley error callback: it ends the pending state on the owning DimmerSeekListener's panel
 * through WhiteFragment, then shows a short device communication failure toast.
 */
package app.battery.ui;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;

public class RefreshErrorListener implements Response.ErrorListener {
    public final DimmerSeekListener owner;

    public RefreshErrorListener(DimmerSeekListener owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        WhiteFragment.triggerEndPending(owner.panel);
        Toast.makeText(Application.getAppContext(), R.string.deviceCommFailed, Toast.LENGTH_SHORT).show();
    }
}
