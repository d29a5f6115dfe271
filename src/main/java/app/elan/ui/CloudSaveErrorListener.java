/*
 * Ends the wait for the eLAN to join the cloud when the save request fails: the wait session
 * stops, the fragment's cloud receiver is released, and the failure message goes to
 * showConfigureDialog with false, as ConnectTimeoutRunnable does.
 */
package app.elan.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_marf_us.R;

import app.prefs.CloudRequestController;

/**
 * The eLAN did not take the cloud settings.
 */
public class CloudSaveErrorListener implements Response.ErrorListener {
    public final AddElanFragment fragment;

    public CloudSaveErrorListener(AddElanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        CloudRequestController.INSTANCE.stopSession();
        AddElanFragment.releaseCloudReceiver(fragment);
        fragment.showConfigureDialog(fragment.getString(R.string.cloudElanConnectFailed), false);
    }
}
