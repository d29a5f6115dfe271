/*
 * Runnable that clears the fragment's pending flag and then re-applies the seek bar's touch state
 * from that flag, so touch becomes enabled again.
 */
package app.battery.ui;

public class BrightnessResetTask implements Runnable {
    public final LightPickerFragment controller;

    public BrightnessResetTask(LightPickerFragment controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        LightPickerFragment.setPending(controller, false);
        LightPickerFragment.getBrightnessSeekBar(controller).setTouchEnabled(!LightPickerFragment.isPending(controller), false);
    }
}
