package app.smarthome.core.ui;

import android.view.MotionEvent;
import android.view.View;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

/**
 * A touch on the room pager closes an open side panel; the touch itself still reaches the pager.
 */
public class PagerTouchListener implements View.OnTouchListener {
    public final ActivityMainTablet activity;

    public PagerTouchListener(ActivityMainTablet activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Acts once per gesture, on the first finger down; moves and lifts are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && activity.findViewById(R.id.leftMenu).getVisibility() != View.VISIBLE) {
            activity.hideSidePanel();
        }
        // False leaves the event unconsumed, so the pager still scrolls.
        return false;
    }
}
