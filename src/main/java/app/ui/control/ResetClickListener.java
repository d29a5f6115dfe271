/*
 * Sets an action entry to false on each click and restyles a pair of buttons: button gets the
 * solid, highlighted look, and button1 the outlined one. Nothing is read first, so repeated clicks
 * leave the same state.
 */
package app.ui.control;

import android.view.View;
import android.widget.Button;

import cz.dratemex.ihc_marf_us.R;

public class ResetClickListener implements Button.OnClickListener {
    public final DeviceControlDialog owner;
    public final SceneSettingsFragment.ActionEntry setting;
    public final Button button;
    public final Button button1;

    public ResetClickListener(DeviceControlDialog owner, SceneSettingsFragment.ActionEntry setting, Button button, Button button1) {
        this.owner = owner;
        this.setting = setting;
        this.button = button;
        this.button1 = button1;
    }

    @Override
    public void onClick(View view) {
        // The previous value is overwritten without being checked, so setting may hold anything
        // before the click.
        setting.value = false;
        button.setBackgroundResource(DeviceControlDialog.isWhiteMode(owner) ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
        button.setTextColor(owner.getResources().getColor(android.R.color.white));

        // The outlined button's text is white_grey_to_white_click in white mode and plain white
        // otherwise, while the solid button's text is always white.
        button1.setBackgroundResource(DeviceControlDialog.isWhiteMode(owner) ? R.drawable.purple_button : R.drawable.blue_button);
        button1.setTextColor(DeviceControlDialog.isWhiteMode(owner) ? owner.getResources().getColor(R.color.white_grey_to_white_click) : owner.getResources().getColor(android.R.color.white));
    }
}
