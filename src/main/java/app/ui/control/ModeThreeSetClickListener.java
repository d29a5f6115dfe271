/*
 * Marks state 3 on the dialog's mode controls, stores 3 in the entry and makes the seek bar
 * interactive. The mode and level entries are left untouched.
 */
package app.ui.control;

import android.view.View;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class ModeThreeSetClickListener implements View.OnClickListener {

    public final DeviceControlDialog owner;
    public final View view;
    public final SceneSettingsFragment.ActionEntry item;
    public final CircularSeekBar seekBar;

    public ModeThreeSetClickListener(DeviceControlDialog owner, View view, SceneSettingsFragment.ActionEntry item, CircularSeekBar seekBar) {
        this.owner = owner;
        this.view = view;
        this.item = item;
        this.seekBar = seekBar;
    }

    @Override
    public void onClick(View view) {
        // Uses the layout captured at construction rather than the clicked view.
        DeviceControlDialog.setModeState(owner, this.view, 3);
        item.value = 3;
        seekBar.setInteractive(true, false);
    }
}
