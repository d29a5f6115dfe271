/*
 * Handles changes on the circular brightness seek bar of the device control dialog. It recolours
 * the thumb, converts the percentage progress into a value on the span of the device's brightness
 * command, snapped down to its step, and stores that value in the action entry. It then moves the
 * bar to match the stored value.
 */
package app.ui.control;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;
import app.model.DeviceCommand;

public class BrightnessSeekListener2 implements CircularSeekBar.OnSeekChangeListener {
    public final DeviceControlDialog owner;
    public final Drawable background;
    public final CircularSeekBar seekBar;
    public final SceneSettingsFragment.ActionEntry valueHolder;
    public final TextView valueText;

    public BrightnessSeekListener2(DeviceControlDialog fragment, final Drawable drawable, final CircularSeekBar seekBar, SceneSettingsFragment.ActionEntry valueHolder, final TextView valueText){
        this.owner = fragment;
        this.background = drawable;
        this.seekBar = seekBar;
        this.valueHolder = valueHolder;
        this.valueText = valueText;
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
        // Only the setColor call depends on this if. The thumb update and every line below run on
        // each progress change, despite the indentation.
        if(background instanceof GradientDrawable)
            ((GradientDrawable) background).setColor(DeviceControlDialog.isHighlighted(owner) ? owner.getResources().getColor(R.color.purple) : Color.WHITE);
            this.seekBar.setmThumb(background);

            // The device must offer a brightness command, because the result is dereferenced
            // directly below.
            DeviceCommand command = DeviceControlDialog.getDevice(owner).findAction(DeviceCommand.CommandKind.brightness);
            // scale the progress to the command's range and snap it down to the step
            int value = (int)(Math.round((command.intMax - command.intMin)*(progress/100.0)) - (Math.round((command.intMax - command.intMin)*(progress/100.0))%(double)command.intStep));
            // Example with intMin 0, intMax 255, intStep 5 and progress 50: 255 × 0.5 rounds to
            // 128, and subtracting 128 % 5 = 3 gives 125, which is stored here. The value is
            // measured from zero across the span intMax − intMin.
            valueHolder.value = value;

            // The bar is moved to the snapped value. In the example, 125 / 255 × 100 ≈ 49.02
            // truncates to 49, which pulls the bar from 50 to 49.
            this.seekBar.setmProgress((int)((double)value/(command.intMax - command.intMin)*100.0));
            // The label shows the raw progress, 50 in the example, not the snapped value.
            valueText.setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {}
}
