package app.smarthome.core.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

import app.prefs.FirmwareConstants;

/**
 * "Rate": the app's store page opens and the prompt is not shown again.
 */
public class RateYesListener implements View.OnClickListener {
    public final ActivityMainTablet activity;
    public final SharedPreferences.Editor editor;
    public final a.b.h.a.k dialog;

    public RateYesListener(ActivityMainTablet activity, SharedPreferences.Editor editor, a.b.h.a.k dialog) {
        this.activity = activity;
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        editor.putBoolean(FirmwareConstants.ratedKey, true).commit();
        dialog.dismiss();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
