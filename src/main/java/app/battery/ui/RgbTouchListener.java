package app.battery.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;

/**
 * The colour dial of the RGB light detail: while the last command is still pending, a touch is
 * taken away from the dial and the user is told to wait.
 */
public class RgbTouchListener implements View.OnTouchListener {
    public final ColorPickerFragment fragment;

    public RgbTouchListener(ColorPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The toast shows once per touch, on ACTION_DOWN, not on each move.
        if (fragment.isPendingUpdate() && event.getAction() == MotionEvent.ACTION_DOWN) {
            Toast.makeText(view.getContext(), R.string.deviceInProgress, Toast.LENGTH_SHORT).show();
        }
        // True consumes the whole gesture, so the dial does not move while a command is pending.
        return fragment.isPendingUpdate();
    }
}
