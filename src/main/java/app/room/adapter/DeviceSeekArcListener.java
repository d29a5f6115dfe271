/*
 * Sends a device's brightness when the user lets go of its arc. Progress changes and touch starts
 * are ignored, so one drag produces a single command. The level is the arc's current progress
 * clamped to the brightness action's range, and it goes out through the shared command sender.
 */
package app.room.adapter;

import cz.dratemex.ihcmarf.view.CircularSeekBar;
import cz.dratemex.ihcmarf.view.CircularSeekBarSmall;

import app.cloud.CommandSender;
import app.model.Device2;
import app.model.DeviceCommand;

/**
 * The brightness arc of a device's cell: a level set on it is sent to the device, within the
 * range of its brightness action.
 */
public class DeviceSeekArcListener implements CircularSeekBar.OnSeekChangeListener {
    public final RoomDetailAdapter adapter;
    public final CircularSeekBarSmall seekBar;
    public final Device2 device;

    public DeviceSeekArcListener(RoomDetailAdapter adapter, CircularSeekBarSmall seekBar, Device2 device) {
        this.adapter = adapter;
        this.seekBar = seekBar;
        this.device = device;
    }

    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {
        DeviceCommand brightness = device.findActionByType(DeviceCommand.CommandKind.brightness);
        // A device without a brightness action receives nothing.
        if (brightness != null) {
            // For example, with intMin 1 and intMax 100, progress 0 sends 1 and progress 120 sends
            // 100.
            int level = Math.max(brightness.intMin, Math.min(brightness.intMax, seekBar.getmProgress()));
            CommandSender.INSTANCE.send(device.deviceId, new DeviceCommand[]{brightness}, level);
        }
    }
}
