/*
 * Drives the white balance dial of a WhiteFragment, reading and writing the fragment's state
 * through its static accessors. Each progress change stores the inverted level and paints the
 * thumb with the colour the fragment returns for that progress. On release, with no cloud device,
 * it converts the brightness dial into the device's brightness command range and locks both dials
 * before sending both commands. SetResponseListener and SetErrorListener receive that result. With
 * a cloud device, the fragment's applyLevelsTo gets the levels directly.
 */
package app.battery.ui;

import static app.battery.ui.WhiteFragment.*;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

import app.cloud.CommandSender;
import app.model.DeviceCommand;

/**
 * Handles the white balance dial: it recolours the thumb while dragging and sends levels when a
 * touch ends.
 */
public class ColorSeekListener implements CircularSeekBar.OnSeekChangeListener {

    public final WhiteFragment panel;

    public ColorSeekListener(WhiteFragment panel) {
        this.panel = panel;
    }

    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
        int temp = panel.colorForLevel(progress);
        // The stored white balance is the raw one that the device reports, the inverse of the
        // dial: a progress of 0 is stored as 245.
        setWhiteBalance(panel, 255 - (progress + 10));
        // The thumb is read, recoloured in place and handed back through setmThumb; a thumb that
        // is neither a ShapeDrawable nor a GradientDrawable is handed back unchanged.
        setWhiteThumb(panel, getWhiteSeekBar(panel).getmThumb());
        if (getWhiteThumb(panel) instanceof ShapeDrawable)
            ((ShapeDrawable) getWhiteThumb(panel)).getPaint().setColor(temp);
        else if (getWhiteThumb(panel) instanceof GradientDrawable)
            ((GradientDrawable) getWhiteThumb(panel)).setColor(temp);
        getWhiteSeekBar(panel).setmThumb(getWhiteThumb(panel));
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {
        // This recomputes from the bar's current progress, not a callback argument, using the same
        // inversion: a progress of 100 becomes 145.
        setWhiteBalance(panel, 255 - (getWhiteSeekBar(panel).getmProgress() + 10));
        if (getCloudDevice(panel) == null) {
            DeviceCommand brightness = getDevice(panel).getCommand(DeviceCommand.CommandKind.brightness);
            int brightnessStep = brightness.intStep;
            int range = brightness.intMax - brightness.intMin;
            // The percentage dial is scaled to the command's span and cut down to a whole step.
            // For example, with intMin 0, intMax 100 and intStep 5, a progress of 37 gives
            // round(37.0) = 37, stored as 35.
            double newBrightness = Math.round(range * (getBrightnessSeekBar(panel).getmProgress() / 100.0));
            setBrightness(panel, (int) (newBrightness - newBrightness % brightnessStep));
            // Pending is set before the send, so both dials below get setInteractive(false, false)
            // and stay locked until a listener changes the state.
            setPending(panel, true);
            getWhiteSeekBar(panel).setInteractive(!isPending(panel), false);
            getBrightnessSeekBar(panel).setInteractive(!isPending(panel), false);
            CommandSender.INSTANCE.send(getDevice(panel).deviceId, new DeviceCommand[]{
                            getDevice(panel).getCommand(DeviceCommand.CommandKind.brightness),
                            getDevice(panel).getCommand(DeviceCommand.CommandKind.whiteBalance)
                    }, new SetResponseListener(this), new SetErrorListener(this),
                    getBrightness(panel), getWhiteBalance(panel));

        } else {
            // Here the stored brightness is scaled from 0..100 to 0..255. For example, 40 gives
            // round(102.0) = 102; the % 1 removes nothing from an already rounded value.
            double newBrightness = Math.round(getBrightness(panel) / 100.0 * 255);
            applyLevelsTo(panel, getWhiteBalance(panel), (int) (newBrightness - newBrightness % 1), false);
        }
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {

    }
}
