package app.elan.ui;

import cz.dratemex.ihc_marf_us.R;

import app.prefs.CloudRequestController;

/**
 * Thirty seconds after the eLAN took the cloud settings it has not connected to the cloud: the
 * wait ends with a failure.
 */
public class ConnectTimeoutRunnable implements Runnable {
    public final AddElanFragment fragment;

    public ConnectTimeoutRunnable(AddElanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The flag is set when the connect broadcast came first; then the timeout does nothing.
        if (!AddElanFragment.getRequestPending(fragment)) {
            CloudRequestController.INSTANCE.stopSession();
            AddElanFragment.releaseCloudReceiver(fragment);
            fragment.showConfigureDialog(fragment.getString(R.string.cloudElanConnectFailed), false);
        }
    }
}
