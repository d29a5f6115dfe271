/*
 * Toggles a timer from a button, keeping the on/off state in the owner through isOn and setOn
 * rather than in the action entry. Turning on stores the picker's seconds in setting. Turning off
 * stores 0, so setting holds 0 whenever this listener last switched the timer off.
 */
package app.ui.control;

import android.view.View;
import android.widget.Button;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.view.NumberPicker;

public class TimerToggleClickListener implements Button.OnClickListener {
    public final DeviceControlDialog owner;
    public final SceneSettingsFragment.ActionEntry setting;
    public final Button button;
    public final NumberPicker picker;

    public TimerToggleClickListener(DeviceControlDialog owner, SceneSettingsFragment.ActionEntry setting, Button button, NumberPicker picker) {
        this.owner = owner;
        this.setting = setting;
        this.button = button;
        this.picker = picker;
    }

    @Override
    public void onClick(View view) {
        // The owner's on flag is shared with any other listener given the same owner, such as
        // LockTouchListener, which sets it to false when arming.
        if (DeviceControlDialog.isOn((owner))) {
            DeviceControlDialog.setOn(owner, false);
            setting.value = 0;
            button.setBackgroundResource(DeviceControlDialog.isWhiteMode(owner) ? R.drawable.purple_button : R.drawable.blue_button);
            button.setTextColor(DeviceControlDialog.isWhiteMode(owner) ? owner.getResources().getColor(R.color.white_grey_to_white_click) : owner.getResources().getColor(android.R.color.white));

        } else {
            DeviceControlDialog.setOn(owner, true);
            // Seconds are read only at the moment of turning on; later picker changes are not
            // copied into setting by this listener.
            setting.value = picker.getSeconds();
            button.setBackgroundResource(DeviceControlDialog.isWhiteMode(owner) ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
            button.setTextColor(owner.getResources().getColor(android.R.color.white));
        }

    }
}
