/*
 * Closes the rating dialog it was given without writing anything. It is the base of the other
 * rating buttons, which share its dismiss and activity reference.
 */
package app.smarthome.core.ui;

import android.support.v7.app.AlertDialog;
import android.view.View;

import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

/**
 * "Later": the prompt closes and comes back on the next launch.
 */
public class RateMaybeListener implements View.OnClickListener {
    /**
     * Not read here; a subclass starts activities through it.
     */
    public final ActivityMainTablet activity;
    public final AlertDialog dialog;

    public RateMaybeListener(ActivityMainTablet activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
