/*
 * Reacts to a broadcast reporting that adding a scene failed. It sets the settings activity's
 * saving flag through setSaving, shows a short toast, stops the cloud request session and then
 * hands control to the activity's onSceneAddFailed.
 */
package app.ui.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.prefs.CloudRequestController;
import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.scenes.ActivitySceneSettings;

public class AddSceneFailedReceiver extends BroadcastReceiver{
    public final ActivitySceneSettings settingsActivity;

    public AddSceneFailedReceiver(ActivitySceneSettings activity){
        super();
        this.settingsActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ActivitySceneSettings.setSaving(settingsActivity, true);
        Toast.makeText(settingsActivity, R.string.cannotAddScene, Toast.LENGTH_SHORT).show();
        // The session is stopped before onSceneAddFailed runs, so the activity's own failure
        // handling starts with no cloud session open.
        CloudRequestController.INSTANCE.stopSession();
        settingsActivity.onSceneAddFailed();
    }
}
