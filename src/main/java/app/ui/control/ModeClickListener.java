/*
 * Switches a thermostat action entry between modes 1 and 2 on tap, then redraws the mode and
 * program views for the new value.
 */
package app.ui.control;

import android.view.View;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;
import app.model.ThermostatProgram;

public class ModeClickListener implements View.OnClickListener {
    public final DeviceControlDialog owner;
    public final SceneSettingsFragment.ActionEntry state;
    public final View view;
    public final ThermostatProgram program;
    public final CircularSeekBar seekBar;

    public ModeClickListener(DeviceControlDialog owner, SceneSettingsFragment.ActionEntry state, View view, ThermostatProgram program, CircularSeekBar seekBar) {
        this.owner = owner;
        this.state = state;
        this.view = view;
        this.program = program;
        this.seekBar = seekBar;
    }

    @Override
    public void onClick(View v) {
        // Non-Integer values make the tap do nothing.
        if (state.value instanceof Integer) {
            // A positive value needs both the heating and cooling device lists non-empty; an exact
            // "[]" in either shows a toast and returns with the value unchanged. Heating is
            // checked first, so with both empty only its toast appears.
            if ((int) state.value > 0) {
                if (DeviceControlDialog.getHeatCoolSettings(owner).heatingDevices.equals("[]")) {
                    Toast.makeText(owner.getActivity(), owner.getString(R.string.noHeatingDevices), Toast.LENGTH_SHORT).show();
                    return;
                } else if (DeviceControlDialog.getHeatCoolSettings(owner).coolingDevices.equals("[]")) {
                    Toast.makeText(owner.getActivity(), owner.getString(R.string.noCoolingDevices), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Zero skips the device checks. Any value other than 1 or 2 is left as it is, so 3
            // stays 3 after its checks pass.
            if ((Integer) (state.value) == 1) {
                state.value = 2;
                DeviceControlDialog.showMode(owner, view, (int) state.value);
                DeviceControlDialog.showProgram(owner, view, (int) state.value, program, DeviceControlDialog.getSelection(owner));
                // Re-applies the seek bar's own current progress after the views are redrawn.
                seekBar.setProgress(seekBar.getmProgress());
            } else if ((Integer) (state.value) == 2) {
                state.value = 1;
                DeviceControlDialog.showMode(owner, view, (int) state.value);
                DeviceControlDialog.showProgram(owner, view, (int) state.value, program, DeviceControlDialog.getSelection(owner));
                seekBar.setProgress(seekBar.getmProgress());
            }
        }
    }
}
