package app.activity;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import cz.dratemex.ihcmarf.activity.FragDevices;

/**
 * When the finger leaves the room's list, a refresh that was held back while a device was held
 * down is shown.
 */
public class DevicesTouchListener implements RecyclerView.OnItemTouchListener {
    public final FragDevices fragment;

    public DevicesTouchListener(FragDevices fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        // A refresh held back while a device was pressed is shown only when the finger lifts or
        // the gesture is cancelled, and no device is held.
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                && fragment.pendingRefresh && !fragment.touchActive) {
            fragment.pendingRefresh = false;
            FragDevices.getAdapter(fragment).notifyDataSetChanged();
        }
        // False never takes the touch, so the list and its items still get every event.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
