package app.elan.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihc_marf_us.R;

import app.prefs.CloudRequestController;

/**
 * The eLAN has connected to the cloud account: the wait ends, the eLAN stays in use and the user
 * is told.
 */
public class CloudConnectReceiver extends BroadcastReceiver {
    public final AddElanFragment fragment;

    public CloudConnectReceiver(AddElanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Marks the wait as answered. ConnectTimeoutRunnable checks this flag, so it reports no
        // failure after this success.
        AddElanFragment.setRequestPending(fragment, true);
        fragment.cloudEnabled = true;
        CloudRequestController.INSTANCE.stopSession();
        AddElanFragment.releaseCloudReceiver(fragment);
        fragment.showConfigureDialog(fragment.getString(R.string.cloudElanConnected), true);
    }
}
