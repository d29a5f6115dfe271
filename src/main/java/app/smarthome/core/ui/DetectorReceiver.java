/*
 * Rebuilds the alarm bar from shared flags on each broadcast. The bar shows only when the detector
 * count is above zero and the mute flag is off. The semicolon-separated id list then becomes
 * comma-separated labels, and otherwise the bar is hidden.
 */
package app.smarthome.core.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

import app.loader.DeviceTable;
import app.model.Device2;
import app.prefs.FeatureFlags;

/**
 * Shows the alarm bar with the names of the active detectors while any detector is counted and
 * the alarm is not muted; hides it otherwise.
 */
public class DetectorReceiver extends BroadcastReceiver {
    public final ActivityMainTablet activity;

    public DetectorReceiver(ActivityMainTablet activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (FeatureFlags.INSTANCE.getInteger(activity.getString(R.string.numberOfDetectorsActive)) > 0
                && !FeatureFlags.INSTANCE.getFlag(activity.getString(R.string.muteAlarmAndVibrator))) {
            String names = "";
            for (String id : FeatureFlags.INSTANCE.getString(activity.getString(R.string.alarmsOn)).split(";")) {
                // An id found in the device table shows its label and any other id shows as
                // itself, so "12;34" with only 12 labelled Door gives "Door, 34". An empty id
                // skips the lookup and adds an empty entry.
                Device2 detector = TextUtils.isEmpty(id) ? null : DeviceTable.getByServerId(id);
                // The separator is added only before the second and later names.
                names += (names.isEmpty() ? "" : ", ") + (detector != null ? detector.label : id);
            }
            activity.alarmText.setText(names);
            activity.alarmBar.setVisibility(View.VISIBLE);
        } else {
            activity.alarmBar.setVisibility(View.GONE);
        }
    }
}
