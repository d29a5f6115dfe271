package app.guide;

import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;
import cz.dratemex.ihcmarf.common.Application;

/**
 * The guide's last page has been shown: the main screen opens, tablet or phone layout as
 * Application.isTablet() says, and the guide closes.
 */
public class FinishRunnable implements Runnable {
    public final ActivityApplicationGuide guide;

    public FinishRunnable(ActivityApplicationGuide guide) {
        this.guide = guide;
    }

    @Override
    public void run() {
        // Nothing is started once the guide has begun to close.
        if (guide.isFinishing()) {
            return;
        }
        if (Application.isTablet()) {
            guide.startActivity(new Intent(guide, ActivityMainTablet.class));
        } else {
            guide.startActivity(new Intent(guide, ActivityMain.class));
        }
        guide.finish();
    }
}
