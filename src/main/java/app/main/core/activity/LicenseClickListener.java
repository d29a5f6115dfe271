/*
 * Builds and shows a new one-button licence dialog on each click, styled with the app's material
 * dialog theme.
 */
package app.main.core.activity;

import android.support.v7.app.AlertDialog;
import android.view.View;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

/**
 * "Licence": shows the licence text.
 */
public class LicenseClickListener implements View.OnClickListener {
    public final ActivityOthersSettings activity;

    public LicenseClickListener(ActivityOthersSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.MaterialDialog);
        dialog.setTitle(R.string.license);
        dialog.setMessage(R.string.license_text);
        // A null listener means OK only closes the dialog, with no further action.
        dialog.setPositiveButton(android.R.string.ok, null);
        dialog.show();
    }
}
