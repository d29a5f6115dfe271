package app.main.core.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cz.dratemex.ihcmarf.activity.ActivityPromo;

import app.prefs.CloudRequestController;

/**
 * The demo house could not be downloaded: the wait dialog closes and the warning that the demo
 * eLAN is not reached shows.
 */
public class InstallErrorReceiver extends BroadcastReceiver {
    public final ActivityPromo activity;

    public InstallErrorReceiver(ActivityPromo activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unlike the end receiver, no loader restarts here. The rooms stay as they were and only
        // the warning layout becomes visible.
        activity.installing = false;
        CloudRequestController.INSTANCE.stopSession();
        activity.elanWarningLayout.setVisibility(View.VISIBLE);
    }
}
