/*
 * Reacts to the end of a readings download. If the energy list is the fragment shown in the
 * content area, it is marked as no longer downloading and then refreshed; with any other fragment
 * there, the broadcast is ignored.
 */
package app.shared.core.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;

/**
 * The readings are downloaded: the list shows them.
 */
public class DownloadEndReceiver extends BroadcastReceiver {

    public final ActivityEnergySettings activity;

    public DownloadEndReceiver(ActivityEnergySettings activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The instanceof check also covers an empty content area, where findFragmentById returns
        // null.
        if (activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof EnergyListFragment) {
            ((EnergyListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content)).setDownloading(false);
            ((EnergyListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content)).refresh();
        }
    }
}
