package app.shared.core.adapter;

import android.content.DialogInterface;

import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;

/**
 * Back from the question: the settings stay open, their prices may be entered by hand, and the
 * screen may be left.
 */
public class DeviceListAdapter implements DialogInterface.OnClickListener {

    public final ActivityEnergySettings activity;

    public DeviceListAdapter(ActivityEnergySettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag lets prices be entered by hand and the screen be left, as though the download
        // had finished.
        activity.pricesDownloaded = true;
        dialog.dismiss();
    }
}
