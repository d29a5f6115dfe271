package app.shared.core.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;

/**
 * The meter can not price its energy before its clock is set: the user is asked to sync it.
 */
public class PriceFailedReceiver extends BroadcastReceiver {

    public final ActivityEnergySettings activity;

    public PriceFailedReceiver(ActivityEnergySettings activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only progress is hidden; pricesDownloaded is not touched, so it stays as the start set
        // it.
        if (activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof EnergySettingsFragment) {
            ((EnergySettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content)).setDownloading(false);
        }
        activity.showDownloadError();
    }
}
