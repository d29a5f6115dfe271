package app.battery.ui;

/**
 * Ends the busy lock of the heating detail and lets the dial take touches again.
 */
public class BusyResetTask implements Runnable {
    public final HeatModeFragment controller;

    public BusyResetTask(HeatModeFragment controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // The lock ends whether or not the heating detail is still shown.
        controller.endBusy();
    }
}
