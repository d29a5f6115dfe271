/*
 * Runs the parent's steps first, saving the rated flag and closing the dialog, and then opens a
 * store URI built from this app's package name.
 */
package app.smarthome.core.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;

import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

/**
 * "Rate": the app's store page opens and the prompt is not shown again.
 */
public class RateYesListener extends RateNoListener {

    public RateYesListener(ActivityMainTablet activity, SharedPreferences.Editor editor, AlertDialog dialog) {
        super(activity, editor, dialog);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
