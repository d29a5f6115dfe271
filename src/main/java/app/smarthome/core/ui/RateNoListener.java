/*
 * Writes the rated flag through the given editor and then closes the dialog through the parent's
 * onClick.
 */
package app.smarthome.core.ui;

import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;

import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

import app.prefs.FirmwareConstants;

/**
 * "No": the prompt closes and is not shown again.
 */
public class RateNoListener extends RateMaybeListener {
    public final SharedPreferences.Editor editor;

    public RateNoListener(ActivityMainTablet activity, SharedPreferences.Editor editor, AlertDialog dialog) {
        super(activity, dialog);
        this.editor = editor;
    }

    @Override
    public void onClick(View view) {
        // commit writes synchronously, so the flag is stored before the dialog is dismissed.
        editor.putBoolean(FirmwareConstants.ratedKey, true).commit();
        super.onClick(view);
    }
}
