package app.smarthome.core.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

/**
 * The eLAN's firmware is older than this app needs: the update dialog is offered.
 */
public class ElanOldReceiver extends BroadcastReceiver {
    public final ActivityMainTablet activity;

    public ElanOldReceiver(ActivityMainTablet activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Called on every broadcast; nothing here checks whether the dialog is already up.
        activity.showUpdateDialog();
    }
}
