package app.smarthome.core.prefs;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import cz.dratemex.ihc_marf_us.R;

/**
 * The help of the main screen: a dialog that says how the screen is used.
 */
public enum HelpManager {
    /**
     * Holds no state; the activity is passed on each call.
     */
    INSTANCE;

    public void showHelp(Activity activity) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.MaterialDialog);
        dialog.setTitle(R.string.help_title);
        dialog.setMessage(R.string.help_text);
        // A null listener: OK just closes the dialog.
        dialog.setPositiveButton(android.R.string.ok, null);
        dialog.create().show();
    }
}
