/*
 * On click, selects level 1 in a DeviceControlDialog. It recolours the stored root view through
 * applyModeColorStatic, forces the shared mode entry to 4 unless it is already 3 or 4, and resets
 * the setpoint and the circular seek bar to the position that means zero offset. The ActionEntry
 * objects are shared by reference, so these writes reach every other holder.
 */
package app.ui.control;

import android.graphics.drawable.Drawable;
import android.view.View;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class ModeOneClickListener implements View.OnClickListener {

  public final DeviceControlDialog controller;
  public final View view;
  public final Drawable thumb;
  public final CircularSeekBar seekBar;
  public final SceneSettingsFragment.ActionEntry levelProperty;
  public final SceneSettingsFragment.ActionEntry modeProperty;
  public final SceneSettingsFragment.ActionEntry setpointProperty;

  public ModeOneClickListener(DeviceControlDialog controller,
                              View view,
                              Drawable thumb,
                              CircularSeekBar seekBar,
                              SceneSettingsFragment.ActionEntry levelProperty,
                              SceneSettingsFragment.ActionEntry modeProperty,
                              SceneSettingsFragment.ActionEntry setpointProperty) {
    this.controller = controller;
    this.view = view;
    this.thumb = thumb;
    this.seekBar = seekBar;
    this.levelProperty = levelProperty;
    this.modeProperty = modeProperty;
    this.setpointProperty = setpointProperty;
  }

  @Override
  public void onClick(View view) {

    DeviceControlDialog.applyModeColorStatic(controller, this.view, 1, thumb, seekBar);

    levelProperty.value = 1;

    // modeProperty must hold an Integer. Modes 3 and 4 are kept, while any other mode, for example
    // 0, becomes 4, and only then are the icons rebound and the seek bar activated.
    if ((Integer) modeProperty.value != 4 && (Integer) modeProperty.value != 3) {
      modeProperty.value = 4;
      DeviceControlDialog.bindDeviceIcons(controller, this.view, (int) modeProperty.value);
      seekBar.setActive(true, false);
    }
    setpointProperty.value = 0.0;
    // With the setpoint just set to 0.0, the progress is 10 + 0 × 2 = 10, which SeekBarListener
    // turns into an offset of 10 × 0.5 − 5 = 0.
    seekBar.setProgress(10 + (int) ((Double) setpointProperty.value * 2));
  }

}
