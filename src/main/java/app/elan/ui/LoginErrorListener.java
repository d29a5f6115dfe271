/*
 * Ends the attempt to read the eLAN's settings when the login request fails. The wait session
 * stops, a long toast says the login was refused, and the fragment's wait dialog is closed if
 * there is one.
 */
package app.elan.ui;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;

import app.prefs.CloudRequestController;

/**
 * The eLAN refused this device its settings: the pairing dialog closes.
 */
public class LoginErrorListener implements Response.ErrorListener {
    public final AddElanFragment fragment;

    public LoginErrorListener(AddElanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        CloudRequestController.INSTANCE.stopSession();
        // Uses the application context, so the toast does not depend on the fragment being
        // attached.
        Toast.makeText(Application.getInstance(), R.string.elanUnauthorized, Toast.LENGTH_LONG).show();
        if (AddElanFragment.getWaitDialog(fragment) != null) {
            AddElanFragment.getWaitDialog(fragment).dismiss();
        }
    }
}
