package app.battery.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;

/**
 * The white balance dial of the white light detail: while the last command is still pending, a
 * touch is taken away from the dial and the user is told to wait.
 */
public class WhiteTouchListener implements View.OnTouchListener {
    public final WhiteFragment panel;

    public WhiteTouchListener(WhiteFragment panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The toast shows once per touch, on ACTION_DOWN, not on each move.
        if (WhiteFragment.isPending(panel) && event.getAction() == MotionEvent.ACTION_DOWN) {
            Toast.makeText(view.getContext(), R.string.deviceInProgress, Toast.LENGTH_SHORT).show();
        }
        // True consumes the whole gesture, so the dial does not move while a command is pending.
        return WhiteFragment.isPending(panel);
    }
}
