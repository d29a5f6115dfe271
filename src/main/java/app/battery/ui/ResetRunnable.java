/*
 * Clears the fragment's pending-update flag. Both the brightness and color seek bars receive the
 * negated flag, so both are enabled.
 */
package app.battery.ui;

public class ResetRunnable implements Runnable {
    public final ColorPickerFragment fragment;

    public ResetRunnable(final ColorPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.setPendingUpdate(false);
        fragment.getBrightnessSeekBar().setSeekEnabled(!fragment.isPendingUpdate(), false);
        fragment.getRgbSeekBar().setSeekEnabled(!fragment.isPendingUpdate(), false);
    }
}
