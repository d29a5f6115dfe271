package app.battery.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;

/**
 * The brightness dial of the colour or the white light detail: while the last command is still
 * pending, a touch is taken away from the dial and the user is told to wait.
 */
public class BrightnessTouchListener implements View.OnTouchListener {
    public final ColorPickerFragment colorPicker;
    public final WhiteFragment whitePanel;

    public BrightnessTouchListener(ColorPickerFragment colorPicker) {
        this.colorPicker = colorPicker;
        this.whitePanel = null;
    }

    public BrightnessTouchListener(WhiteFragment whitePanel) {
        this.colorPicker = null;
        this.whitePanel = whitePanel;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Exactly one field is set, by the constructor used, and pending is read from that panel.
        boolean pending = colorPicker != null ? colorPicker.isPendingUpdate() : WhiteFragment.isPending(whitePanel);
        // The toast shows once per touch, on ACTION_DOWN, not on each move.
        if (pending && event.getAction() == MotionEvent.ACTION_DOWN) {
            Toast.makeText(view.getContext(), R.string.deviceInProgress, Toast.LENGTH_SHORT).show();
        }
        // True consumes the whole gesture, so the dial does not move while a command is pending.
        return pending;
    }
}
