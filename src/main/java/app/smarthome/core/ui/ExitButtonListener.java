package app.smarthome.core.ui;

import android.content.DialogInterface;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityAppLoading;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

/**
 * The menu's exit confirmed: the task is cleared down to the launcher, which ends the app.
 */
public class ExitButtonListener implements DialogInterface.OnClickListener {
    public final ActivityMainTablet activity;

    public ExitButtonListener(ActivityMainTablet activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // CLEAR_TOP removes the activities above the loading activity in the task. The EXIT extra
        // asks that activity to end the app.
        activity.startActivity(new Intent(activity, ActivityAppLoading.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("EXIT", true));
        // Also finished here, in case the loading activity was not below it and CLEAR_TOP removed
        // nothing.
        activity.finish();
    }
}
