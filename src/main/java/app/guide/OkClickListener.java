package app.guide;

import android.content.DialogInterface;

import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;

/**
 * Closes the guide's message; the guide stays on its page.
 */
public class OkClickListener implements DialogInterface.OnClickListener {
    public final ActivityApplicationGuide guide;

    public OkClickListener(ActivityApplicationGuide guide) {
        this.guide = guide;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissing leaves the guide's page and its state as they are.
        dialog.dismiss();
    }
}
