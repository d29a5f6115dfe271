// Stand-in for Linphone's LinphoneService (org.linphone), as adapted for this app: not served; the
// SIP stack is not rebuilt. A real Android service: while it runs, LinphoneManager holds the
// stand-in core. A call that rings there is answered and opens the app's in-call screen with the
// caller's SIP user name as "LinphoneService.INTENT_EXTRA_CALL_REQUEST"; when the call ends, the
// screen gets the broadcast "LinphoneService.INTENT_SERVICE_REQUEST".
package org.linphone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

public class LinphoneService extends Service {

    private static LinphoneService instance;

    private final LinphoneCoreListenerBase listener = new LinphoneCoreListenerBase() {
        @Override
        public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
            if (state == LinphoneCall.State.IncomingReceived) {
                lc.acceptCall(call);
                startActivity(new Intent()
                        .setClassName(LinphoneService.this, "cz.dratemex.ihcmarf.activity.ActivitySipInCall")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST", call.getRemoteAddress().getUserName()));
            } else if (state == LinphoneCall.State.CallEnd) {
                sendBroadcast(new Intent("LinphoneService.INTENT_SERVICE_REQUEST").setPackage(getPackageName()));
            }
        }
    };

    public static boolean isReady() {
        return instance != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LinphoneManager.createAndStart(this);
        LinphoneManager.getLc().addListener(listener);
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        LinphoneManager.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
