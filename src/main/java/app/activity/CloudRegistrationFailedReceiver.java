/*
 * Answers a refused registration, finalizing or password reset with a long toast only; the form's
 * token, register and reset flags and the cloud session are left as they are.
 */
package app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityAppLoginForm;

/**
 * The cloud refused the registration, its finalizing or the password reset.
 */
public class CloudRegistrationFailedReceiver extends BroadcastReceiver {
    public final ActivityAppLoginForm form;

    public CloudRegistrationFailedReceiver(ActivityAppLoginForm form) {
        this.form = form;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The text is read from the form's resources, and the form is the toast's context.
        Toast.makeText(form, form.getString(R.string.cloudRegistrationFailed), Toast.LENGTH_LONG).show();
    }
}
