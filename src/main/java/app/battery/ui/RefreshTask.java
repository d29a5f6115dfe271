/*
 * Ends the pending state of a WhiteFragment, then unlocks both dials, since isPending now returns
 * false.
 */
package app.battery.ui;

import static app.battery.ui.WhiteFragment.*;

public class RefreshTask implements Runnable
{
    public final WhiteFragment panel;

    public RefreshTask(WhiteFragment panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        setPending(panel,false);
        getBrightnessSeekBar(panel).setInteractive(!isPending(panel),false);
        getWhiteSeekBar(panel).setInteractive(!isPending(panel),false);
    }
}
