package app.main.core.activity;

import android.content.Intent;
import android.view.View;

import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;

/**
 * "Guide": opens the first-run guide, where the eLANs are set up again.
 */
public class WebSocketOwner implements View.OnClickListener {
    public final ActivityOthersSettings activity;

    public WebSocketOwner(ActivityOthersSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The guide starts on top of this screen with no intent flags.
        activity.startActivity(new Intent(activity, ActivityApplicationGuide.class));
    }
}
