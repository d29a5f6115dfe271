package app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivitySipInCall;

/**
 * The SIP service asks the intercom screen to close: its call is over.
 */
public class ServiceRequestReceiver extends BroadcastReceiver {
    public final ActivitySipInCall activity;

    public ServiceRequestReceiver(ActivitySipInCall activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any intent received closes the screen; its extras are not read.
        activity.finish();
    }
}
