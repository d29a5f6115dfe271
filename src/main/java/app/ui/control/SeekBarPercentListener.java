/*
 * Turns a percentage seek bar into a stepped command value stored on the bar's tag, and shows the
 * snapped percentage in a label. Bars without a tag are ignored.
 */
package app.ui.control;

import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPercentListener implements SeekBar.OnSeekBarChangeListener {
    
    public final DeviceListAdapter.ScreenOwnerHolder owner;
    public final TextView label;
    public SeekBarPercentListener(DeviceListAdapter.ScreenOwnerHolder owner, TextView label) {
        this.owner = owner;
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        DeviceListAdapter.ItemTag infoTag = (DeviceListAdapter.ItemTag) seekBar.getTag();
        if (infoTag != null) {
            // map the percentage to the command's range and snap it to the step
            double realValue = Math.round((infoTag.command.intMax - infoTag.command.intMin) * (seekBar.getProgress() / 100.0));
            // Example with range 0–100 and step 5: progress 37 gives 37, and 37 % 5 = 2, so the
            // value becomes 35 and the bar moves back to 35%.
            infoTag.value = String.valueOf((int)(realValue - (realValue%infoTag.command.intStep)));
            // The percent is recomputed from the snapped value rather than taken from the raw
            // progress.
            int percent = (int) (Integer.valueOf("" + infoTag.value) / (double) (infoTag.command.intMax - infoTag.command.intMin) * 100.0);
            label.setText(percent + "%");
            seekBar.setProgress(percent);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar Seekbar) {

    }
  
}
