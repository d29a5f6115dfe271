/*
 * Turns a sign-in success broadcast into the next step: the form starts CloudRPCProtocol as a
 * service and asks it for the getDevices method.
 */
package app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityAppLoginForm;
import cz.dratemex.ihcmarf.network.CloudRPCProtocol;

/**
 * The cloud took the account's name and password: its devices are downloaded next.
 */
public class CloudConnSuccessReceiver extends BroadcastReceiver {
    public final ActivityAppLoginForm form;

    public CloudConnSuccessReceiver(ActivityAppLoginForm form) {
        this.form = form;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The method goes as an enum extra under the key INTENT_CLOUD_METHOD_REQUEST, and the
        // service is started from the form's context rather than the broadcast's.
        form.startService(new Intent(form, CloudRPCProtocol.class).putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudMethod.getDevices));
    }
}
