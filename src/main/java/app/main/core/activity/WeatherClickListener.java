package app.main.core.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;
import cz.dratemex.ihcmarf.weather.ActivityWeatherSettings;

import app.prefs.FeatureFlags;

/**
 * The weather switch: the main screen shows its weather page while it is on; switched on, it opens
 * the weather settings, where the eLAN that serves the weather is chosen.
 */
public class WeatherClickListener implements View.OnClickListener {
    public final ActivityOthersSettings activity;
    public final CheckedTextView view;

    public WeatherClickListener(ActivityOthersSettings activity, CheckedTextView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.setChecked(!view.isChecked());
        // The flag is stored before the weather settings open, so it stays on even if no eLAN is
        // chosen there.
        FeatureFlags.INSTANCE.setBoolean(activity.getString(R.string.enableWeather), view.isChecked());
        // The settings open only when the switch turns on. Turning it off only stores the flag.
        if (view.isChecked()) {
            activity.startActivity(new Intent(activity, ActivityWeatherSettings.class));
        }
    }
}
