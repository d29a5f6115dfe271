package app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityAppLoginForm;

import app.prefs.CloudRequestController;

/**
 * The cloud refused the name or the password: the wait dialog goes and the user is told.
 */
public class CloudBadCredentialsReceiver extends BroadcastReceiver {
    public final ActivityAppLoginForm form;

    public CloudBadCredentialsReceiver(ActivityAppLoginForm form) {
        this.form = form;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Closes the wait session for the sign-in, so no dialog stays open, then tells the user
        // the name or password was refused.
        CloudRequestController.INSTANCE.stopSession();
        Toast.makeText(form, form.getString(R.string.cloudBadCredentials), Toast.LENGTH_LONG).show();
    }
}
