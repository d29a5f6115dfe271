package app.shared.core.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;

/**
 * A meter did not answer: the list keeps what it had, and the failure is shown.
 */
public class DownloadErrorReceiver extends BroadcastReceiver {

    public final ActivityEnergySettings activity;

    public DownloadErrorReceiver(ActivityEnergySettings activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.a().a(R.id.content) instanceof EnergyListFragment) {
            ((EnergyListFragment) activity.a().a(R.id.content)).setDownloading(false);
            ((EnergyListFragment) activity.a().a(R.id.content)).refresh();
        }
        Toast.makeText(activity, R.string.deviceCommFailed, Toast.LENGTH_SHORT).show();
    }
}
