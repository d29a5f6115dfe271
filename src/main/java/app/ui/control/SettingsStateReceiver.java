/*
 * Responds to a settings state broadcast with two independent checks. It stops the cloud session
 * unless isCloudSynced is true, and it calls reloadData unless isSceneLoaded is true. Either, both
 * or neither action may run.
 */
package app.ui.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.prefs.CloudRequestController;
import cz.dratemex.ihcmarf.scenes.ActivitySceneSettings;

public class SettingsStateReceiver extends BroadcastReceiver{
    public final ActivitySceneSettings settingsActivity;

    public SettingsStateReceiver(ActivitySceneSettings activity){
        super();
        this.settingsActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!ActivitySceneSettings.isCloudSynced(settingsActivity))
            CloudRequestController.INSTANCE.stopSession();
        if(!ActivitySceneSettings.isSceneLoaded(settingsActivity))
            settingsActivity.reloadData();
    }
}
