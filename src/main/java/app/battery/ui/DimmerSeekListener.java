/*
 * Handles the brightness dial of a WhiteFragment. While dragging, it snaps the dial to a whole
 * brightness step and shows the unsnapped progress as text. On release, it computes a brightness
 * capped at 255. With no cloud device, it locks both dials and sends the brightness and white
 * balance commands, with RefreshSuccessListener and RefreshErrorListener as callbacks. Otherwise,
 * it passes the levels to the fragment's applyLevelsTo.
 */
package app.battery.ui;

import static app.battery.ui.WhiteFragment.*;

import app.cloud.CommandSender;
import app.model.DeviceCommand;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class DimmerSeekListener implements CircularSeekBar.OnSeekChangeListener {

    public final WhiteFragment panel;

    public DimmerSeekListener(WhiteFragment panel) {
        this.panel = panel;
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int i, boolean fromUser) {
        if(getCloudDevice(panel) == null) {
            DeviceCommand brightnessCommand = getDevice(panel).getCommand(DeviceCommand.CommandKind.brightness);
            int brightnessStep = brightnessCommand.intStep;
            int range = brightnessCommand.intMax - brightnessCommand.intMin;
            // The progress is mapped into the command span, trimmed to a step and mapped back to a
            // percentage. For example, with span 100 and step 10, an input of 47 gives 47, then
            // 40, so the dial moves to 40.
            double brightness = Math.round(range * (i / 100.0));
            brightness = (int) (brightness - brightness % brightnessStep);
            int brightnessPercent = (int) (brightness / range * 100);
            getBrightnessSeekBar(panel).setmProgress(brightnessPercent);
            // The text shows the raw input i, so it can differ from the snapped dial, such as 47
            // against 40.
            getBrightnessText(panel).setText(String.valueOf(i));
        }
        else{
            // Cloud devices use a fixed 0..255 scale. For example, 50 gives round(127.5) = 128,
            // then 128 / 255 * 100 = 50.19, which truncates to 50.
            double brightness = Math.round((i / 100.0) * 255);
            brightness = (int) (brightness - brightness % 1);
            int brightnessPercent = (int) (brightness / 255.0 * 100);
            getBrightnessSeekBar(panel).setmProgress(brightnessPercent);
            getBrightnessText(panel).setText(String.valueOf(i));
        }
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {
        if(getCloudDevice(panel) == null) {
            DeviceCommand cmdBrightness = getDevice(panel).getCommand(DeviceCommand.CommandKind.brightness);
            int brightnessStep = cmdBrightness.intStep;
            int range = cmdBrightness.intMax - cmdBrightness.intMin;
            double newBrightness = Math.round(range * (getBrightnessSeekBar(panel).getmProgress() / 100.0));
            setBrightness(panel, (int) (newBrightness - newBrightness % brightnessStep));
            // The cap keeps the value at or below 255 when the command's span is wider.
            if (getBrightness(panel) > 255)
                setBrightness(panel, 255);
            // Both dials are locked before the send; the refresh listeners given below receive the
            // outcome.
            setPending(panel, true);
            getWhiteSeekBar(panel).setInteractive(!isPending(panel), false);
            getBrightnessSeekBar(panel).setInteractive(!isPending(panel), false);
            CommandSender.INSTANCE.send(getDevice(panel).deviceId, new DeviceCommand[]{
                            getDevice(panel).getCommand(DeviceCommand.CommandKind.brightness),
                            getDevice(panel).getCommand(DeviceCommand.CommandKind.whiteBalance)
                    }, new RefreshSuccessListener(this), new RefreshErrorListener(this),
                    getBrightness(panel), getWhiteBalance(panel));
        }else {
            // The same 0..255 scaling as while dragging; a progress of 100 gives 255.
            double newBrightness = Math.round((getBrightnessSeekBar(panel).getmProgress() / 100.0) * 255);
            setBrightness(panel, (int) (newBrightness - newBrightness % 1));
            if (getBrightness(panel) > 255)
                setBrightness(panel, 255);
            applyLevelsTo(panel, getWhiteBalance(panel), getBrightness(panel), false);
        }
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {

    }
}
