/*
 * Copies the picker's seconds into one action entry whenever the picker's value changes, keeping
 * the entry in step with the picker.
 */
package app.ui.control;

import cz.dratemex.ihcmarf.view.NumberPicker;

public class OpenDelayPickerListener implements NumberPicker.OnValueChangeListener {
    public final DeviceControlDialog controller;
    public final SceneSettingsFragment.ActionEntry secondsHolder;
    public final NumberPicker picker;

    public OpenDelayPickerListener(DeviceControlDialog controller, SceneSettingsFragment.ActionEntry secondsHolder, NumberPicker picker) {
        this.controller = controller;
        this.secondsHolder = secondsHolder;
        this.picker = picker;
    }

    @Override
    public void onValueChange(int picker1, int oldVal, int newVal) {
        // The supplied int arguments are ignored; the seconds come from getSeconds on the stored
        // picker.
        secondsHolder.value = this.picker.getSeconds();
    }
}
