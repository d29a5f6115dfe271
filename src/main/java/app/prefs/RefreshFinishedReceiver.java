/*
 * Stops the pull-to-refresh spinner of the layout given at construction whenever a broadcast
 * reaches it; which broadcasts arrive depends on the filter the receiver is registered with.
 */
package app.prefs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;

/**
 * On "loadingFinished" stops the pull-to-refresh spinner of the devices screen.
 */
public class RefreshFinishedReceiver extends BroadcastReceiver {
    public final Context context;
    public final SwipeRefreshLayout swipeContainer;

    public RefreshFinishedReceiver(Context context, SwipeRefreshLayout swipeContainer) {
        this.context = context;
        this.swipeContainer = swipeContainer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's contents are ignored, so any delivery ends the refresh, and a delivery when
        // no refresh is running changes nothing visible.
        swipeContainer.setRefreshing(false);
    }
}
