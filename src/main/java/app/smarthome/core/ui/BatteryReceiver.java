/*
 * Forwards every battery broadcast it is registered for to the main tablet activity, which decides
 * whether the low-battery bar shows; the intent's contents are never read.
 */
package app.smarthome.core.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

/**
 * A battery state changed: the low-battery bar is checked again.
 */
public class BatteryReceiver extends BroadcastReceiver {
    /**
     * Every broadcast calls back into this one activity for as long as the receiver lives.
     */
    public final ActivityMainTablet activity;

    public BatteryReceiver(ActivityMainTablet activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.updateBatteryStatus();
    }
}
