package app.main.core.activity;

import android.view.View;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;

/**
 * The header of the settings screen that is coming up: it has the back control only.
 */
public class ActionBarHelper {

    public void setup() {
        // Layouts without controlBoxRight are left as they are.
        View right = Application.currentActivity.findViewById(R.id.controlBoxRight);
        if (right != null) {
            right.setVisibility(View.GONE);
        }
    }
}
