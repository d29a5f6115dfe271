package app.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;

import cz.dratemex.ihcmarf.activity.FragDevices;
import cz.dratemex.ihcmarf.network.RequestService;

/**
 * Pull to refresh on a room: the states of the room's devices are loaded again from the eLAN; the
 * spinner stops on "loadingFinished".
 */
public class DevicesRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final FragDevices fragment;
    public final android.support.v4.app.FragmentActivity activity;

    public DevicesRefreshListener(FragDevices fragment, android.support.v4.app.FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // The room id is read at refresh time, so a pull after switching rooms reloads the room
        // now shown.
        activity.startService(new Intent(activity, RequestService.class)
                .putExtra("requestType", RequestService.RequestType.stateRoom)
                .putExtra("roomId", fragment.currentRoomId));
    }
}
