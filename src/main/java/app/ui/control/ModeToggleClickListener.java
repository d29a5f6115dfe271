/*
 * Swaps a heat/cool entry between 1 and 2, then refreshes the dialog's mode display and
 * temperature labels to match. Before the swap, any positive value is checked against the device's
 * state channel. If that channel reports no open heating devices, or no open cooling devices, the
 * click shows a toast and stops. A value that is not an Integer, or an integer other than 1 or 2,
 * passes the check but changes nothing.
 */
package app.ui.control;

import android.view.View;
import android.widget.Toast;

import app.model.DeviceChannel2;
import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class ModeToggleClickListener implements View.OnClickListener {

    public final DeviceControlDialog presenter;
    public final SceneSettingsFragment.ActionEntry item;
    public final CircularSeekBar seekBar;
    public final View view;

    public ModeToggleClickListener(DeviceControlDialog presenter, SceneSettingsFragment.ActionEntry item, View view,CircularSeekBar seekBar) {
        this.presenter = presenter;
        this.item = item;
        this.view = view;
        this.seekBar=seekBar;
    }


    @Override
    public void onClick(View view) {
        if (item.value instanceof Integer) {

            if (((Integer)item.value ) > 0
            ) {
                // getOpenValue(false) is tested first, so a device that has neither kind shows
                // only the heating message.
                if (DeviceControlDialog.getDevice(presenter).findState(DeviceChannel2.ChannelType.state).getOpenValue(false) == 0) {
                    Toast.makeText(presenter.getActivity(), presenter.getString(R.string.noHeatingDevices), Toast.LENGTH_SHORT).show();
                    return;
                } else if (DeviceControlDialog.getDevice(presenter).findState(DeviceChannel2.ChannelType.state).getOpenValue(true) == 0) {
                    Toast.makeText(presenter.getActivity(), presenter.getString(R.string.noCoolingDevices), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            if (((Integer) (item.value)) == 1) {
                item.value = 2;
                DeviceControlDialog.bindHeatCoolMode(presenter, this.view, ((Integer) item.value));

                DeviceControlDialog.updateTempLabels(presenter,this.view, ((Integer) item.value),DeviceControlDialog.isOn(presenter));
                // Re-applies the bar's current progress so the bar updates after the mode switch;
                // the value itself stays the same.
                seekBar.setProgress(seekBar.getmProgress());
            } else if (((Integer) (item.value)) == 2) {
                item.value = 1;
                DeviceControlDialog.bindHeatCoolMode(presenter,this.view, ((Integer) item.value));

                DeviceControlDialog.updateTempLabels(presenter,this.view, ((Integer) item.value),DeviceControlDialog.isOn(presenter));
                seekBar.setProgress(seekBar.getmProgress());
            }

        }
    }
}
