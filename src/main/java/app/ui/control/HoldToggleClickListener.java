/*
 * Toggles an on/off hold flag kept on the dialog and mirrors it into a scene action entry and a
 * button. Switching off sets the entry's value to 0. Switching on stores the picker's current
 * seconds, so the stored value also serves as the duration. Purple drawables are used in white
 * mode and blue ones otherwise, with a solid background marking the on state.
 */
package app.ui.control;

import android.view.View;
import android.widget.Button;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.view.NumberPicker;

public class HoldToggleClickListener implements View.OnClickListener {


    public final DeviceControlDialog presenter;
    public final SceneSettingsFragment.ActionEntry item;
    public final Button button;
    public final NumberPicker picker;
    public HoldToggleClickListener(DeviceControlDialog presenter, SceneSettingsFragment.ActionEntry item, Button imgbt, NumberPicker picker) {
        this.presenter = presenter;
        this.item = item;
        this.button = imgbt;
        this.picker = picker;

    }

    @Override
    public void onClick(View view) {

        // The dialog's flag decides the branch, not the entry, and each click writes the entry
        // from that flag.
        if (DeviceControlDialog.isOn(presenter)) {
            DeviceControlDialog.setOn(presenter, false);

             item.value = 0;
            button.setBackgroundResource(DeviceControlDialog.isWhiteMode(presenter)?R.drawable.purple_button:R.drawable.blue_button);
            button.setTextColor(DeviceControlDialog.isWhiteMode(presenter) ?presenter.getResources().getColor(R.color.white_grey_to_white_click):presenter.getResources().getColor(android.R.color.white));
        } else {
            DeviceControlDialog.setOn(presenter, true);
             item.value = picker.getSeconds();
            button.setBackgroundResource(DeviceControlDialog.isWhiteMode(presenter)?R.drawable.purple_solid_button:R.drawable.blue_solid_button);
            button.setTextColor(presenter.getResources().getColor(android.R.color.white));
        }

    }
}
