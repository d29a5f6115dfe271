/*
 * Background task that waits five minutes and then checks two conditions: the CLOUD_CONNECTED flag
 * must be on and the updater must not be stopped. If both hold, it starts the cloud RPC service
 * with a request for the device list; its result is always true.
 */
package app.elan;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import cz.dratemex.ihcmarf.cloud.CloudBackgroundUpdates;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.CloudRPCProtocol;

import app.prefs.FeatureFlags;

public class CloudTimeoutTask extends AsyncTask<String, Boolean, Boolean> {

    public final CloudBackgroundUpdates cloudBackgroundUpdates;

    public CloudTimeoutTask(CloudBackgroundUpdates cloudBackgroundUpdates) {
        this.cloudBackgroundUpdates = cloudBackgroundUpdates;
    }

    @Override
    public Boolean doInBackground(String... strings) {
        Log.e("CloudBackgroundUpdates", "START-TIMEOUT");
        try {
            // 300000 ms is 5 × 60 × 1000, five minutes; an interrupt only prints its stack trace,
            // and the check below then runs early.
            Thread.sleep(300000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.e("CloudBackgroundUpdates", "END-TIMEOUT");
        if (FeatureFlags.INSTANCE.isEnabled("CLOUD_CONNECTED") && !(CloudBackgroundUpdates.isStopped(this.cloudBackgroundUpdates))) {
            // The service intent is built on the application context, so it needs no activity to
            // be alive after the long wait.
            Intent intent = new Intent(Application.getInstance(), CloudRPCProtocol.class);
            intent.putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudMethod.getDevices);
            this.cloudBackgroundUpdates.startService(intent);
        }

        return true;
    }

    @Override
    public void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
    }


}
