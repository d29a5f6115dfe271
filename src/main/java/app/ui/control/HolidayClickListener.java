/*
 * Handles a holiday click on a heat/cool control. If the dialog's request holds a non-null value
 * other than "0", it resets the mode buttons, colors them for mode 0, zeroes the mode and state
 * entries, sets the level entry to 2 and makes the seek bar non-interactive. Otherwise it shows a
 * toast saying there is no holiday schedule and makes the seek bar interactive again.
 */
package app.ui.control;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class HolidayClickListener implements View.OnClickListener {

    public final DeviceControlDialog owner;
    public final View view;
    public final Drawable drawable;
    public final CircularSeekBar seekBar;
    public final SceneSettingsFragment.ActionEntry modeItem;
    public final SceneSettingsFragment.ActionEntry levelItem;
    public final  SceneSettingsFragment.ActionEntry stateItem;

    public HolidayClickListener(DeviceControlDialog owner, CircularSeekBar seekBar, View view, Drawable drawable,  SceneSettingsFragment.ActionEntry modeItem, SceneSettingsFragment.ActionEntry stateItem, SceneSettingsFragment.ActionEntry levelItem) {
        this.owner = owner;
        this.seekBar = seekBar;
        this.view = view;
        this.drawable = drawable;
        this.modeItem = modeItem;
        this.stateItem = stateItem;
        this.levelItem = levelItem;
    }

    @Override
    public void onClick(View view) {

        // A request value of exactly "0" is treated the same as null, meaning no schedule.
        if (DeviceControlDialog.getRequest(owner).value != null && !DeviceControlDialog.getRequest(owner).value.equals("0")) {
            DeviceControlDialog.resetModes(owner, this.view);
            DeviceControlDialog.applyModeColor(owner, this.view, 0, drawable, seekBar);
            modeItem.value = 0;
            stateItem.value = 0d;
            // Progress is 10 plus twice the state value, so a state of 0 puts the bar at 10.
            seekBar.setProgress(10 + (int) ((double) stateItem.value * 2d));

            DeviceControlDialog.setModeState(owner, this.view, 2);
            levelItem.value = 2;

            seekBar.setInteractive(false, true);
        } else {
            Toast.makeText(owner.getActivity(), owner.getString(R.string.heat_cool_area_no_holiday_schedule), Toast.LENGTH_SHORT).show();
            seekBar.setInteractive(true, false);
        }
    }
}
