/*
 * Confirms a cloud sign-out broadcast with a short toast; no fields, modes or session state of the
 * form are touched.
 */
package app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityAppLoginForm;

/**
 * The account is signed out of the cloud.
 */
public class CloudSignoutReceiver extends BroadcastReceiver {
    public final ActivityAppLoginForm form;

    public CloudSignoutReceiver(ActivityAppLoginForm form) {
        this.form = form;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The form gives both the message text and the context the toast is shown in.
        Toast.makeText(form, form.getString(R.string.cloudSignedOut), Toast.LENGTH_SHORT).show();
    }
}
