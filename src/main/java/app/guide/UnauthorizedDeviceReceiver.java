package app.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;

import app.prefs.CloudRequestController;

/**
 * The eLAN refused the login or the session of this device.
 */
public class UnauthorizedDeviceReceiver extends BroadcastReceiver {
    public final ActivityApplicationGuide guide;

    public UnauthorizedDeviceReceiver(ActivityApplicationGuide guide) {
        this.guide = guide;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CloudRequestController.INSTANCE.stopSession();
        guide.showMessageDialog(guide.getString(R.string.elanUnauthorized));
    }
}
