/*
 * Clears the dialog's pending-command flag and then sets the seek bar's enabled state from that
 * flag, which re-enables it right after the clear.
 */
package app.thermostat.view;

public class RefreshRunnable implements Runnable {
    public final HeatValveDialogFragment fragment;

    public RefreshRunnable(HeatValveDialogFragment heatValveDialogFragment) {
        this.fragment = heatValveDialogFragment;
    }

    @Override
    public void run() {
        HeatValveDialogFragment.setCommandPending(fragment, false);
        HeatValveDialogFragment.getTempSeekBar(fragment).setEnabled(!HeatValveDialogFragment.isCommandPending(fragment), false);
    }
}
