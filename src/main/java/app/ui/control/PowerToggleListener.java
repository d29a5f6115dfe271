/*
 * Toggles power in a DeviceControlDialog, taking one of two paths according to the runtime type of
 * powerProperty.value. An Integer is treated as a heat mode: a positive value switches off and
 * clears boost, mode and setpoint, while zero or below switches on with the dialog's heat mode, or
 * 1. A Boolean is simply inverted. Every path shows or hides the onOffOn view and swaps the power
 * icon for the current theme.
 */
package app.ui.control;

import android.view.View;
import android.widget.ImageView;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class PowerToggleListener implements View.OnClickListener {

  public final DeviceControlDialog controller;
  public final SceneSettingsFragment.ActionEntry powerProperty;
  public final View view;
  public final ImageView icon;
  public final SceneSettingsFragment.ActionEntry boostProperty;
  public final SceneSettingsFragment.ActionEntry modeProperty;
  public final SceneSettingsFragment.ActionEntry setpointProperty;
  public final CircularSeekBar seekBar;

  public PowerToggleListener(DeviceControlDialog controller,
                             SceneSettingsFragment.ActionEntry powerProperty,
                             View view,
                             ImageView icon,
                             SceneSettingsFragment.ActionEntry boostProperty,
                             SceneSettingsFragment.ActionEntry modeProperty,
                             SceneSettingsFragment.ActionEntry setpointProperty,
                             CircularSeekBar seekBar) {
    this.controller = controller;
    this.powerProperty = powerProperty;
    this.view = view;
    this.icon = icon;
    this.boostProperty = boostProperty;
    this.modeProperty = modeProperty;
    this.setpointProperty = setpointProperty;
    this.seekBar = seekBar;
  }

  @Override
  public void onClick(View view) {
    // A value that is neither Integer nor Boolean reaches the else branch and throws
    // ClassCastException there; a null value fails the instanceof test and then throws on
    // unboxing.
    if (powerProperty.value instanceof Integer) {
      if ((Integer) powerProperty.value > 0) {

        // This is called before the value is zeroed, so it still receives the old, positive heat
        // mode.
        DeviceControlDialog.applyHeatMode(controller, this.view, (Integer) powerProperty.value);
        powerProperty.value = 0;

        this.view.findViewById(R.id.onOffOn).setVisibility(View.INVISIBLE);
        icon.setImageResource(controller.isWhiteMode() ? R.drawable.w_termostat_on_off_off : R.drawable.on_off_off_heat );
        DeviceControlDialog.bindFanIconsStatic(controller, this.view);
        DeviceControlDialog.bindThermostatModes(controller, this.view);

        // Clearing the setpoint sets up the seek bar position 10 + 0.0 × 2 = 10 below.
        boostProperty.value = 0;
        modeProperty.value = 0 ;
        setpointProperty.value = 0.0;

        this.seekBar.setProgress(10 + (int) ((Double) setpointProperty.value * 2));

      } else {
        // For example, getHeatMode() 2 gives power 2, while 0 or a negative value gives 1, so
        // switching on never leaves power at 0.
        powerProperty.value = controller.getHeatMode() > 0 ? controller.getHeatMode() : 1;
        modeProperty.value = 4;

        DeviceControlDialog.bindDeviceIcons(controller, this.view, (int) modeProperty.value);

        this.view.findViewById(R.id.onOffOn).setVisibility(View.VISIBLE);
        icon.setImageResource(controller.isWhiteMode() ? R.drawable.w_termostat_on_off_on : R.drawable.on_off_on_heat );

        DeviceControlDialog.bindHeatCoolMode(controller, this.view, (Integer) powerProperty.value);
      }

      // Runs after both Integer branches with the new value, which is 0 after switching off,
      // together with controller.isOn().
      DeviceControlDialog.updateTempLabels(controller, this.view, (int) powerProperty.value, controller.isOn());
    } else {
      // The Boolean path writes no other entry and rebinds no icons.
      powerProperty.value = !(Boolean) powerProperty.value;

      if ((Boolean) powerProperty.value) {
        this.view.findViewById(R.id.onOffOn).setVisibility(View.VISIBLE);
        icon.setImageResource(controller.isWhiteMode() ? R.drawable.w_termostat_on_off_on : R.drawable.on_off_on_heat );

      } else {
        this.view.findViewById(R.id.onOffOn).setVisibility(View.INVISIBLE);
        icon.setImageResource(controller.isWhiteMode() ? R.drawable.w_termostat_on_off_off : R.drawable.on_off_off_heat );
      }
    }
  }

}
