/*
 * Click handler that opens a DevicePickerDialog listing the selected "rf" elans as "ip:port"
 * strings, tagged with the elanList callback event. The choice goes to an
 * ElanPickerDialogResultListener, which reaches this panel and display view through this listener.
 * The dialog is shown under the tag "picker" using the outer activity's dialog fragment manager.
 */
package app.weather;

import android.view.View;
import android.widget.TextView;

import cz.dratemex.ihcmarf.weather.ActivityWeatherSettings;

import app.device.listener.ActionListener;
import app.model.Device3;
import app.room.adapter.DevicePickerDialog;
import app.loader.ElanContract;

import java.util.List;

public class ElanPickerDialogClickListener implements View.OnClickListener {

    public final ActivityWeatherSettings.WeatherSettingsPanel owner;

    public final TextView display;

    public ElanPickerDialogClickListener(ActivityWeatherSettings.WeatherSettingsPanel owner, TextView display) {
        this.owner = owner;
        this.display = display;
    }

    @Override
    public void onClick(View v) {
        List<Device3> elans = ElanContract.getSelectedByElanType("rf");
        // Sized from the list, so no selected devices means an empty array.
        String[] elansArray = new String[elans.size()];

        for (int i = 0; i < elans.size(); i++) {
            // Index i in the array names the same device as index i in elans.
            elansArray[i] = elans.get(i).ip + ":" + elans.get(i).port;
        }

        DevicePickerDialog picker = DevicePickerDialog.newInstance(elansArray, ActionListener.CallbackEvent.elanList);
        picker.setListener(new ElanPickerDialogResultListener(this));
        picker.show(owner.outer.getDialogFragmentManager(), "picker");
    }
}
