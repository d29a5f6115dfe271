/*
 * Toggles an automatic mode in a timer control and keeps the on, off and timer buttons consistent
 * with it. Turning the mode on stores the picker's seconds, clears the stop entry and sets the
 * clear entry to null. It also outlines the timer, on and off buttons and disables on and off.
 * Turning it off stores the seconds again and re-enables on and off. If the stop entry is also
 * false, it sets the clear entry to false and draws off as solid.
 */
package app.ui.control;

import android.view.View;
import android.widget.Button;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.view.NumberPicker;

public class TimerModeSwitchListener implements View.OnClickListener {
    public final DeviceControlDialog controller;
    /**
     * Read and flipped on every click; its new value decides which branch of the final block runs.
     */
    public final SceneSettingsFragment.ActionEntry modeFlag;
    /**
     * Receives picker.getSeconds() in both branches, so the current picker value is saved
     * whichever way the mode flips.
     */
    public final SceneSettingsFragment.ActionEntry secondsHolder;
    public final NumberPicker picker;
    public final Button autoButton;
    public final Button onButton;
    public final Button offButton;
    public final SceneSettingsFragment.ActionEntry stopFlag;
    public final Button timerButton;
    /**
     * Holds three states here: null while the mode is on, false after the mode is switched off
     * with stop false, or whatever it held before.
     */
    public final SceneSettingsFragment.ActionEntry clearFlag;

    public TimerModeSwitchListener(DeviceControlDialog controller, SceneSettingsFragment.ActionEntry modeFlag, SceneSettingsFragment.ActionEntry secondsHolder, NumberPicker picker, Button autoButton, Button onButton, Button offButton, SceneSettingsFragment.ActionEntry stopFlag, Button timerButton, SceneSettingsFragment.ActionEntry clearFlag) {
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
        // modeFlag and stopFlag are unboxed, so each must hold a Boolean; only clearFlag may be
        // null.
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
            // Selecting the mode clears stop and leaves clear null, and the timer, off and on
            // buttons are drawn outlined.
            stopFlag.value = false;
            timerButton.setBackgroundResource(DeviceControlDialog.isWhiteMode(controller) ? R.drawable.purple_button : R.drawable.blue_button);
            timerButton.setTextColor(DeviceControlDialog.isWhiteMode(controller) ? controller.getResources().getColor(R.color.white_grey_to_white_click) : controller.getResources().getColor(android.R.color.white));
            clearFlag.value = null;
            offButton.setBackgroundResource(DeviceControlDialog.isWhiteMode(controller) ? R.drawable.purple_button : R.drawable.blue_button);
            offButton.setTextColor(DeviceControlDialog.isWhiteMode(controller) ? controller.getResources().getColor(R.color.white_grey_to_white_click) : controller.getResources().getColor(android.R.color.white));
            onButton.setBackgroundResource(DeviceControlDialog.isWhiteMode(controller) ? R.drawable.purple_button : R.drawable.blue_button);
            onButton.setTextColor(DeviceControlDialog.isWhiteMode(controller) ? controller.getResources().getColor(R.color.white_grey_to_white_click) : controller.getResources().getColor(android.R.color.white));
            // On and off stay disabled while the mode is set; turning the mode off enables them
            // again.
            onButton.setEnabled(false);
            offButton.setEnabled(false);
        }
        // Runs after the toggle, so it sees the new mode and acts only when the mode was just
        // turned off while stop is false. Example: mode true and stop false; a click sets mode
        // false, then this block sets clear false and draws off solid. With stop true, off keeps
        // its outlined look.
        if (!((boolean) stopFlag.value)) {
            if (!((boolean) modeFlag.value)) {
                clearFlag.value = false;
                offButton.setBackgroundResource(DeviceControlDialog.isWhiteMode(controller) ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
                offButton.setTextColor(controller.getResources().getColor(android.R.color.white));
                onButton.setEnabled(true);
                offButton.setEnabled(true);
            }
        }
    }
}
