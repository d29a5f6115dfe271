/*
 * Runnable that ends a busy temperature send: it clears the busy flag, unlocks the seek bar unless
 * a holiday is active, matching how it was locked, and triggers a device update.
 */
package app.battery.ui;

public class TemperatureSendTask implements Runnable {
    public final HeatModeFragment controller;

    public TemperatureSendTask(HeatModeFragment controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        HeatModeFragment.setBusy(controller, false);
        if(!HeatModeFragment.isHolidayActive(controller)) HeatModeFragment.getSeekBar(controller).setTouchEnabled(!HeatModeFragment.isBusy(controller), false);
        HeatModeFragment.triggerDeviceUpdate(controller);
    }

}
