/*
 * Switches a Boolean action entry on and off from a button while keeping it mutually exclusive
 * with otherSetting. Every click records the picker's seconds in timerSetting. Switching on also
 * sets otherSetting to false and gives secondButton the outlined look. Switching off changes only
 * the clicked button, so otherSetting is not switched back on.
 */
package app.ui.control;

import android.view.View;
import android.widget.Button;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.view.NumberPicker;

public class ToggleButtonClickListener implements Button.OnClickListener {
    public final DeviceControlDialog owner;
    public final SceneSettingsFragment.ActionEntry enabledSetting;
    public final SceneSettingsFragment.ActionEntry timerSetting;
    public final NumberPicker picker;
    public final Button button;
    /**
     * Written only when enabledSetting switches on, and always to false.
     */
    public final SceneSettingsFragment.ActionEntry otherSetting;
    public final Button secondButton;

    public ToggleButtonClickListener(DeviceControlDialog owner,
                               SceneSettingsFragment.ActionEntry enabledSetting, SceneSettingsFragment.ActionEntry timerSetting, NumberPicker picker, Button button,
                               SceneSettingsFragment.ActionEntry otherSetting, Button secondButton) {
        this.owner = owner;
        this.enabledSetting = enabledSetting;
        this.timerSetting = timerSetting;
        this.picker = picker;
        this.button = button;
        this.otherSetting = otherSetting;
        this.secondButton = secondButton;

    }

    @Override
    public void onClick(View view) {
        // enabledSetting.value must be a non-null Boolean, or the cast and unboxing fail.
        if ((Boolean) enabledSetting.value) {
            enabledSetting.value = false;
            timerSetting.value = picker.getSeconds();
            button.setBackgroundResource(DeviceControlDialog.isWhiteMode(owner) ? R.drawable.purple_button : R.drawable.blue_button);
            button.setTextColor(DeviceControlDialog.isWhiteMode(owner) ? owner.getResources().getColor(R.color.white_grey_to_white_click) : owner.getResources().getColor(android.R.color.white));
        } else {
            enabledSetting.value = true;
            // Clearing the partner entry here keeps the two entries from both being true after a
            // click on this button; clicks on secondButton are handled elsewhere.
            otherSetting.value = false;
            timerSetting.value = picker.getSeconds();
            button.setBackgroundResource(DeviceControlDialog.isWhiteMode(owner) ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);

            secondButton.setBackgroundResource(DeviceControlDialog.isWhiteMode(owner) ? R.drawable.purple_button : R.drawable.blue_button);
            button.setTextColor(owner.getResources().getColor(android.R.color.white));
            // Each button's text color tracks its background: white on the solid one, and
            // white_grey_to_white_click on the outlined one when white mode is on.
            secondButton.setTextColor(DeviceControlDialog.isWhiteMode(owner) ? owner.getResources().getColor(R.color.white_grey_to_white_click) : owner.getResources().getColor(android.R.color.white));
        }
    }
}
