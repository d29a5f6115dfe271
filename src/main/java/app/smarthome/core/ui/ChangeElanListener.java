package app.smarthome.core.ui;

import android.content.DialogInterface;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;

/**
 * "Change eLAN" in the eLAN update dialog: opens the guide where the eLANs are chosen.
 */
public class ChangeElanListener implements DialogInterface.OnClickListener {
    public final ActivityMainTablet activity;

    public ChangeElanListener(ActivityMainTablet activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cleared before leaving, so the activity no longer counts the update dialog as showing
        // once the guide opens.
        activity.updateDialogShowing.set(false);
        activity.startActivity(new Intent(activity, ActivityApplicationGuide.class));
    }
}
