package app.smarthome.core.ui;

import android.content.DialogInterface;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

/**
 * "Update" in the eLAN update dialog: opens the settings where the eLAN's firmware is updated.
 */
public class UpdateNowListener implements DialogInterface.OnClickListener {
    public final ActivityMainTablet activity;

    public UpdateNowListener(ActivityMainTablet activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cleared before leaving, so the activity no longer counts the update dialog as showing.
        activity.updateDialogShowing.set(false);
        activity.startActivity(new Intent(activity, ActivityOthersSettings.class));
    }
}
