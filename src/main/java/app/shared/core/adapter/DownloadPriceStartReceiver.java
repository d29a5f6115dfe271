/*
 * Reacts to the start of a price download by clearing the activity's pricesDownloaded flag and
 * showing the settings page's progress bar when that page is in R.id.content.
 */
package app.shared.core.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;

/**
 * The price download began: until it ends, the screen is not left.
 */
public class DownloadPriceStartReceiver extends BroadcastReceiver {

    public final ActivityEnergySettings activity;

    public DownloadPriceStartReceiver(ActivityEnergySettings activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cleared even when another page is showing. Only the end or error receiver, or the sync
        // dialog's no choice, sets it back to true.
        activity.pricesDownloaded = false;
        if (activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof EnergySettingsFragment) {
            ((EnergySettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content)).setDownloading(true);
        }
    }
}
