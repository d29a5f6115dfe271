/*
 * Copies the picker's total in seconds into the entry on every value change, ignoring the old and
 * new values passed in.
 */
package app.ui.control;

import cz.dratemex.ihcmarf.view.NumberPicker;

public class TimedOffPickerListener implements NumberPicker.OnValueChangeListener {

    public final DeviceControlDialog presenter;
    public final SceneSettingsFragment.ActionEntry item;
    public final NumberPicker picker;
    public TimedOffPickerListener(DeviceControlDialog presenter, SceneSettingsFragment.ActionEntry item, NumberPicker picker) {
        this.presenter = presenter;
        this.item = item;
        this.picker = picker;
    }

    @Override
    public void onValueChange(int picker, int oldVal, int newVal) {
        // The int parameter named picker shadows the field, so this.picker is needed to reach the
        // widget.
        item.value = this.picker.getSeconds();
    }
}
