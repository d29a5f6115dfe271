package app.smarthome.core.ui;

import android.content.SharedPreferences;
import android.view.View;

import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

import app.prefs.FirmwareConstants;

/**
 * "No": the prompt closes and is not shown again.
 */
public class RateNoListener implements View.OnClickListener {
    public final ActivityMainTablet activity;
    public final SharedPreferences.Editor editor;
    public final a.b.h.a.k dialog;

    public RateNoListener(ActivityMainTablet activity, SharedPreferences.Editor editor, a.b.h.a.k dialog) {
        this.activity = activity;
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        editor.putBoolean(FirmwareConstants.ratedKey, true).commit();
        dialog.dismiss();
    }
}
