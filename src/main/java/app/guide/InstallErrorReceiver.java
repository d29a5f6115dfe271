/*
 * Stops the shared wait session and shows the guide's message dialog with a string chosen when the
 * receiver is built. The one-argument constructor uses elanConnectionFailed; the other takes any
 * message id.
 */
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
    /**
     * A string resource id, resolved only when a broadcast arrives.
     */
    public final int message;

    public InstallErrorReceiver(ActivityApplicationGuide guide) {
        this(guide, R.string.elanConnectionFailed);
    }

    public InstallErrorReceiver(ActivityApplicationGuide guide, int message) {
        this.guide = guide;
        this.message = message;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CloudRequestController.INSTANCE.stopSession();
        guide.showMessageDialog(guide.getString(message));
    }
}
