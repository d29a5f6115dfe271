package app.shared.core.adapter;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;

/**
 * A meter did not answer: the list keeps what it had, and the failure is shown.
 */
public class DownloadErrorReceiver extends DownloadEndReceiver {

    public DownloadErrorReceiver(ActivityEnergySettings activity) {
        super(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The end is handled first just as for a success; only the toast sets a failure apart.
        super.onReceive(context, intent);
        Toast.makeText(activity, R.string.deviceCommFailed, Toast.LENGTH_SHORT).show();
    }
}
