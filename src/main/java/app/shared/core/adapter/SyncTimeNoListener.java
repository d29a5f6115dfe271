package app.shared.core.adapter;

import android.content.DialogInterface;

import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;

/**
 * Leaves the clock as it is and the prices undownloaded: back to the list, which may now be left.
 */
public class SyncTimeNoListener implements DialogInterface.OnClickListener {

    public final ActivityEnergySettings activity;

    public SyncTimeNoListener(ActivityEnergySettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Set by hand, as no download will end to set it; the list may then be left.
        activity.pricesDownloaded = true;
        activity.showEnergyList();
    }
}
