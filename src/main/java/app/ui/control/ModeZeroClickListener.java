/*
 * Returns a heat/cool control to mode 0. It resets and recolors the mode buttons, zeroes the mode
 * and level entries and puts the seek bar at the matching progress. It then sets state 1 and makes
 * the bar interactive.
 */
package app.ui.control;

import android.graphics.drawable.Drawable;
import android.view.View;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class ModeZeroClickListener implements View.OnClickListener {

    public final DeviceControlDialog owner;
    public final View view;
    public final Drawable drawable;
    public final CircularSeekBar seekBar;
    public final SceneSettingsFragment.ActionEntry modeItem;
    public final SceneSettingsFragment.ActionEntry levelItem;
    public final  SceneSettingsFragment.ActionEntry stateItem;

    /**
     * The constructor takes mode, then level, then state; the mode 3 and mode 4 listeners take
     * state before level.
     */
    public ModeZeroClickListener(DeviceControlDialog owner, View view, Drawable drawable, CircularSeekBar seekBar, SceneSettingsFragment.ActionEntry modeItem, SceneSettingsFragment.ActionEntry levelItem, SceneSettingsFragment.ActionEntry stateItem) {
        this.owner = owner;
        this.view = view;
        this.drawable = drawable;
        this.seekBar = seekBar;
        this.modeItem = modeItem;
        this.levelItem = levelItem;
        this.stateItem = stateItem;
    }

    @Override
    public void onClick(final View view) {


        DeviceControlDialog.resetModes(owner, this.view);
        DeviceControlDialog.applyModeColor(owner, this.view, 0, drawable, seekBar);
        modeItem.value = 0;
        levelItem.value = 0d;
        // Level 0 gives progress 10 + 0 * 2 = 10.
        seekBar.setProgress(10 + (int) ((double) levelItem.value * 2d));

        DeviceControlDialog.setModeState(owner, this.view, 1);
        stateItem.value = 1;
        seekBar.setInteractive(true, false);



    }
}
