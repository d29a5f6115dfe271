/*
 * Turns each change of a CircularSeekBar into a half-step offset. The offset is stored in
 * offsetProperty and shown in valueLabel, added to a base value read from the device's mainProgram
 * state at slot step − 1. The base is formatted by Formats.formatValue, according to unitProperty
 * and the dialog's heat mode. A user drag in any mode other than 3 or 4 first forces mode 4 and
 * step 1, and the thumb is recoloured on every change.
 */
package app.ui.control;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import app.model.DeviceChannel2;
import app.prefs.Formats;
import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class SeekBarListener implements CircularSeekBar.OnSeekChangeListener {

  public final DeviceControlDialog controller;
  public final SceneSettingsFragment.ActionEntry modeProperty;
  public final View rootView;
  public final Drawable thumb;
  public final CircularSeekBar seekBar;
  public final SceneSettingsFragment.ActionEntry stepProperty;
  public final SceneSettingsFragment.ActionEntry unitProperty;
  public final TextView valueLabel;
  public final SceneSettingsFragment.ActionEntry offsetProperty;

  /**
   * Stores the shared entries and views as given; modeProperty and stepProperty are cast to
   * Integer on each change.
   */
  public SeekBarListener(DeviceControlDialog controller,
                  SceneSettingsFragment.ActionEntry modeProperty,
                  View rootView,
                  Drawable thumb,
                  CircularSeekBar seekBar,
                  SceneSettingsFragment.ActionEntry stepProperty,
                  SceneSettingsFragment.ActionEntry unitProperty,
                  TextView valueLabel,
                  SceneSettingsFragment.ActionEntry offsetProperty) {
    this.controller = controller;
    this.modeProperty = modeProperty;
    this.rootView = rootView;
    this.thumb = thumb;
    this.seekBar = seekBar;
    this.stepProperty = stepProperty;
    this.unitProperty = unitProperty;
    this.valueLabel = valueLabel;
    this.offsetProperty = offsetProperty;
  }

  @Override
  public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
    // The modes are cast before fromUser is tested, so modeProperty must hold an Integer even for
    // changes that do not come from the user.
    if ((Integer) modeProperty.value != 4 && (Integer) modeProperty.value != 3 && fromUser) {

      modeProperty.value = 4;
      DeviceControlDialog.bindDeviceIcons(controller, rootView, 4);

      DeviceControlDialog.applyModeColorStatic(controller, rootView, 1, thumb, this.seekBar);
      // Step 1 makes the base below come from the first mainProgram slot.
      stepProperty.value = 1;
    }

    // Stays 0 when the unit is not an Integer, the step is 0 or less or the device has no
    // mainProgram state, so the label then shows only the offset.
    double currentVal = 0;
    if (unitProperty.value instanceof Integer && (Integer) stepProperty.value > 0
        && controller.getDevice().findState(DeviceChannel2.ChannelType.mainProgram) != null) {
      // step is 1-based, so a step larger than the values array throws
      // ArrayIndexOutOfBoundsException.
      long setpoint = controller.getDevice().findState(
          DeviceChannel2.ChannelType.mainProgram).values[(Integer) stepProperty.value - 1];
      currentVal = Formats.formatValue(setpoint, false) / 100;
      // The checks below replace the first result. Unit 1 repeats it with false, unit 2 uses true,
      // and unit 0 picks by heat mode 1 or 2. Any other unit, or unit 0 with any other heat mode,
      // keeps the first result.
      if ((Integer) unitProperty.value == 1) {
        currentVal = Formats.formatValue(controller.getDevice().findState(
            DeviceChannel2.ChannelType.mainProgram).values[(Integer) stepProperty.value - 1], false) / 100;
      }
      if ((Integer) unitProperty.value == 2) {
        currentVal = Formats.formatValue(controller.getDevice().findState(
            DeviceChannel2.ChannelType.mainProgram).values[(Integer) stepProperty.value - 1], true) / 100;
      }
      if ((Integer) unitProperty.value == 0) {

        if (controller.getHeatMode() == 1) {
          currentVal = Formats.formatValue(controller.getDevice().findState(
              DeviceChannel2.ChannelType.mainProgram).values[(Integer) stepProperty.value - 1], false) / 100;
        }
        if (controller.getHeatMode() == 2) {
          currentVal = Formats.formatValue(controller.getDevice().findState(
              DeviceChannel2.ChannelType.mainProgram).values[(Integer) stepProperty.value - 1], true) / 100;
        }
      }

    }

    // Each progress step is 0.5, centred on progress 10: 10 adds 0, 14 adds 2.0 and 0 adds −5.0,
    // so a base of 21.0 at progress 14 shows 23.0.
    double value = currentVal + (progress * 0.5 - 5);
    valueLabel.setText(String.valueOf(value));

    // Only the offset is stored, not the sum shown in the label.
    offsetProperty.value = (progress * 0.5 - 5);

    // In white mode the thumb uses the purple resource, and otherwise 0xFFFFFFFF, which is opaque
    // white in ARGB. Thumbs of other drawable types keep their colour but are still passed to
    // setmThumb.
    if (thumb instanceof GradientDrawable) {
      ((GradientDrawable) thumb).setColor(controller.isWhiteMode() ? controller.getResources().getColor(R.color.purple) : 0xFFFFFFFF);
    }

    this.seekBar.setmThumb(thumb);
  }

  /**
   * Nothing happens on touch start or stop; only progress changes act.
   */
  @Override
  public void onStartTrackingTouch(CircularSeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(CircularSeekBar seekBar) {
  }
}
