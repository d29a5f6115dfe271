/*
 * Reacts to the end of a price download. The activity's pricesDownloaded flag is set. If the
 * settings page is showing, it hides its progress bar and reloads its fields.
 */
package app.shared.core.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;

/**
 * The prices are downloaded: the settings show them.
 */
public class DownloadPriceEndReceiver extends BroadcastReceiver {

    public final ActivityEnergySettings activity;

    public DownloadPriceEndReceiver(ActivityEnergySettings activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.pricesDownloaded = true;
        // The page in R.id.content is looked up anew at each use. Any other page there is left
        // alone, but the flag above is set in every case.
        if (activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof EnergySettingsFragment) {
            ((EnergySettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content)).setDownloading(false);
            ((EnergySettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content)).cancelEditing();
        }
    }
}
