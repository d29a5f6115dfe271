/*
 * Turns a download-start broadcast into the shared wait dialog of CloudRequestController, titled
 * with the downloadingNewData text and shown on the login form.
 */
package app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityAppLoginForm;

import app.prefs.CloudRequestController;

/**
 * The download of the cloud's devices began: the wait dialog says so.
 */
public class CloudDownloadStartReceiver extends BroadcastReceiver {
    public final ActivityAppLoginForm form;

    public CloudDownloadStartReceiver(ActivityAppLoginForm form) {
        this.form = form;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The dialog is tagged "login" in the form's fragment manager and stays up until a later
        // stopSession call, such as the ones in the download success and failure receivers.
        CloudRequestController.INSTANCE.sendRequest(R.string.downloadingNewData, form.fragmentManager(), "login");
    }
}
