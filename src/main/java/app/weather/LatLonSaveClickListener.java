/*
 * Save handler for the weather location panel. It copies the latitude and longitude text into the
 * activity's weather settings object and requires both to be non-empty. It turns decimal commas
 * into dots and checks that both parse as doubles. It then persists them under "lat" and "lon",
 * with the elan id under "openWeatherMapElan", through FeatureFlags. A missing settings object or
 * an empty field shows error_during_save, text that does not parse shows insertNumber, and only a
 * full save shows saved.
 */
package app.weather;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.weather.ActivityWeatherSettings;

import app.prefs.FeatureFlags;

public class LatLonSaveClickListener implements View.OnClickListener {

    public final ActivityWeatherSettings.WeatherSettingsPanel owner;

    public final EditText latInput;

    public final EditText lonInput;

    public LatLonSaveClickListener(ActivityWeatherSettings.WeatherSettingsPanel owner, EditText latInput, EditText lonInput) {
        this.owner = owner;
        this.latInput = latInput;
        this.lonInput = lonInput;
    }

    @Override
    public void onClick(View v) {
        if (ActivityWeatherSettings.getWeatherSettings(owner.outer) != null) {
            // Raw text is stored before any check, so a rejected save still leaves it in the
            // settings object, unpersisted.
            ActivityWeatherSettings.getWeatherSettings(owner.outer).latitude = latInput.getText().toString();
            ActivityWeatherSettings.getWeatherSettings(owner.outer).longitude = lonInput.getText().toString();

            if (!TextUtils.isEmpty(ActivityWeatherSettings.getWeatherSettings(owner.outer).latitude)
                    && !TextUtils.isEmpty(ActivityWeatherSettings.getWeatherSettings(owner.outer).longitude)
                    && !TextUtils.isEmpty(ActivityWeatherSettings.getWeatherSettings(owner.outer).elanId + "")) {
                // Accept a decimal comma as well
                if (ActivityWeatherSettings.getWeatherSettings(owner.outer).latitude.contains(",")) {
                    // For example, "50,08" becomes "50.08". replace changes every comma, so
                    // "1,2,3" becomes "1.2.3" and fails the parse below.
                    ActivityWeatherSettings.getWeatherSettings(owner.outer).latitude = ActivityWeatherSettings.getWeatherSettings(owner.outer).latitude.replace(",", ".");
                }

                if (ActivityWeatherSettings.getWeatherSettings(owner.outer).longitude.contains(",")) {
                    ActivityWeatherSettings.getWeatherSettings(owner.outer).longitude = ActivityWeatherSettings.getWeatherSettings(owner.outer).longitude.replace(",", ".");
                }

                try {
                    // Parsing only validates; the values stay strings. Double.parseDouble also
                    // accepts forms such as "1e3" and "NaN", which pass and are saved as typed.
                    Double.parseDouble(ActivityWeatherSettings.getWeatherSettings(owner.outer).latitude);
                    Double.parseDouble(ActivityWeatherSettings.getWeatherSettings(owner.outer).longitude);
                } catch (Exception e) {
                    Toast.makeText(owner.outer, R.string.insertNumber, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Flags are written only after both values parse, so rejected input never changes
                // the stored lat or lon.
                FeatureFlags.INSTANCE.set("lat", ActivityWeatherSettings.getWeatherSettings(owner.outer).latitude);
                FeatureFlags.INSTANCE.set("lon", ActivityWeatherSettings.getWeatherSettings(owner.outer).longitude);
                FeatureFlags.INSTANCE.set("openWeatherMapElan", ActivityWeatherSettings.getWeatherSettings(owner.outer).elanId);

                Toast.makeText(owner.outer, R.string.saved, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(owner.outer, R.string.error_during_save, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(owner.outer, R.string.error_during_save, Toast.LENGTH_SHORT).show();
        }
    }
}
