/*
 * Starts the request service with a configuration request; the work runs in that service, not in
 * this click.
 */
package app.main.core.activity;

import android.content.Intent;
import android.view.View;

import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;
import cz.dratemex.ihcmarf.network.RequestService;

/**
 * "Re-save devices": the eLANs' devices, rooms and scenes are loaded and stored again.
 */
public class ResaveDevicesClickListener implements View.OnClickListener {
    public final ActivityOthersSettings activity;

    public ResaveDevicesClickListener(ActivityOthersSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The service reads the request type from the "requestType" extra; each click sends the
        // service another start command.
        activity.startService(new Intent(activity, RequestService.class)
                .putExtra("requestType", RequestService.RequestType.configuration));
    }
}
