/*
 * Reacts to a circular brightness bar by turning off a scene toggle, recoloring the thumb and
 * converting the bar's percentage into a brightness value snapped to the device command's step.
 * The snapped value goes into valueSetting. The bar is then moved to the percentage matching that
 * value, while the label shows the raw progress. Only onProgressChanged does any work; both touch
 * callbacks are empty.
 */
package app.ui.control;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;
import app.model.DeviceCommand;

public class BrightnessSeekListener implements CircularSeekBar.OnSeekChangeListener {
    public final DeviceControlDialog owner;
    public final SceneSettingsFragment.ActionEntry setting;
    public final View view;
    public final Drawable drawable;
    public final CircularSeekBar bar;
    public final SceneSettingsFragment.ActionEntry valueSetting;
    public final TextView textView;

    public BrightnessSeekListener(DeviceControlDialog owner, SceneSettingsFragment.ActionEntry setting, View view, Drawable mThumb,
                                  CircularSeekBar bar, SceneSettingsFragment.ActionEntry valueSetting, TextView textView) {
        this.owner = owner;
        this.setting = setting;
        this.view = view;
        this.drawable = mThumb;
        this.bar = bar;
        this.valueSetting = valueSetting;
        this.textView = textView;
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
        // Any bar movement cancels an active scene. The flag is cleared, and the circusScene
        // button and its circusSceneTxt label get the outlined look; these are the same ids
        // SceneToggleClickListener restyles. setting.value must be a non-null Boolean.
        if ((Boolean) setting.value) {
            setting.value = false;
            DeviceControlDialog.setViewBackgroundInt(owner, view, R.id.circusScene, DeviceControlDialog.isWhiteMode(owner) ? R.drawable.purple_button : R.drawable.blue_button);

            DeviceControlDialog.setTextColorById(owner, view, R.id.circusSceneTxt, DeviceControlDialog.isWhiteMode(owner) ? owner.getResources().getColor(R.color.white_grey_to_white_click) : owner.getResources().getColor(android.R.color.white));
        }

        // Only a GradientDrawable thumb is recolored, purple in white mode and white otherwise;
        // any other drawable is set on the bar unchanged.
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(DeviceControlDialog.isWhiteMode(owner) ? owner.getResources().getColor(R.color.purple) : Color.WHITE);
        }
        bar.setmThumb(drawable);
        // The brightness command of the owner's device supplies intMin, intMax and intStep for the
        // conversion below.
        DeviceCommand command = DeviceControlDialog.getDevice(owner).findAction(DeviceCommand.CommandKind.brightness);

        // scale the percentage to the command's range and snap it to the step
        double x = progress;
        // Example with intMin 0, intMax 255, intStep 5 and progress 50: 255 × 0.5 = 127.5 rounds
        // to 128, and subtracting 128 % 5 = 3 gives 125, which is stored. Then 125 / 255 × 100 =
        // 49.02, so the bar moves to 49 while the label still reads 50.
        double bra = (command.intMax - command.intMin) * (x / 100);
        bra = Math.round(bra);
        int step = command.intStep;
        // Subtracting the remainder rounds a non-negative value down to a multiple of step.
        bra -= bra % step;
        valueSetting.value = (int) bra;
        bra = (int) bra;
        // The value is measured across the span intMax − intMin without adding intMin, and the
        // back-conversion divides by that same span.
        double brightness = bra / (command.intMax - command.intMin) * 100;
        bar.setmProgress((int) brightness);
        textView.setText(String.valueOf(progress));
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {
    }
}
