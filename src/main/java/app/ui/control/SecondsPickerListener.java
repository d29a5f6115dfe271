/*
 * Updates an action entry with the picker's current seconds on every value change of the picker.
 */
package app.ui.control;

import cz.dratemex.ihcmarf.view.NumberPicker;

public class SecondsPickerListener implements NumberPicker.OnValueChangeListener {
    public final DeviceControlDialog owner;
    public final SceneSettingsFragment.ActionEntry setting;
    public final NumberPicker picker;

    public SecondsPickerListener(DeviceControlDialog owner, SceneSettingsFragment.ActionEntry setting, NumberPicker picker) {
        this.owner = owner;
        this.setting = setting;
        this.picker = picker;
    }

    @Override
    public void onValueChange(int id, int idX, int idY) {
        // The callback's own int arguments are not used; getSeconds on the stored picker supplies
        // the value.
        setting.value = picker.getSeconds();
    }
}
