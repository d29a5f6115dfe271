/*
 * Copies the seconds shown by a NumberPicker into an action entry whenever the picker's value
 * changes.
 */
package app.ui.control;

import cz.dratemex.ihcmarf.view.NumberPicker;

public class AltSecondsPickerListener implements NumberPicker.OnValueChangeListener {
    public final DeviceControlDialog owner;
    public final SceneSettingsFragment.ActionEntry setting;
    public final NumberPicker picker;

    public AltSecondsPickerListener(DeviceControlDialog owner, SceneSettingsFragment.ActionEntry setting, NumberPicker picker) {
        this.owner = owner;
        this.setting = setting;
        this.picker = picker;
    }

    @Override
    public void onValueChange(int id, int idX, int idY) {
        // The three callback arguments are ignored, and the value is read back from picker so that
        // setting holds whatever getSeconds returns after the change.
        setting.value = picker.getSeconds();
    }
}
