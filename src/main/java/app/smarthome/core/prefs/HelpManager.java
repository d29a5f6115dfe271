package app.smarthome.core.prefs;

import android.app.Activity;

import cz.dratemex.ihc_marf_us.R;

/**
 * The help of the main screen: a dialog that says how the screen is used.
 */
public enum HelpManager {
    INSTANCE;

    public void showHelp(Activity activity) {
        a.b.h.a.k.a_2 dialog = new a.b.h.a.k.a_2(activity, R.style.MaterialDialog);
        dialog.b(R.string.help_title);
        dialog.a(R.string.help_text);
        dialog.c(android.R.string.ok, null);
        dialog.a().show();
    }
}
