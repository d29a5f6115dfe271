package app.smarthome.core.ui;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

/**
 * The eLAN refused this device (its login or session was not accepted).
 */
public class MobileDataDeclineListener extends UploadErrorListener {

    public MobileDataDeclineListener(ActivityMainTablet activity) {
        // Same stop-and-toast as UploadErrorListener, with the unauthorized message.
        super(activity, R.string.elanUnauthorized);
    }
}
