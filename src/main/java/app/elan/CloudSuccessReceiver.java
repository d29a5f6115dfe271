/*
 * Receives the broadcast for a successful cloud background update and logs it. Through the updater
 * given at construction, it schedules the following update.
 */
package app.elan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.dratemex.ihcmarf.cloud.CloudBackgroundUpdates;

public class CloudSuccessReceiver extends BroadcastReceiver{

    public CloudSuccessReceiver(CloudBackgroundUpdates cloudBackgroundUpdates) {
        this.cloudBackgroundUpdates = cloudBackgroundUpdates;
    }

    public final CloudBackgroundUpdates cloudBackgroundUpdates;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("CloudBackgroundUpdates", "SUCCESS");
        // Skipping the schedule when the updater is stopped is what lets the periodic cycle end
        // after a success.
        if (!(CloudBackgroundUpdates.isStopped(this.cloudBackgroundUpdates))) {
            CloudBackgroundUpdates.scheduleNextUpdate(this.cloudBackgroundUpdates);
        }
        return;
    }


}
