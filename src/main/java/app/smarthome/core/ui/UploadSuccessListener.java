package app.smarthome.core.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

import app.prefs.CloudRequestController;

/**
 * The configuration download ended: the wait dialog closes and the menu and the rooms are built
 * again from the new data.
 */
public class UploadSuccessListener extends BroadcastReceiver {
    public final ActivityMainTablet activity;

    public UploadSuccessListener(ActivityMainTablet activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CloudRequestController.INSTANCE.stopSession();
        activity.updateMenuButtons();
        // The rooms are rebuilt only while the rooms page is current; the menu is rebuilt in every
        // case.
        if (activity.currentPage == ActivityMainTablet.pageRooms) {
            activity.showRoomsView();
        }
    }
}
