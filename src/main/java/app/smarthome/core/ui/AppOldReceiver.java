package app.smarthome.core.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

/**
 * The eLAN speaks a newer API than this app: the user is told to update the app.
 */
public class AppOldReceiver extends BroadcastReceiver {
    public final ActivityMainTablet activity;

    public AppOldReceiver(ActivityMainTablet activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A long toast only; the app keeps running.
        Toast.makeText(activity, R.string.app_need_update, Toast.LENGTH_LONG).show();
    }
}
