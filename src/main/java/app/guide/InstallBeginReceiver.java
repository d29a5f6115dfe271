/*
 * When its broadcast arrives, it starts the shared CloudRequestController session with the
 * downloadingNewData message, on the guide's fragment manager under the tag install.
 * InstallEndReceiver and InstallErrorReceiver stop that session.
 */
package app.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;

import app.prefs.CloudRequestController;

/**
 * The eLAN's configuration starts to download: a wait dialog is shown until it ends.
 */
public class InstallBeginReceiver extends BroadcastReceiver {
    public final ActivityApplicationGuide guide;

    public InstallBeginReceiver(ActivityApplicationGuide guide) {
        this.guide = guide;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CloudRequestController.INSTANCE.startSession(R.string.downloadingNewData, guide.getSupportFragmentManager(), "install", true);
    }
}
