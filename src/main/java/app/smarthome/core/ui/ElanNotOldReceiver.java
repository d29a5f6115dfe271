/*
 * Clears the update-dialog state held by the main activity. A dialog still open is dismissed and
 * its reference dropped, and the showing flag is reset.
 */
package app.smarthome.core.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

/**
 * The eLAN's firmware is recent enough: an update dialog still shown is closed.
 */
public class ElanNotOldReceiver extends BroadcastReceiver {
    public final ActivityMainTablet activity;

    public ElanNotOldReceiver(ActivityMainTablet activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.updateDialog != null) {
            activity.updateDialog.dismiss();
            activity.updateDialog = null;
        }
        // Reset even when there was no dialog, so the flag never stays set once this broadcast
        // arrives.
        activity.updateDialogShowing.set(false);
    }
}
