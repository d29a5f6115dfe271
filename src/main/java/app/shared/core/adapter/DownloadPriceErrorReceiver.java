/*
 * Reacts to a failed price download. The pricesDownloaded flag is set just as on success, the
 * settings page (if shown) hides its progress bar, and a short failure toast appears.
 */
package app.shared.core.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;

/**
 * The meter did not answer the price request: the failure is shown and the screen may be left.
 */
public class DownloadPriceErrorReceiver extends BroadcastReceiver {

    public final ActivityEnergySettings activity;

    public DownloadPriceErrorReceiver(ActivityEnergySettings activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Set to true even though nothing arrived. Unlike the end receiver, cancelEditing is not
        // called, so an edit the user began is kept.
        activity.pricesDownloaded = true;
        if (activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof EnergySettingsFragment) {
            ((EnergySettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content)).setDownloading(false);
        }
        Toast.makeText(activity, R.string.deviceCommFailed, Toast.LENGTH_SHORT).show();
    }
}
