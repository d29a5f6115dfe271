/*
 * Reacts to the start of a readings download by showing the energy list's progress bar, if that
 * list is the page in R.id.content.
 */
package app.shared.core.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;

/**
 * The readings download began: the list shows its progress.
 */
public class DownloadStartReceiver extends BroadcastReceiver {

    public final ActivityEnergySettings activity;

    public DownloadStartReceiver(ActivityEnergySettings activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With another page in R.id.content the broadcast has no effect, and nothing is kept for a
        // list shown later.
        if (activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof EnergyListFragment) {
            ((EnergyListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content)).setDownloading(true);
        }
    }
}
