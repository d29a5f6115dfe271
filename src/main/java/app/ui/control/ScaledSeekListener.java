/*
 * Mirrors a circular bar's progress, multiplied by ten, into a label and an action entry; the
 * touch callbacks do nothing.
 */
package app.ui.control;

import android.widget.TextView;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class ScaledSeekListener implements CircularSeekBar.OnSeekChangeListener {
    public final DeviceControlDialog owner;
    public final SceneSettingsFragment.ActionEntry setting;
    public final TextView textView;

    public ScaledSeekListener(DeviceControlDialog owner, TextView textView, SceneSettingsFragment.ActionEntry setting) {
        this.owner = owner;
        this.textView = textView;
        this.setting = setting;
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
        // Example: progress 7 shows "70" and stores the Integer 70. The label and the stored value
        // always agree because both use the same product.
        textView.setText("" + 10 * progress);
        setting.value = 10 * progress;
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {
    }
}
