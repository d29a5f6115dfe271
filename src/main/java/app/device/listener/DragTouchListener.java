/*
 * Moves a window by dragging a view, and tells single taps apart from drags. Each touch event
 * first goes to a GestureDetector, whose listener calls onTap once a single tap is confirmed.
 * Other events fall through to the switch. ACTION_DOWN records the window's position and the
 * finger's screen position. Each ACTION_MOVE shifts the shared layoutParams by how far the finger
 * has travelled and passes them to moveTo. ACTION_UP stores the final x and y under lastX and
 * lastY. Subclasses supply onTap and moveTo.
 */
package app.device.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.prefs.FeatureFlags;

public abstract class DragTouchListener implements View.OnTouchListener {

    public final GestureDetector gestureDetector;
    public WindowManager.LayoutParams layoutParams;

    /**
     * Finger position in screen coordinates at ACTION_DOWN. Raw coordinates are used so the
     * measured travel does not shift as the window itself moves.
     */
    public float rawStartY, rawStartX;
    /**
     * Window position at ACTION_DOWN; each move adds the finger's offset to this base.
     */
    public int startY;
    public int startX;

    public DragTouchListener(Context ctx, WindowManager.LayoutParams layoutParams) {
        gestureDetector = new GestureDetector(ctx, new TapGestureListener());
        this.layoutParams = layoutParams;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {

        // Gestures the detector consumes stop here, except ACTION_DOWN, so a confirmed tap does not
        // also run the drag handling below while drag offsets are still recorded.
        if (gestureDetector.onTouchEvent(e) && e.getAction() != MotionEvent.ACTION_DOWN) {
            return true;
        }

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = layoutParams.x;
                startY = layoutParams.y;
                rawStartX = e.getRawX();
                rawStartY = e.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Remember the last dragged position
                FeatureFlags.INSTANCE.put("lastX", layoutParams.x);
                FeatureFlags.INSTANCE.put("lastY", layoutParams.y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: window at x 100, finger down at raw x 50 and now at raw x 80, gives x
                // 130. The int cast drops any fractional pixel.
                layoutParams.x = startX + (int) (e.getRawX() - rawStartX);
                layoutParams.y = startY + (int) (e.getRawY() - rawStartY);
                moveTo(layoutParams);
                break;
        }
        // Every event is reported as consumed, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

    public abstract void onTap();

    public abstract void moveTo(WindowManager.LayoutParams layoutParams);

    private final class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Runs only once the detector has ruled out a double tap.
            DragTouchListener.this.onTap();
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true makes the detector report ACTION_DOWN as handled, which is why
            // onTouch excludes ACTION_DOWN from its early return.
            return true;
        }
    }
}
