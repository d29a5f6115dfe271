package app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.FragDevices;

/**
 * A load from the eLAN ended: a refresh held back while a device was held down is shown once the
 * device is released.
 */
public class LoadingFinishedReceiver extends BroadcastReceiver {
    public final FragDevices fragment;

    public LoadingFinishedReceiver(FragDevices fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // While a device is still held, the refresh stays pending; DevicesTouchListener shows it
        // when the finger lifts.
        if (fragment.pendingRefresh && !fragment.touchActive) {
            fragment.pendingRefresh = false;
            FragDevices.getAdapter(fragment).notifyDataSetChanged();
        }
    }
}
