package app.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;

import app.prefs.CloudRequestController;

/**
 * The eLAN's rooms, devices and scenes are stored: the guide goes on to its rooms page, once even
 * when several eLANs report.
 */
public class InstallSuccessReceiver extends BroadcastReceiver {
    public final ActivityApplicationGuide guide;

    public InstallSuccessReceiver(ActivityApplicationGuide guide) {
        this.guide = guide;
    }

    /**
     * Every report stops the session, also the ones after the first, which the guard below
     * ignores.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        CloudRequestController.INSTANCE.stopSession();
        // Several eLANs can report; dataReady lets only the first move the guide on, so the rooms
        // page is shown once.
        if (!guide.dataReady) {
            guide.dataReady = true;
            guide.showNextPage();
        }
    }
}
