/*
 * Save handler for the IP settings panel. It copies the typed address into the activity's IP
 * settings object, requires the port text to be a non-empty integer, then stores the port. It
 * persists "address:port" under the "ipaddress" flag and the elan id under "giomElan" through
 * FeatureFlags. Each failed check shows a toast and returns before any flag is written. A missing
 * settings object shows error_during_save.
 */
package app.weather;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.weather.ActivityWeatherSettings;

import app.prefs.FeatureFlags;

public class IpAddressSaveClickListener implements View.OnClickListener {

    public final ActivityWeatherSettings.WeatherSettingsPanel owner;

    public final EditText ipInput;

    public final EditText portInput;

    public IpAddressSaveClickListener(ActivityWeatherSettings.WeatherSettingsPanel owner, EditText ipInput, EditText portInput) {
        this.owner = owner;
        this.ipInput = ipInput;
        this.portInput = portInput;
    }

    @Override
    public void onClick(View v) {
        if (ActivityWeatherSettings.getIpSettings(owner.outer) != null) {
            // The address is written before the port is checked, so a later early return leaves it
            // in the settings object without persisting it.
            ActivityWeatherSettings.getIpSettings(owner.outer).ipAddress = ipInput.getText().toString();

            // An empty port gives error_during_save; non-numeric text is caught next with
            // insertNumber.
            if (TextUtils.isEmpty(portInput.getText().toString())) {
                Toast.makeText(owner.outer, R.string.error_during_save, Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                // parseInt rejects non-digits and values beyond int range, such as "99999999999";
                // the result is discarded and parsed again once known valid.
                Integer.parseInt(portInput.getText().toString());
            } catch (Exception e) {
                Toast.makeText(owner.outer, R.string.insertNumber, Toast.LENGTH_SHORT).show();
                return;
            }

            ActivityWeatherSettings.getIpSettings(owner.outer).port = Integer.parseInt(portInput.getText().toString());

            if (!TextUtils.isEmpty(ActivityWeatherSettings.getIpSettings(owner.outer).ipAddress)
                    && !TextUtils.isEmpty(ActivityWeatherSettings.getIpSettings(owner.outer).port + "")
                    && !TextUtils.isEmpty(ActivityWeatherSettings.getIpSettings(owner.outer).elanId + "")) {
                // For example, address "host" with port 8080 is stored as "host:8080".
                String ipElan = ActivityWeatherSettings.getIpSettings(owner.outer).ipAddress + ":" + ActivityWeatherSettings.getIpSettings(owner.outer).port;
                FeatureFlags.INSTANCE.set("ipaddress", ipElan);
                FeatureFlags.INSTANCE.set("giomElan", ActivityWeatherSettings.getIpSettings(owner.outer).elanId);

                Toast.makeText(owner.outer, R.string.saved, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(owner.outer, R.string.error_during_save, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(owner.outer, R.string.error_during_save, Toast.LENGTH_SHORT).show();
        }
    }
}
