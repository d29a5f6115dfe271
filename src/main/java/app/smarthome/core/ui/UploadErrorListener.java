/*
 * Ends the running wait session and shows a long toast. The message resource is fixed at
 * construction: the one-argument constructor uses the connection-failure text, and subclasses pass
 * their own.
 */
package app.smarthome.core.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

import app.prefs.CloudRequestController;

/**
 * The eLAN could not be reached or its configuration not loaded.
 */
public class UploadErrorListener extends BroadcastReceiver {
    public final ActivityMainTablet activity;
    /**
     * A string resource id, not text; Toast resolves it when shown.
     */
    public final int message;

    public UploadErrorListener(ActivityMainTablet activity) {
        this(activity, R.string.elanConnectionFailed);
    }

    public UploadErrorListener(ActivityMainTablet activity, int message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The session is stopped even though the load failed, so the wait state ends before the
        // error is shown.
        CloudRequestController.INSTANCE.stopSession();
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
