package app.activity;

import cz.dratemex.ihcmarf.activity.ActivitySipInCall;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

/**
 * The call on the intercom screen ended: the screen no longer keeps the device awake nor shows over
 * the lock screen.
 */
public class CallStateListener extends LinphoneCoreListenerBase {
    public final ActivitySipInCall activity;

    public CallStateListener(ActivitySipInCall activity) {
        this.activity = activity;
    }

    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
        if (state == LinphoneCall.State.CallEnd) {
            // Only CallEnd is handled; other states are ignored. Clears the flags the screen
            // recorded as set, then records zero, so a second CallEnd clears nothing.
            activity.getWindow().clearFlags(ActivitySipInCall.getWindowFlags(activity));
            ActivitySipInCall.setWindowFlags(activity, 0);
        }
    }
}
