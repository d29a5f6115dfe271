package app.main.core.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityPromo;

import app.prefs.CloudRequestController;

/**
 * The demo house is downloaded: the wait dialog closes and its rooms are loaded again.
 */
public class InstallEndReceiver extends BroadcastReceiver {
    public final ActivityPromo activity;

    public InstallEndReceiver(ActivityPromo activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag is cleared before the rooms reload, so the reload runs with the download marked
        // as over.
        activity.installing = false;
        CloudRequestController.INSTANCE.stopSession();
        // The cloud session above is stopped on success just as on error.
        activity.getSupportLoaderManager().restartLoader(0, null, activity);
    }
}
