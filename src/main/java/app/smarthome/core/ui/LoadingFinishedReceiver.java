package app.smarthome.core.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

import app.prefs.CloudRequestController;

/**
 * A load from the eLAN ended. Rooms that arrived while the rooms page had none to show are shown,
 * and the battery bar is checked again.
 */
public class LoadingFinishedReceiver extends BroadcastReceiver {
    public final ActivityMainTablet activity;

    public LoadingFinishedReceiver(ActivityMainTablet activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CloudRequestController.INSTANCE.stopSession();
        // A null pagerAdapter means the rooms pager was never built, so it is built now. An
        // existing pager is left as it is.
        if (activity.currentPage == ActivityMainTablet.pageRooms && activity.pagerAdapter == null) {
            activity.showRoomsView();
        }
        activity.updateBatteryStatus();
    }
}
