/*
 * Flips a checkbox row and stores its new state in the settings table under the keep-alive key.
 */
package app.main.core.activity;

import android.view.View;
import android.widget.CheckedTextView;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

import app.loader.SettingsTable;

/**
 * The "keep the app alive after force close" switch, kept in the settings table.
 */
public class KeepAliveClickListener implements View.OnClickListener {
    public final ActivityOthersSettings activity;
    public final CheckedTextView view;

    public KeepAliveClickListener(ActivityOthersSettings activity, CheckedTextView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The toggle comes first, so the next line stores the new state, not the old one; the
        // state is read from the view given to the constructor, not from the clicked v.
        view.setChecked(!view.isChecked());
        SettingsTable.saveBoolean(activity.getString(R.string.keepAppAliveAfterForceClose), view.isChecked());
    }
}
