/*
 * Handles a failed Volley request for a temperature command. It clears the dialog's
 * pending-command flag, which it reaches through the SeekBarListener that created it, and shows a
 * short toast with the communication-failure text.
 */
package app.thermostat.view;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;

public class CommErrorListener implements Response.ErrorListener {
    public final SeekBarListener seekBarListener;

    public CommErrorListener(SeekBarListener seekBarListener) {
        this.seekBarListener = seekBarListener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        HeatValveDialogFragment.setCommandPending(seekBarListener.fragment, false);
        Toast.makeText(Application.getInstance(),
                R.string.deviceCommFailed,
                Toast.LENGTH_SHORT)
                .show();
    }
}
