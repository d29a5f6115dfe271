package app.main.core.activity;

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
        a.b.h.a.k.a_2 dialog = new a.b.h.a.k.a_2(activity, R.style.MaterialDialog);
        dialog.b(R.string.license);
        dialog.a(R.string.license_text);
        dialog.c(android.R.string.ok, null);
        dialog.c();
    }
}
