/*
 * Flips the mute checkbox and stores its state in the shared preferences under the mute key;
 * switching it on also silences the alarm at once.
 */
package app.main.core.activity;

import android.view.View;
import android.widget.CheckedTextView;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;
import cz.dratemex.ihcmarf.common.Application;

import app.prefs.FeatureFlags;

/**
 * The switch that mutes the detector alarm and its vibration; a ringing alarm stops.
 */
public class MuteAlarmClickListener implements View.OnClickListener {
    public final ActivityOthersSettings activity;
    public final CheckedTextView view;

    public MuteAlarmClickListener(ActivityOthersSettings activity, CheckedTextView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.setChecked(!view.isChecked());
        FeatureFlags.INSTANCE.setBoolean(activity.getString(R.string.muteAlarmAndVibrator), view.isChecked());
        // Only switching on has an immediate effect; switching off just stores false.
        if (view.isChecked()) {
            Application.silenceAlarm();
        }
    }
}
