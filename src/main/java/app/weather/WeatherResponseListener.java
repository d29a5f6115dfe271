/*
 * Volley success listener that ignores the JSON body and only calls refreshWeather on the settings
 * activity, once for each successful reply.
 */
package app.weather;

import com.android.volley.Response;

import cz.dratemex.ihcmarf.weather.ActivityWeatherSettings;

import org.json.JSONObject;

public class WeatherResponseListener implements Response.Listener<JSONObject> {

    public final ActivityWeatherSettings settings;

    public WeatherResponseListener(ActivityWeatherSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onResponse(JSONObject response) {
        settings.refreshWeather();
    }
}
