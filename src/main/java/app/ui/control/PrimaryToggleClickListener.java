/*
 * Toggles a Boolean mode entry and keeps a timed value and two buttons in step with it. Switching
 * off restyles only the primary button. Switching on also clears the secondary entry and draws the
 * secondary button as off, so the two entries are never both true after a click. In both cases the
 * time entry takes the picker's current seconds.
 */
package app.ui.control;

import android.view.View;
import android.widget.Button;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.view.NumberPicker;

public class PrimaryToggleClickListener implements View.OnClickListener {

    public final DeviceControlDialog presenter;
    public final SceneSettingsFragment.ActionEntry modeItem;
    public final SceneSettingsFragment.ActionEntry timeItem;
    public final NumberPicker picker;
    public final Button primaryButton;
    public final Button secondaryButton;
    public final SceneSettingsFragment.ActionEntry secondaryItem;

    public PrimaryToggleClickListener(DeviceControlDialog presenter, SceneSettingsFragment.ActionEntry modeItem, SceneSettingsFragment.ActionEntry timeItem, NumberPicker picker, Button bt, SceneSettingsFragment.ActionEntry secondaryItem, Button bt2) {
        this.presenter = presenter;
        this.modeItem = modeItem;
        this.timeItem = timeItem;
        this.picker = picker;
        this.primaryButton = bt;
        this.secondaryItem = secondaryItem;
        this.secondaryButton = bt2;

    }


    @Override
    public void onClick(View view) {
        // The cast requires the entry to hold a Boolean. The time is captured in both branches, so
        // switching off still records the picker's duration.
        if ((Boolean) modeItem.value) {
            modeItem.value = false;
            timeItem.value = picker.getSeconds();
            primaryButton.setBackgroundResource(DeviceControlDialog.isWhiteMode(presenter)?R.drawable.purple_button:R.drawable.blue_button);
            primaryButton.setTextColor(DeviceControlDialog.isWhiteMode(presenter) ?presenter.getResources().getColor(R.color.white_grey_to_white_click):presenter.getResources().getColor(android.R.color.white));
        } else {
            modeItem.value = true;
            secondaryItem.value = false;

            timeItem.value = picker.getSeconds();
            primaryButton.setBackgroundResource(DeviceControlDialog.isWhiteMode(presenter)?R.drawable.purple_solid_button:R.drawable.blue_solid_button);

            // The secondary button is drawn unselected: outlined purple in white mode and blue
            // otherwise, with the matching text color set below.
            secondaryButton.setBackgroundResource(DeviceControlDialog.isWhiteMode(presenter)?R.drawable.purple_button:R.drawable.blue_button);
            primaryButton.setTextColor(presenter.getResources().getColor(android.R.color.white));
            secondaryButton.setTextColor(DeviceControlDialog.isWhiteMode(presenter) ?presenter.getResources().getColor(R.color.white_grey_to_white_click):presenter.getResources().getColor(android.R.color.white));
        }


    }
}
