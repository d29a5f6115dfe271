/*
 * Handles drags on a ColorPickerFragment's brightness seek bar. While the thumb moves, it recolors
 * the thumb and snaps progress to a value the device can take. On release, it stores a brightness
 * value on the fragment and sends it with the current red, green and blue. Without a cloud room
 * device it uses the brightness command's intMin..intMax range and intStep. With one, it uses a
 * fixed 0..255 scale through sendUpdate.
 */
package app.battery.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

import app.cloud.CommandSender;
import app.model.DeviceCommand;

public class BrightnessSeekListener2 implements CircularSeekBar.OnSeekChangeListener {
    public final ColorPickerFragment fragment;

    public BrightnessSeekListener2(final ColorPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
        // The thumb is read, recolored and set back so the bar redraws it: purple in white mode,
        // white otherwise.
        fragment.setBrightnessThumb(fragment.getBrightnessSeekBar().getmThumb());
        if (fragment.getBrightnessThumb() instanceof GradientDrawable) {
            ((GradientDrawable) fragment.getBrightnessThumb()).setColor(fragment.isWhiteMode() ? fragment.getResources().getColor(R.color.purple) : Color.WHITE);
        }
        fragment.getBrightnessSeekBar().setmThumb(fragment.getBrightnessThumb());

        if (fragment.getCloudRoomDevice() == null) {
            DeviceCommand actionBrightness = fragment.getDevice().findActionByType(DeviceCommand.CommandKind.brightness);
            // Example: intMin 0, intMax 100, intStep 5, progress 37 gives 37, stepped down to 35,
            // back to percent 35. The bar shows 35 while the label shows the raw 37.
            double bright = actionBrightness.intMax - actionBrightness.intMin;
            bright *= (double) progress / 100;
            bright = Math.round(bright);
            bright = (int) (bright - bright % actionBrightness.intStep);
            bright /= actionBrightness.intMax - actionBrightness.intMin;
            bright *= 100;
            fragment.getBrightnessSeekBar().setmProgress((int) bright);
            fragment.getBrightnessValueText().setText(String.valueOf(progress));
        } else {
            // Example: progress 37 gives 94.35, rounded to 94, then 94 / 255 * 100 = 36.86, cast
            // to 36.
            double bright = Math.round(progress / 100d * 255);
            bright = (int) bright;
            bright /= 255;
            bright *= 100;
            fragment.getBrightnessSeekBar().setmProgress((int) bright);
            fragment.getBrightnessValueText().setText(String.valueOf(progress));
        }
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {
        if (fragment.getCloudRoomDevice() == null) {
            DeviceCommand actionBrightness = fragment.getDevice().findActionByType(DeviceCommand.CommandKind.brightness);
            double bright = actionBrightness.intMax - actionBrightness.intMin;
            // Reads the snapped progress, not the raw touch. Example: range 0..100, step 5,
            // progress 35 gives brightness 35. The cap keeps wider ranges at 255 or less.
            bright *= (double) fragment.getBrightnessSeekBar().getmProgress() / 100;
            bright = Math.round(bright);
            fragment.setBrightness((int) (bright - bright % actionBrightness.intStep));
            if (fragment.getBrightness() > 255) {
                fragment.setBrightness(255);
            }
            // Setting the flag disables both bars. The success and error listeners get this
            // listener so they can reach the same fragment.
            fragment.setPendingUpdate(true);
            fragment.getRgbSeekBar().setSeekEnabled(!fragment.isPendingUpdate(), false);
            fragment.getBrightnessSeekBar().setSeekEnabled(!fragment.isPendingUpdate(), false);
            // Commands and values are listed in the same order: red, green, blue, brightness.
            CommandSender.INSTANCE.sendCommandWithListeners(fragment.getDevice().deviceId, new DeviceCommand[]{
                    fragment.getDevice().findActionByType(DeviceCommand.CommandKind.red),
                    fragment.getDevice().findActionByType(DeviceCommand.CommandKind.green),
                    fragment.getDevice().findActionByType(DeviceCommand.CommandKind.blue),
                    fragment.getDevice().findActionByType(DeviceCommand.CommandKind.brightness)
            }, new DeviceSuccessListener(this), new DeviceErrorListener(this),
                    fragment.getRed(), fragment.getGreen(), fragment.getBlue(), fragment.getBrightness());
        } else {
            // Example: progress 36 gives 91.8, rounded to 92. This path does not disable the bars
            // here.
            double bright = Math.round(fragment.getBrightnessSeekBar().getmProgress() / 100d * 255);
            bright = (int) bright;
            fragment.setBrightness((int) bright);
            if (fragment.getBrightness() > 255) {
                fragment.setBrightness(255);
            }
            fragment.sendUpdate(fragment.getRed(), fragment.getGreen(), fragment.getBlue(), fragment.getBrightness(), false, false);
        }
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {

    }
}
