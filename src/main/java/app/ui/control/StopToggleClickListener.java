/*
 * Toggles a stop entry from a RelativeLayout-based button. When stop turns on, it also clears the
 * up and down entries, so stop is never true alongside either of them after this click.
 * Backgrounds are set on the layout fields directly, while text colors go through the owner's
 * setTextColorById using the ids txtStop, txtUp and txtDown under view. Turning stop off restyles
 * only its own layout and leaves upSetting and downSetting as they were.
 */
package app.ui.control;

import android.view.View;
import android.widget.RelativeLayout;

import cz.dratemex.ihc_marf_us.R;

public class StopToggleClickListener implements View.OnClickListener {
    public final DeviceControlDialog owner;
    public final SceneSettingsFragment.ActionEntry setting;
    public final RelativeLayout layout;
    public final View view;
    /**
     * upSetting and downSetting are only written, never read, and only in the branch that turns
     * stop on.
     */
    public final SceneSettingsFragment.ActionEntry upSetting;
    public final SceneSettingsFragment.ActionEntry downSetting;
    public final RelativeLayout layout1;
    public final RelativeLayout layout2;

    public StopToggleClickListener(DeviceControlDialog owner,
                                   SceneSettingsFragment.ActionEntry setting, RelativeLayout layout, View view, SceneSettingsFragment.ActionEntry upSetting, SceneSettingsFragment.ActionEntry downSetting,
                                   RelativeLayout layout1, RelativeLayout layout2) {
        this.owner = owner;
        this.setting = setting;
        this.layout = layout;
        this.view = view;
        this.upSetting = upSetting;
        this.downSetting = downSetting;
        this.layout1 = layout1;
        this.layout2 = layout2;
    }

    @Override
    public void onClick(View hidden) {
        // setting.value must hold a non-null Boolean for the cast.
        if ((Boolean) setting.value) {
            setting.value = false;

            layout.setBackgroundResource(DeviceControlDialog.isWhiteMode(owner) ? R.drawable.purple_button : R.drawable.blue_button);
            DeviceControlDialog.setTextColorById(owner, view, R.id.txtStop, DeviceControlDialog.isWhiteMode(owner) ? owner.getResources().getColor(R.color.white_grey_to_white_click) : owner.getResources().getColor(android.R.color.white));
        } else {
            setting.value = true;
            // Both directions are cleared before any restyling, so the stored values are settled
            // before the view calls below.
            upSetting.value = false;
            downSetting.value = false;

            layout.setBackgroundResource(DeviceControlDialog.isWhiteMode(owner) ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
            DeviceControlDialog.setTextColorById(owner, view, R.id.txtStop, owner.getResources().getColor(android.R.color.white));

            // layout1 is paired with the txtUp label and layout2 with txtDown, matching the order
            // of upSetting and downSetting.
            layout1.setBackgroundResource(DeviceControlDialog.isWhiteMode(owner) ? R.drawable.purple_button : R.drawable.blue_button);
            DeviceControlDialog.setTextColorById(owner, view, R.id.txtUp, DeviceControlDialog.isWhiteMode(owner) ? owner.getResources().getColor(R.color.white_grey_to_white_click) : owner.getResources().getColor(android.R.color.white));

            layout2.setBackgroundResource(DeviceControlDialog.isWhiteMode(owner) ? R.drawable.purple_button : R.drawable.blue_button);
            DeviceControlDialog.setTextColorById(owner, view, R.id.txtDown, DeviceControlDialog.isWhiteMode(owner) ? owner.getResources().getColor(R.color.white_grey_to_white_click) : owner.getResources().getColor(android.R.color.white));
        }
    }
}
