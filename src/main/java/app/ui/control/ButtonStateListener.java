/*
 * Toggles one boolean action entry from a button in the device control dialog and restyles three
 * button layouts to match. Selecting the entry sets the two other entries to false, so it is then
 * the only one true. Deselecting it restyles only its own layout. The white-theme flag picks
 * purple drawables; otherwise they are blue.
 */
package app.ui.control;

import android.view.View;
import android.widget.RelativeLayout;

import cz.dratemex.ihc_marf_us.R;

public class ButtonStateListener implements View.OnClickListener {
    public final DeviceControlDialog owner;
    public final SceneSettingsFragment.ActionEntry state;
    public final RelativeLayout heatLayout;
    public final View view;
    public final SceneSettingsFragment.ActionEntry heatState;
    public final SceneSettingsFragment.ActionEntry coolState;
    public final RelativeLayout blindLayout;
    public final RelativeLayout upLayout;


    public ButtonStateListener(DeviceControlDialog owner, SceneSettingsFragment.ActionEntry state, RelativeLayout heatLayout, View view, SceneSettingsFragment.ActionEntry heatState, SceneSettingsFragment.ActionEntry coolState, RelativeLayout blindLayout, RelativeLayout upLayout) {
        this.owner = owner;
        this.state = state;
        this.heatLayout = heatLayout;
        this.view = view;
        this.heatState = heatState;
        this.coolState = coolState;
        this.blindLayout = blindLayout;
        this.upLayout = upLayout;
    }

    @Override
    public void onClick(View v) {
        // The entry's value must hold a Boolean, since it is cast and unboxed here.
        if ((boolean) state.value) {
            state.value = false;
            // Deselected: an outlined drawable, and txtDown gets the grey click color in the white
            // theme or plain white otherwise.
            heatLayout.setBackgroundResource(!DeviceControlDialog.isWhiteTheme(owner) ? R.drawable.blue_button : R.drawable.purple_button);
            DeviceControlDialog.setTextColor(owner, view, R.id.txtDown, DeviceControlDialog.isWhiteTheme(owner) ? owner.getResources().getColor(R.color.white_grey_to_white_click) : owner.getResources().getColor(android.R.color.white));
        } else {
            state.value = true;
            // Clearing the other two entries keeps them from staying true alongside this one.
            heatState.value = false;
            coolState.value = false;
            // Selected: this layout gets the solid drawable with white txtDown text, while the
            // other two get outlined drawables and theme text colors on txtStop and txtUp.
            this.heatLayout.setBackgroundResource(DeviceControlDialog.isWhiteTheme(owner) ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
            DeviceControlDialog.setTextColor(owner, view, R.id.txtDown, owner.getResources().getColor(android.R.color.white));
            blindLayout.setBackgroundResource(DeviceControlDialog.isWhiteTheme(owner) ? R.drawable.purple_button : R.drawable.blue_button);
            DeviceControlDialog.setTextColor(owner, view, R.id.txtStop, DeviceControlDialog.isWhiteTheme(owner) ? owner.getResources().getColor(R.color.white_grey_to_white_click) : owner.getResources().getColor(android.R.color.white));
            upLayout.setBackgroundResource(!DeviceControlDialog.isWhiteTheme(owner) ? R.drawable.blue_button : R.drawable.purple_button);
            DeviceControlDialog.setTextColor(owner, view, R.id.txtUp, DeviceControlDialog.isWhiteTheme(owner) ? owner.getResources().getColor(R.color.white_grey_to_white_click) : owner.getResources().getColor(android.R.color.white));
        }
    }
}
