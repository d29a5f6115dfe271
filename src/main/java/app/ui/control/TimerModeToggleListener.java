/*
 * Toggles an automatic mode in a timer control and keeps the on, off and timer buttons consistent
 * with it. Turning the mode on saves the picker's seconds, clears the stop entry and sets the
 * clear entry to null. It also outlines the timer, on and off buttons and disables on and off.
 * Turning it off saves the seconds again and enables on and off. If stop is also false, it sets
 * clear to false and makes off solid.
 */
package app.ui.control;

import android.view.View;
import android.widget.Button;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.view.NumberPicker;

public class TimerModeToggleListener implements View.OnClickListener {
    public final DeviceControlDialog controller;
    /**
     * Flipped on every click; the final block reads its new value.
     */
    public final SceneSettingsFragment.ActionEntry modeFlag;
    /**
     * Written with picker.getSeconds() in both branches, so each click saves the picker's current
     * value.
     */
    public final SceneSettingsFragment.ActionEntry secondsHolder;
    public final NumberPicker picker;
    public final Button autoButton;
    public final Button onButton;
    public final Button offButton;
    public final SceneSettingsFragment.ActionEntry stopFlag;
    public final Button timerButton;
    /**
     * Becomes null when the mode is turned on, and false when the mode is turned off while stop is
     * false.
     */
    public final SceneSettingsFragment.ActionEntry clearFlag;

    public TimerModeToggleListener(DeviceControlDialog controller, SceneSettingsFragment.ActionEntry modeFlag, SceneSettingsFragment.ActionEntry secondsHolder, NumberPicker picker, Button autoButton, Button onButton, Button offButton, SceneSettingsFragment.ActionEntry stopFlag, Button timerButton, SceneSettingsFragment.ActionEntry clearFlag) {
        this.controller = controller;
        this.modeFlag = modeFlag;
        this.secondsHolder = secondsHolder;
        this.picker = picker;
        this.autoButton = autoButton;
        this.onButton = onButton;
        this.offButton = offButton;
        this.stopFlag = stopFlag;
        this.timerButton = timerButton;
        this.clearFlag = clearFlag;
    }

    @Override
    public void onClick(View v) {
        // The cast unboxes modeFlag, and the later one unboxes stopFlag, so both must hold a
        // Boolean and not null.
        if ((boolean) modeFlag.value) {
            modeFlag.value = false;
            secondsHolder.value = picker.getSeconds();
            autoButton.setBackgroundResource(DeviceControlDialog.isWhiteMode(controller) ? R.drawable.purple_button : R.drawable.blue_button);
            autoButton.setTextColor(DeviceControlDialog.isWhiteMode(controller) ? controller.getResources().getColor(R.color.white_grey_to_white_click) : controller.getResources().getColor(android.R.color.white));
            onButton.setEnabled(true);
            offButton.setEnabled(true);
        } else {
            modeFlag.value = true;
            secondsHolder.value = picker.getSeconds();
            autoButton.setBackgroundResource(DeviceControlDialog.isWhiteMode(controller) ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
            autoButton.setTextColor(controller.getResources().getColor(android.R.color.white));
            // Turning the mode on clears stop and sets clear to null, and the timer, off and on
            // buttons are redrawn outlined.
            stopFlag.value = false;
            timerButton.setBackgroundResource(DeviceControlDialog.isWhiteMode(controller) ? R.drawable.purple_button : R.drawable.blue_button);
            timerButton.setTextColor(DeviceControlDialog.isWhiteMode(controller) ? controller.getResources().getColor(R.color.white_grey_to_white_click) : controller.getResources().getColor(android.R.color.white));
            clearFlag.value = null;
            offButton.setBackgroundResource(DeviceControlDialog.isWhiteMode(controller) ? R.drawable.purple_button : R.drawable.blue_button);
            offButton.setTextColor(DeviceControlDialog.isWhiteMode(controller) ? controller.getResources().getColor(R.color.white_grey_to_white_click) : controller.getResources().getColor(android.R.color.white));
            onButton.setBackgroundResource(DeviceControlDialog.isWhiteMode(controller) ? R.drawable.purple_button : R.drawable.blue_button);
            onButton.setTextColor(DeviceControlDialog.isWhiteMode(controller) ? controller.getResources().getColor(R.color.white_grey_to_white_click) : controller.getResources().getColor(android.R.color.white));
            // On and off are disabled while the mode is on and enabled again when it is turned
            // off.
            onButton.setEnabled(false);
            offButton.setEnabled(false);
        }
        // Sees the mode after the toggle, so it runs only when the mode was just turned off.
        // Testing mode first and stop second gives the same outcome as the reverse order. Example:
        // mode true and stop false; a click sets mode false, then clear becomes false and off
        // turns solid.
        if (!((boolean) modeFlag.value)) {
            // When stop is true the off button keeps the outlined look and clear is left
            // unchanged.
            if (!((boolean) stopFlag.value)) {
                clearFlag.value = false;
                offButton.setBackgroundResource(DeviceControlDialog.isWhiteMode(controller) ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
                offButton.setTextColor(controller.getResources().getColor(android.R.color.white));
                onButton.setEnabled(true);
                offButton.setEnabled(true);
            }
        }
    }
}
