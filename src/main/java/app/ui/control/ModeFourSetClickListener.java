/*
 * Marks state 4 on the dialog's mode controls, stores 4 in the entry and makes the seek bar
 * interactive. The mode and level entries are not touched.
 */
package app.ui.control;

import android.view.View;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class ModeFourSetClickListener implements View.OnClickListener {

    public final DeviceControlDialog owner;
    public final View view;
    public final SceneSettingsFragment.ActionEntry item;
    public final CircularSeekBar seekBar;

    public ModeFourSetClickListener(DeviceControlDialog owner, View view, SceneSettingsFragment.ActionEntry item, CircularSeekBar seekBar) {
        this.owner = owner;
        this.view = view;
        this.item = item;
        this.seekBar = seekBar;
    }

    @Override
    public void onClick(View view) {
        // this.view is the dialog layout captured at construction; the clicked view argument is
        // not used.
        DeviceControlDialog.setModeState(owner, this.view, 4);
        item.value = 4;
        seekBar.setInteractive(true, false);
    }
}
