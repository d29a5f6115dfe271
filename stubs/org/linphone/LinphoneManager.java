// Stand-in for Linphone's LinphoneManager (org.linphone): not served; the SIP stack is not rebuilt.
// Holds the one stand-in LinphoneCore while LinphoneService runs, and routes call audio to the
// speaker or the earpiece.
package org.linphone;

import android.content.Context;

import org.linphone.core.LinphoneCore;

public class LinphoneManager {

    private static LinphoneManager instance;

    private final LinphoneCore lc;

    private LinphoneManager(Context context) {
        lc = new LinphoneCore(context.getApplicationContext());
    }

    public static synchronized LinphoneManager createAndStart(Context context) {
        // A repeated call returns the existing manager here; Linphone's own createAndStart throws
        // when already initialized.
        if (instance == null)
            instance = new LinphoneManager(context);
        return instance;
    }

    public static synchronized void destroy() {
        if (instance == null)
            return;
        instance.lc.terminateAllCalls();
        instance = null;
    }

    public static synchronized LinphoneManager getInstance() {
        if (instance == null)
            throw new RuntimeException("LinphoneManager should be created before it is accessed");
        return instance;
    }

    public static synchronized LinphoneCore getLc() {
        return getInstance().lc;
    }

    public static synchronized LinphoneCore getLcIfManagerNotDestroyedOrNull() {
        return (instance == null) ? null : instance.lc;
    }

    public void routeAudioToSpeaker() {
        lc.enableSpeaker(true);
    }

    public void routeAudioToReceiver() {
        lc.enableSpeaker(false);
    }
}
