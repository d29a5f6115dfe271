package app.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;

import app.prefs.CloudRequestController;

/**
 * The eLAN could not be reached or its configuration not loaded.
 */
public class InstallErrorReceiver extends BroadcastReceiver {
    public final ActivityApplicationGuide guide;

    public InstallErrorReceiver(ActivityApplicationGuide guide) {
        this.guide = guide;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CloudRequestController.INSTANCE.stopSession();
        guide.showMessageDialog(guide.getString(R.string.elanConnectionFailed));
    }
}
