/*
 * Handles clicks on a mode button that toggles a Boolean action entry and keeps three related
 * entries and four buttons consistent. Turning the mode on records the picker's seconds,
 * highlights the clicked button, clears setting3, sets setting4 to null, and outlines and disables
 * button1 and button2. Turning it off records the seconds and re-enables those two buttons. A
 * final check after either branch restores setting4 to false and highlights button2 when neither
 * setting nor setting3 is on. Colors follow the owner's white mode: purple drawables there and
 * blue otherwise, with the solid variant marking the active button.
 */
package app.ui.control;

import android.view.View;
import android.widget.Button;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.view.NumberPicker;

public class AltModeButtonClickListener implements Button.OnClickListener {
    public final DeviceControlDialog owner;
    public final SceneSettingsFragment.ActionEntry setting;
    /**
     * Receives the picker's seconds on every click, whichever way the toggle goes.
     */
    public final SceneSettingsFragment.ActionEntry timerSetting;
    public final NumberPicker picker;
    public final Button button;
    public final Button button1;
    public final Button button2;
    /**
     * Read unboxed as a Boolean in the final check, so it must hold a non-null Boolean before any
     * click.
     */
    public final SceneSettingsFragment.ActionEntry setting3;
    public final Button button3;
    /**
     * Only written here: set to null when the mode turns on, and to false when both setting and
     * setting3 end up off.
     */
    public final SceneSettingsFragment.ActionEntry setting4;

    public AltModeButtonClickListener(DeviceControlDialog owner, SceneSettingsFragment.ActionEntry setting, SceneSettingsFragment.ActionEntry timerSetting, NumberPicker picker,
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
        // setting.value must be a non-null Boolean, because the cast and unboxing fail otherwise.
        if ((Boolean) setting.value) {
            setting.value = false;
            timerSetting.value = picker.getSeconds();
            button.setBackgroundResource(DeviceControlDialog.isWhiteMode(owner) ? R.drawable.purple_button : R.drawable.blue_button);
            button.setTextColor(DeviceControlDialog.isWhiteMode(owner) ? owner.getResources().getColor(R.color.white_grey_to_white_click) : owner.getResources().getColor(android.R.color.white));

            // Turning off only re-enables button1 and button2; their highlight is decided by the
            // final check below.
            button1.setEnabled(true);
            button2.setEnabled(true);
        } else {
            setting.value = true;
            timerSetting.value = picker.getSeconds();
            button.setBackgroundResource(DeviceControlDialog.isWhiteMode(owner) ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
            button.setTextColor(owner.getResources().getColor(android.R.color.white));

            // Turning the mode on forces setting3 off and outlines button3, so after this click
            // the two entries are never both true.
            setting3.value = false;
            button3.setBackgroundResource(DeviceControlDialog.isWhiteMode(owner) ? R.drawable.purple_button : R.drawable.blue_button);
            button3.setTextColor(DeviceControlDialog.isWhiteMode(owner) ? owner.getResources().getColor(R.color.white_grey_to_white_click) : owner.getResources().getColor(android.R.color.white));

            // Null rather than false is stored while the mode is on, and the final check cannot
            // overwrite it in this branch because setting is now true.
            setting4.value = null;

            button2.setBackgroundResource(DeviceControlDialog.isWhiteMode(owner) ? R.drawable.purple_button : R.drawable.blue_button);
            button2.setTextColor(DeviceControlDialog.isWhiteMode(owner) ? owner.getResources().getColor(R.color.white_grey_to_white_click) : owner.getResources().getColor(android.R.color.white));

            button1.setBackgroundResource(DeviceControlDialog.isWhiteMode(owner) ? R.drawable.purple_button : R.drawable.blue_button);
            button1.setTextColor(DeviceControlDialog.isWhiteMode(owner) ? owner.getResources().getColor(R.color.white_grey_to_white_click) : owner.getResources().getColor(android.R.color.white));

            // Disabling comes after the restyle, so both buttons stay outlined and unclickable
            // until the mode is turned off again.
            button1.setEnabled(false);
            button2.setEnabled(false);

        }
        // Runs after the branch so it sees the new setting value. Example: turning off with
        // setting3 false sets setting4 to false, makes button2 solid and enables both buttons.
        // Turning off with setting3 true leaves button2 outlined but enabled.
        if(!((Boolean) setting.value) && !((Boolean) setting3.value)){
            setting4.value = false;
            button2.setBackgroundResource(DeviceControlDialog.isWhiteMode(owner) ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
            button2.setTextColor(owner.getResources().getColor(android.R.color.white));
            button1.setEnabled(true);
            button2.setEnabled(true);
        }
    }
}
