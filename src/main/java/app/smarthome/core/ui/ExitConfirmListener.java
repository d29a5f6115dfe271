package app.smarthome.core.ui;

import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

/**
 * The back key's exit confirmed: the task is cleared down to the launcher, which ends the app.
 */
public class ExitConfirmListener extends ExitButtonListener {

    /**
     * Adds nothing to ExitButtonListener; a click runs the same exit.
     */
    public ExitConfirmListener(ActivityMainTablet activity) {
        super(activity);
    }
}
