package app.guide;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;

/**
 * The eLAN refused the login or the session of this device.
 */
public class UnauthorizedDeviceReceiver extends InstallErrorReceiver {

    public UnauthorizedDeviceReceiver(ActivityApplicationGuide guide) {
        // The elanUnauthorized message goes through the shared install-error handling.
        super(guide, R.string.elanUnauthorized);
    }
}
