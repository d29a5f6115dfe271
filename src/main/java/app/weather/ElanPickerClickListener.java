/*
 * Click handler that lists the selected devices of elan type "rf" as "ip:port" strings and opens a
 * DevicePickerDialog on them, tagged with the elanList callback event. The choice goes to an
 * ElanPickerResultListener built from this listener, which gives it the panel and display view.
 * The dialog is shown through the outer activity's dialog fragment manager under the tag "picker".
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

public class ElanPickerClickListener implements View.OnClickListener {

    public final ActivityWeatherSettings.WeatherSettingsPanel owner;

    public final TextView display;

    public ElanPickerClickListener(ActivityWeatherSettings.WeatherSettingsPanel owner, TextView display) {
        this.owner = owner;
        this.display = display;
    }

    @Override
    public void onClick(View v) {
        List<Device3> elans = ElanContract.getSelectedByElanType("rf");
        // The array matches the list size, so an empty selection hands the picker an empty array.
        String[] elansArray = new String[elans.size()];

        for (int i = 0; i < elans.size(); i++) {
            // Entry i is device i's ip, a colon, then its port, keeping dialog indexes aligned
            // with the list.
            elansArray[i] = elans.get(i).ip + ":" + elans.get(i).port;
        }

        DevicePickerDialog picker = DevicePickerDialog.newInstance(elansArray, ActionListener.CallbackEvent.elanList);
        picker.setListener(new ElanPickerResultListener(this));
        picker.show(owner.outer.getDialogFragmentManager(), "picker");
    }
}
