/*
 * On every change, writes the number picker's getSeconds() value into its action entry, ignoring
 * the three values the callback passes.
 */
package app.ui.control;

public class CoolingSecondsListener implements cz.dratemex.ihcmarf.view.NumberPicker.OnValueChangeListener {
    public final DeviceControlDialog owner;
    public final SceneSettingsFragment.ActionEntry state;
    public final cz.dratemex.ihcmarf.view.NumberPicker picker;

    public CoolingSecondsListener(DeviceControlDialog owner, SceneSettingsFragment.ActionEntry state, cz.dratemex.ihcmarf.view.NumberPicker picker) {
        this.owner = owner;
        this.state = state;
        this.picker = picker;
    }

    @Override
    public void onValueChange(int first, int second, int third) {
        // Reading the picker itself makes the entry follow its full current value.
        state.value = this.picker.getSeconds();
    }
}
