/*
 * On each picker change, copies the picker's getSeconds() value into its action entry; the
 * callback's three arguments are not used.
 */
package app.ui.control;

public class HeatingSecondsListener implements cz.dratemex.ihcmarf.view.NumberPicker.OnValueChangeListener {
    public final DeviceControlDialog owner;
    public final SceneSettingsFragment.ActionEntry state;
    public final cz.dratemex.ihcmarf.view.NumberPicker picker;

    public HeatingSecondsListener(DeviceControlDialog owner, SceneSettingsFragment.ActionEntry state, cz.dratemex.ihcmarf.view.NumberPicker picker) {
        this.owner = owner;
        this.state = state;
        this.picker = picker;
    }

    @Override
    public void onValueChange(int first, int second, int third) {
        // The value comes from the picker rather than the arguments, so the entry always holds the
        // picker's whole current setting.
        state.value = this.picker.getSeconds();
    }
}
