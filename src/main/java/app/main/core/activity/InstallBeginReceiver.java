package app.main.core.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityPromo;

import app.prefs.CloudRequestController;

/**
 * The demo house starts to download: no second download is started meanwhile, and a wait dialog
 * shows until it ends.
 */
public class InstallBeginReceiver extends BroadcastReceiver {
    public final ActivityPromo activity;

    public InstallBeginReceiver(ActivityPromo activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // installing is set before the session starts, so a download asked for meanwhile sees it.
        activity.installing = true;
        // The session is tagged "install" and uses the downloadingNewData text.
        CloudRequestController.INSTANCE.startSession(R.string.downloadingNewData, activity.getSupportFragmentManager(), "install", true);
    }
}
