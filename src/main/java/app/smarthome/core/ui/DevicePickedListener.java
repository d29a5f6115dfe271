package app.smarthome.core.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.common.Application;

/**
 * The app is connected to the eLAN with a new session: its websocket connects again with it.
 */
public class DevicePickedListener extends BroadcastReceiver {
    public final ActivityMainTablet activity;

    public DevicePickedListener(ActivityMainTablet activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent and the stored activity are not used; every broadcast triggers the reconnect.
        Application.onConnectionChanged();
    }
}
