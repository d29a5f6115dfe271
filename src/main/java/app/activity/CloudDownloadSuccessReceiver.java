package app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityAppLoginForm;
import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;
import cz.dratemex.ihcmarf.cloud.CloudBackgroundUpdates;
import cz.dratemex.ihcmarf.common.Application;

import app.prefs.CloudRequestController;

/**
 * The cloud's devices are stored: the account is in use, its devices are kept up to date from now
 * on, and the app goes on to the guide's next page or to the main screen.
 */
public class CloudDownloadSuccessReceiver extends BroadcastReceiver {
    public final ActivityAppLoginForm form;

    public CloudDownloadSuccessReceiver(ActivityAppLoginForm form) {
        this.form = form;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The wait session ends before the form is left for another screen.
        CloudRequestController.INSTANCE.stopSession();
        // Background updates start only here, after the account's devices were downloaded and
        // stored.
        form.startService(new Intent(form, CloudBackgroundUpdates.class));

        // Coming from the guide, it reopens at page number 6; otherwise the tablet or the phone
        // main screen opens.
        if (form.fromGuide)
            form.startActivity(new Intent(Application.getAppContext(), ActivityApplicationGuide.class).putExtra("toPageNo", 6));
        else if (Application.isTablet())
            form.startActivity(new Intent(Application.getAppContext(), ActivityMainTablet.class));
        else
            form.startActivity(new Intent(Application.getAppContext(), ActivityMain.class));
    }
}
