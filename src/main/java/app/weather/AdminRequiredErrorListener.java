/*
 * Volley error listener that reports missing admin rights. For a 401 reply it shows
 * adminPrivilegesRequired when the body is absent, or when CommandSender.getErrorCode on the
 * decoded body returns 2. A 401 with any other code, a non-401 status, or an error with no network
 * response shows nothing.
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

public class AdminRequiredErrorListener implements Response.ErrorListener {

    public final ActivityWeatherSettings settings;

    public AdminRequiredErrorListener(ActivityWeatherSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        // The null check comes first, since errors without an HTTP reply carry no networkResponse.
        if (response != null && response.statusCode == 401) {
            // A 401 without a body, or with error code 2, means admin rights are needed
            if (response.data != null) {
                if (CommandSender.getErrorCode(Formats.bytesToString(response.data)) == 2) {
                    Toast.makeText(Application.getAppContext(), R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(Application.getAppContext(), R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
