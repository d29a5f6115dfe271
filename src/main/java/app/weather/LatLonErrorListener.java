/*
 * Volley error listener that tells permission failures apart from other failures. A 401 with no
 * body, or with error code 2 from CommandSender.getErrorCode, shows adminPrivilegesRequired. A 401
 * with any other code shows nothing. Any other status, or an error with no network response, shows
 * unknownLatLon.
 */
package app.weather;

import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.weather.ActivityWeatherSettings;

import app.prefs.Formats;
import app.cloud.CommandSender;

public class LatLonErrorListener implements Response.ErrorListener {

    public final ActivityWeatherSettings settings;

    public LatLonErrorListener(ActivityWeatherSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            if (response.statusCode == 401) {
                // A 401 without a body, or with error code 2, means admin rights are needed
                if (response.data != null) {
                    if (CommandSender.getErrorCode(Formats.bytesToString(response.data)) == 2) {
                        Toast.makeText(Application.getAppContext(), R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Application.getAppContext(), R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Non-401 replies toast with the activity as context, while the 401 toasts use the
                // application context.
                Toast.makeText(settings, R.string.unknownLatLon, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Reached when no HTTP reply arrived at all, e.g. on a timeout.
            Toast.makeText(settings, R.string.unknownLatLon, Toast.LENGTH_SHORT).show();
        }
    }
}
