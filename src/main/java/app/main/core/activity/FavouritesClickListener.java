/*
 * Toggles its check box and stores the new state as a boolean flag under the
 * favouritesAfterStartKey string.
 */
package app.main.core.activity;

import android.view.View;
import android.widget.CheckedTextView;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

import app.prefs.FeatureFlags;

/**
 * The "favourites after start" switch.
 */
public class FavouritesClickListener implements View.OnClickListener {
    public final ActivityOthersSettings activity;
    public final CheckedTextView view;

    public FavouritesClickListener(ActivityOthersSettings activity, CheckedTextView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Flipping before writing makes the stored flag match what the box now shows.
        view.setChecked(!view.isChecked());
        FeatureFlags.INSTANCE.setBoolean(activity.getString(R.string.favouritesAfterStartKey), view.isChecked());
    }
}
