/*
 * Selects mode 3 on a heat/cool control. It colors the mode buttons for 3, stores 3 in the mode
 * entry, zeroes the level entry and moves the seek bar to match. The state entry changes only when
 * it is neither 3 nor 4.
 */
package app.ui.control;

import android.graphics.drawable.Drawable;
import android.view.View;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class ModeThreeClickListener implements View.OnClickListener {

    public final DeviceControlDialog owner;
    public final View view;
    public final Drawable drawable;
    public final CircularSeekBar seekBar;
    public final SceneSettingsFragment.ActionEntry modeItem;
    public final SceneSettingsFragment.ActionEntry levelItem;
    public final  SceneSettingsFragment.ActionEntry stateItem;

    public ModeThreeClickListener(DeviceControlDialog owner, View view, Drawable drawable, CircularSeekBar seekBar, SceneSettingsFragment.ActionEntry modeItem, SceneSettingsFragment.ActionEntry stateItem, SceneSettingsFragment.ActionEntry levelItem) {
        this.owner = owner;
        this.view = view;
        this.drawable = drawable;
        this.seekBar = seekBar;
        this.modeItem = modeItem;
        this.stateItem = stateItem;
        this.levelItem = levelItem;
    }

    @Override
    public void onClick(View view) {
        DeviceControlDialog.applyModeColor(owner, this.view, 3, drawable, seekBar);
        modeItem.value = 3;
        // Any state other than 3 or 4 becomes 4 here, not 3, and the seek bar is made interactive.
        if (((int) stateItem.value) != 4 && ((int) stateItem.value) != 3) {
            stateItem.value = 4;
            DeviceControlDialog.setModeState(owner, this.view, 4);
            seekBar.setInteractive(true, false);
        }
        levelItem.value = 0d;
        // Level 0 maps to progress 10 + 0 * 2 = 10.
        seekBar.setProgress(10 + (int) ((double) levelItem.value * 2d));
    }
}
