/*
 * A Volley success listener that ignores the response body: any success moves the settings screen
 * on to its firmware-uploaded step.
 */
package app.main.core.activity;

import com.android.volley.Response;

import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

/**
 * The eLAN took the firmware image.
 */
public class SceneDataHolder implements Response.Listener<String> {
    public final ActivityOthersSettings activity;

    public SceneDataHolder(ActivityOthersSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        activity.onFirmwareUploaded();
    }
}
