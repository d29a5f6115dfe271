/*
 * Toggles a Boolean action entry from a button and keeps it exclusive with a second entry. Each
 * click copies the picker's seconds into timerSetting, whichever way the toggle goes. Turning on
 * also forces otherSetting to false and outlines secondButton. Turning off touches only the
 * clicked button, so otherSetting stays false instead of being restored.
 */
package app.ui.control;

import android.view.View;
import android.widget.Button;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.view.NumberPicker;

public class SimpleToggleClickListener implements Button.OnClickListener {
    public final DeviceControlDialog owner;
    public final SceneSettingsFragment.ActionEntry setting;
    public final SceneSettingsFragment.ActionEntry timerSetting;
    public final NumberPicker picker;
    public final Button button;
    /**
     * Only ever set to false here, and only when setting turns on.
     */
    public final SceneSettingsFragment.ActionEntry otherSetting;
    public final Button secondButton;

    public SimpleToggleClickListener(DeviceControlDialog owner,
                               SceneSettingsFragment.ActionEntry setting, SceneSettingsFragment.ActionEntry timerSetting, NumberPicker picker, Button button,
                               SceneSettingsFragment.ActionEntry otherSetting, Button secondButton) {
        this.owner = owner;
        this.setting = setting;
        this.timerSetting = timerSetting;
        this.picker = picker;
        this.button = button;
        this.otherSetting = otherSetting;
        this.secondButton = secondButton;

    }

    @Override
    public void onClick(View view) {
        // setting.value must hold a non-null Boolean for the cast and unboxing.
        if ((Boolean) setting.value) {
            setting.value = false;
            timerSetting.value = picker.getSeconds();
            button.setBackgroundResource(DeviceControlDialog.isWhiteMode(owner) ? R.drawable.purple_button : R.drawable.blue_button);
            button.setTextColor(DeviceControlDialog.isWhiteMode(owner) ? owner.getResources().getColor(R.color.white_grey_to_white_click) : owner.getResources().getColor(android.R.color.white));
        } else {
            setting.value = true;
            // Clearing otherSetting is what keeps the two entries from both being true after a
            // click on this button; the reverse exclusion depends on whatever listener drives
            // secondButton.
            otherSetting.value = false;
            timerSetting.value = picker.getSeconds();
            button.setBackgroundResource(DeviceControlDialog.isWhiteMode(owner) ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);

            secondButton.setBackgroundResource(DeviceControlDialog.isWhiteMode(owner) ? R.drawable.purple_button : R.drawable.blue_button);
            button.setTextColor(owner.getResources().getColor(android.R.color.white));
            // Text colors follow the backgrounds: white on the solid button, and
            // white_grey_to_white_click on the outlined one in white mode.
            secondButton.setTextColor(DeviceControlDialog.isWhiteMode(owner) ? owner.getResources().getColor(R.color.white_grey_to_white_click) : owner.getResources().getColor(android.R.color.white));
        }
    }
}
