/*
 * Keeps one action entry in step with a number picker: every value change copies the picker's
 * seconds into that entry's value.
 */
package app.ui.control;

import cz.dratemex.ihcmarf.view.NumberPicker;

public class CloseDelayPickerListener implements NumberPicker.OnValueChangeListener {
    public final DeviceControlDialog controller;
    public final SceneSettingsFragment.ActionEntry delayHolder;
    public final NumberPicker picker;

    public CloseDelayPickerListener(DeviceControlDialog controller, SceneSettingsFragment.ActionEntry delayHolder, NumberPicker picker) {
        this.controller = controller;
        this.delayHolder = delayHolder;
        this.picker = picker;
    }

    @Override
    public void onValueChange(int picker1, int oldVal, int newVal) {
        // The int arguments are ignored; the value comes from getSeconds on the picker passed to
        // the constructor.
        delayHolder.value = picker.getSeconds();
    }
}
