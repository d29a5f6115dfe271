/*
 * A Runnable that, when run, sets the pop-up's icon view to the hlas_steady drawable; it keeps the
 * pop-up only to reach that view.
 */
package app.voice;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.voice.VoicePopUp;

public class SteadyIconRunnable implements Runnable {

    public final VoicePopUp popUp;

    public SteadyIconRunnable(VoicePopUp popUp) {
        this.popUp = popUp;
    }

    @Override
    public void run() {
        VoicePopUp.getIconView(popUp).setImageResource(R.drawable.hlas_steady);
    }
}
