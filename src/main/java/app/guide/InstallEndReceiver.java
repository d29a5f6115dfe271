package app.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;

import app.prefs.CloudRequestController;

/**
 * The download of the eLAN's data ended: the wait dialog closes and the guide may go on past the
 * eLAN page.
 */
public class InstallEndReceiver extends BroadcastReceiver {
    public final ActivityApplicationGuide guide;

    public InstallEndReceiver(ActivityApplicationGuide guide) {
        this.guide = guide;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CloudRequestController.INSTANCE.stopSession();
        // Lets the next tap on the eLAN page move on instead of downloading again.
        guide.canProceed = true;
    }
}
