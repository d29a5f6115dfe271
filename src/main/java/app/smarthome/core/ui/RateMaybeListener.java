package app.smarthome.core.ui;

import android.view.View;

import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

/**
 * "Later": the prompt closes and comes back on the next launch.
 */
public class RateMaybeListener implements View.OnClickListener {
    public final ActivityMainTablet activity;
    public final a.b.h.a.k dialog;

    public RateMaybeListener(ActivityMainTablet activity, a.b.h.a.k dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
