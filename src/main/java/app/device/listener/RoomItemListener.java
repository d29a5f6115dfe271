package app.device.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Taps, long taps and touches on the items of a room's list, by adapter position.
 */
public interface RoomItemListener {

    void onDeviceClick(View view, int position);

    void onDeviceLongClick(View view, int position);

    /**
     * The position is the adapter position at the time of the touch.
     */
    void onDeviceTouch(View view, MotionEvent event, int position);
}
