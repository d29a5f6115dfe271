/*
 * Handles drags on a ColorPickerFragment's color seek bar. While moving, it turns progress into a
 * color and paints the thumb with it. On release, it splits that color into red, green and blue on
 * the fragment and sends them together with the fragment's stored brightness.
 */
package app.battery.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

import app.cloud.CommandSender;
import app.model.DeviceCommand;

public class ColorSeekListener2 implements CircularSeekBar.OnSeekChangeListener {
    public final ColorPickerFragment fragment;

    public ColorSeekListener2(final ColorPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
        // toRgb maps progress to a color. A ShapeDrawable thumb is painted through its Paint and a
        // GradientDrawable through setColor. Other thumb types are set back unchanged.
        fragment.setRgbColor(fragment.toRgb(progress));
        fragment.setRgbThumb(fragment.getRgbSeekBar().getmThumb());
        if (fragment.getRgbThumb() instanceof ShapeDrawable) {
            ((ShapeDrawable) fragment.getRgbThumb()).getPaint().setColor(fragment.getRgbColor());
        } else if (fragment.getRgbThumb() instanceof GradientDrawable) {
            ((GradientDrawable) fragment.getRgbThumb()).setColor(fragment.getRgbColor());
        }
        fragment.getRgbSeekBar().setmThumb(fragment.getRgbThumb());
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {
        // Reads the color from the last onProgressChanged, so this assumes at least one move
        // before release.
        fragment.setRed(Color.red(fragment.getRgbColor()));
        fragment.setBlue(Color.blue(fragment.getRgbColor()));
        fragment.setGreen(Color.green(fragment.getRgbColor()));

        if (fragment.getCloudRoomDevice() == null) {
            DeviceCommand actionBrightness = fragment.getDevice().findActionByType(DeviceCommand.CommandKind.brightness);
            // Treats the stored brightness as a percent of the command's range. Example: range
            // 0..255, step 1, brightness 40 gives 102.
            double bright = actionBrightness.intMax - actionBrightness.intMin;
            bright *= (double) fragment.getBrightness() / 100;
            bright = Math.round(bright);
            // Disables both bars. ColorSuccessListener or ColorErrorListener reach the fragment
            // through this listener when the request ends.
            fragment.setPendingUpdate(true);
            fragment.getRgbSeekBar().setSeekEnabled(!fragment.isPendingUpdate(), false);
            fragment.getBrightnessSeekBar().setSeekEnabled(!fragment.isPendingUpdate(), false);
            CommandSender.INSTANCE.sendCommandWithListeners(fragment.getDevice().deviceId, new DeviceCommand[]{
                    fragment.getDevice().findActionByType(DeviceCommand.CommandKind.red),
                    fragment.getDevice().findActionByType(DeviceCommand.CommandKind.green),
                    fragment.getDevice().findActionByType(DeviceCommand.CommandKind.blue),
                    fragment.getDevice().findActionByType(DeviceCommand.CommandKind.brightness)
            }, new ColorSuccessListener(this), new ColorErrorListener(this),
                    fragment.getRed(), fragment.getGreen(), fragment.getBlue(), (int) (bright - bright % actionBrightness.intStep));
        } else {
            // Example: brightness 40 gives 102 on the 0..255 scale.
            double bright = Math.round(fragment.getBrightness() / 100d * 255);
            bright = (int) bright;
            fragment.sendUpdate(fragment.getRed(), fragment.getGreen(), fragment.getBlue(), (int) bright, false, false);
        }
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {

    }
}
