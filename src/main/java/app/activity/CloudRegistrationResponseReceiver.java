package app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityAppLoginForm;

/**
 * The cloud took a registration or a password reset and mailed its token: the form asks for the
 * token and the password. When the token was taken ("finalize" is "ok"), the form goes back to
 * signing in.
 */
public class CloudRegistrationResponseReceiver extends BroadcastReceiver {
    public final ActivityAppLoginForm form;

    public CloudRegistrationResponseReceiver(ActivityAppLoginForm form) {
        this.form = form;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other value of "finalize", or none at all, is taken as the token mail having been
        // sent.
        if ("ok".equals(intent.getStringExtra("finalize"))) {
            form.tokenMode = false;
            form.registerMode = false;
            form.forgetPass = false;
            // All three modes are reset to signing in, and the used token is cleared from the
            // field.
            form.tokenField.setText("");
            Toast.makeText(form, form.getString(R.string.cloudRegistrationComplete), Toast.LENGTH_LONG).show();
        } else {
            form.tokenMode = true;
            Toast.makeText(form, form.getString(R.string.cloudRegistrationMailSent), Toast.LENGTH_LONG).show();
        }
        // Runs in both cases, so the form shows the modes just set.
        form.updateLayout();
    }
}
