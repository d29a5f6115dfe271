package app.room.adapter;

import android.view.MotionEvent;
import android.view.View;

/**
 * The arc of a cloud device's cell only shows its level: a touch on it is left to the cell, which
 * switches the device.
 */
public class ItemTouchListener implements View.OnTouchListener {
    public final RoomDetailAdapter adapter;

    public ItemTouchListener(RoomDetailAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so it goes on to the cell's own handling.
        return false;
    }
}
