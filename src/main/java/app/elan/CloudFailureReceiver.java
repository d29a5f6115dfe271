/*
 * Receives the broadcast for a failed cloud background update and logs it. It keeps the update
 * cycle going through the updater given at construction.
 */
package app.elan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.dratemex.ihcmarf.cloud.CloudBackgroundUpdates;

public class CloudFailureReceiver extends BroadcastReceiver {
    public CloudFailureReceiver(CloudBackgroundUpdates cloudBackgroundUpdates) {
        this.cloudBackgroundUpdates = cloudBackgroundUpdates;
    }

    public final CloudBackgroundUpdates cloudBackgroundUpdates;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("CloudBackgroundUpdates", "FAILED");
        // Once the updater is stopped, a failure no longer schedules another update, which lets
        // the cycle end.
        if (!(CloudBackgroundUpdates.isStopped(this.cloudBackgroundUpdates))) {
            CloudBackgroundUpdates.scheduleNextUpdate(this.cloudBackgroundUpdates);
        }
        return;
    }


}
