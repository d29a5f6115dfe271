package app.smarthome.core.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

import app.prefs.CloudRequestController;

/**
 * The eLAN's configuration is being downloaded again: a wait dialog is shown until it ends.
 */
public class InstallBeginReceiver extends BroadcastReceiver {
    public final ActivityMainTablet activity;

    public InstallBeginReceiver(ActivityMainTablet activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This wait dialog is closed by stopSession in UploadSuccessListener, UploadErrorListener
        // or LoadingFinishedReceiver.
        CloudRequestController.INSTANCE.startSession(R.string.downloadingNewData, activity.getSupportFragmentManager(), "TAG", true);
    }
}
