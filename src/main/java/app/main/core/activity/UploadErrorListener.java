/*
 * A Volley error listener that passes each failure, with its VolleyError, to the settings screen,
 * which decides what to show.
 */
package app.main.core.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

/**
 * The firmware upload to the eLAN failed.
 */
public class UploadErrorListener implements Response.ErrorListener {
    public final ActivityOthersSettings activity;

    public UploadErrorListener(ActivityOthersSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.onUploadFailed(error);
    }
}
