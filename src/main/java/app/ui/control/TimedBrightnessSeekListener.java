/*
 * Scales circular seek bar progress by ten, showing the result in a label and storing it in the
 * value entry on every change, whether or not the user moved the bar.
 */
package app.ui.control;

import android.widget.TextView;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class TimedBrightnessSeekListener implements CircularSeekBar.OnSeekChangeListener {


    public final DeviceControlDialog presenter;
    public final TextView label;
    public final SceneSettingsFragment.ActionEntry valueItem;
    public TimedBrightnessSeekListener(DeviceControlDialog presenter, TextView label, SceneSettingsFragment.ActionEntry valueItem) {
        this.presenter = presenter;
        this.label = label;
        this.valueItem = valueItem;
    }
    
    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
        // Example: progress 7 shows and stores 70.
        label.setText((10 * progress) + "");
        valueItem.value = (10 * progress);
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {

    }
}
