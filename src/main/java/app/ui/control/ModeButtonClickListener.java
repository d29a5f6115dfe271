/*
 * Handles clicks on a mode button that flips a Boolean entry and coordinates it with setting3,
 * setting4 and three other buttons. On activation it stores the picker's seconds, makes the
 * clicked button solid, switches setting3 off, marks setting4 null, and outlines and disables
 * button1 and button2. On deactivation it stores the seconds and enables those two buttons again.
 * A closing check, run after both branches, sets setting4 to false and highlights button2 once
 * setting and setting3 are both false. Drawables are purple in white mode and blue otherwise, with
 * the solid variant for the active state.
 */
package app.ui.control;

import android.view.View;
import android.widget.Button;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.view.NumberPicker;

public class ModeButtonClickListener implements Button.OnClickListener {
    public final DeviceControlDialog owner;
    public final SceneSettingsFragment.ActionEntry setting;
    /**
     * Gets picker.getSeconds() on each click, in both branches.
     */
    public final SceneSettingsFragment.ActionEntry timerSetting;
    public final NumberPicker picker;
    public final Button button;
    public final Button button1;
    public final Button button2;
    /**
     * Must hold a non-null Boolean, since the closing check unboxes it on every click.
     */
    public final SceneSettingsFragment.ActionEntry setting3;
    public final Button button3;
    /**
     * Never read here; it becomes null on activation and false once both setting and setting3 are
     * off.
     */
    public final SceneSettingsFragment.ActionEntry setting4;

    public ModeButtonClickListener(DeviceControlDialog owner, SceneSettingsFragment.ActionEntry setting, SceneSettingsFragment.ActionEntry timerSetting, NumberPicker picker,
                                   Button button, Button button1, Button button2, SceneSettingsFragment.ActionEntry setting3, Button button3, SceneSettingsFragment.ActionEntry setting4) {
        this.owner = owner;
        this.setting = setting;
        this.timerSetting = timerSetting;
        this.picker = picker;
        this.button = button;
        this.button1 = button1;
        this.button2 = button2;
        this.setting3 = setting3;
        this.button3 = button3;
        this.setting4 = setting4;
    }

    @Override
    public void onClick(View view) {
        // The cast requires setting.value to be a non-null Boolean.
        if ((Boolean) setting.value) {
            setting.value = false;
            timerSetting.value = picker.getSeconds();
            button.setBackgroundResource(DeviceControlDialog.isWhiteMode(owner) ? R.drawable.purple_button : R.drawable.blue_button);
            button.setTextColor(DeviceControlDialog.isWhiteMode(owner) ? owner.getResources().getColor(R.color.white_grey_to_white_click) : owner.getResources().getColor(android.R.color.white));

            // Deactivation only re-enables button1 and button2; whether button2 is highlighted is
            // left to the closing check.
            button1.setEnabled(true);
            button2.setEnabled(true);
        } else {
            setting.value = true;
            timerSetting.value = picker.getSeconds();
            button.setBackgroundResource(DeviceControlDialog.isWhiteMode(owner) ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
            button.setTextColor(owner.getResources().getColor(android.R.color.white));


            // Activation switches setting3 off and gives button3 the outlined look, so the two
            // entries cannot both be true after this click.
            setting3.value =false;
            button3.setBackgroundResource(DeviceControlDialog.isWhiteMode(owner) ? R.drawable.purple_button : R.drawable.blue_button);
            button3.setTextColor(DeviceControlDialog.isWhiteMode(owner) ? owner.getResources().getColor(R.color.white_grey_to_white_click) : owner.getResources().getColor(android.R.color.white));

            // Null is used while the mode is active; the closing check never fires in this branch
            // because setting was just set to true.
            setting4.value = null;

            button2.setBackgroundResource(DeviceControlDialog.isWhiteMode(owner) ? R.drawable.purple_button : R.drawable.blue_button);
            button2.setTextColor(DeviceControlDialog.isWhiteMode(owner) ? owner.getResources().getColor(R.color.white_grey_to_white_click) : owner.getResources().getColor(android.R.color.white));

            button1.setBackgroundResource(DeviceControlDialog.isWhiteMode(owner) ? R.drawable.purple_button : R.drawable.blue_button);
            button1.setTextColor(DeviceControlDialog.isWhiteMode(owner) ? owner.getResources().getColor(R.color.white_grey_to_white_click) : owner.getResources().getColor(android.R.color.white));

            // Disabled after being outlined, so both buttons stay inactive until the mode is
            // switched off.
            button1.setEnabled(false);
            button2.setEnabled(false);

        }

        // Placed after the branch so it sees the updated setting. Example: switching off while
        // setting3 is false sets setting4 to false, makes button2 solid and enables both buttons.
        // Switching off while setting3 is true skips this block, leaving button2 outlined but
        // enabled.
        if(!((Boolean) setting3.value) && !((Boolean) setting.value)){
            setting4.value = false;
            button2.setBackgroundResource(DeviceControlDialog.isWhiteMode(owner) ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
            button2.setTextColor(owner.getResources().getColor(android.R.color.white));
            button1.setEnabled(true);
            button2.setEnabled(true);
        }

    }
}
