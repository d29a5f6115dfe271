package app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.FragDevices;

/**
 * A load from the eLAN began: the room's refresh spinner shows, where pull to refresh is allowed.
 */
public class LoadingBeginReceiver extends BroadcastReceiver {
    public final FragDevices fragment;

    public LoadingBeginReceiver(FragDevices fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The spinner shows only when the swipe container exists and is enabled; where pull to
        // refresh is off, none shows.
        if (fragment.swipeContainer != null && fragment.swipeContainer.isEnabled()) {
            fragment.swipeContainer.setRefreshing(true);
        }
    }
}
