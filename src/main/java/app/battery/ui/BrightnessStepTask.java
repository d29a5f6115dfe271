/*
 * Runnable that moves brightness one 10-point step up or down from the seek bar's current progress
 * and sends it, with the same split into a local command or a cloud frame as the seek bar
 * listener. A step that would leave the range 0 to 100 is dropped without sending anything. After
 * any step that is sent, the fragment's pending runnable is posted on its handler to run 2000 ms
 * later.
 */
package app.battery.ui;

import app.cloud.CommandSender;
import app.model.BitFrame;
import app.model.Device;
import app.model.DeviceChannel;
import app.model.DeviceChannel2;
import app.model.DeviceCommand;

public class BrightnessStepTask implements Runnable {

    public final LightPickerFragment controller;
    /**
     * True steps up by 10, false steps down by 10.
     */
    public final boolean increase;

    public BrightnessStepTask(LightPickerFragment controller, boolean increase) {
        this.controller = controller;
        this.increase = increase;
    }

    @Override
    public void run() {
        LightPickerFragment.setBrightness(controller, LightPickerFragment.getBrightnessSeekBar(controller).getmProgress() * 10);
        if(increase) LightPickerFragment.setBrightness(controller, LightPickerFragment.getBrightness(controller) + 10);
        else LightPickerFragment.setBrightness(controller, LightPickerFragment.getBrightness(controller) - 10);

        // Progress 9 gives 90, then 100, and is sent; progress 10 gives 110 and stops here, as
        // does a step down from 0 to -10.
        if((increase && LightPickerFragment.getBrightness(controller) <= 100) || (!increase && LightPickerFragment.getBrightness(controller) >= 0)) {
            if(LightPickerFragment.getBrightness(controller) > 100) LightPickerFragment.setBrightness(controller, 100);
            if(LightPickerFragment.getBrightness(controller) < 0) LightPickerFragment.setBrightness(controller, 0);

            if (LightPickerFragment.getCloudRoomDevice(controller) == null) {
                LightPickerFragment.setPending(controller, true);
                // lock the seek bar while the command is pending
                LightPickerFragment.getBrightnessSeekBar(controller).setTouchEnabled(!LightPickerFragment.isPending(controller), false);

                // The Step listeners wrap this task so they can reach its controller when the
                // reply arrives.
                CommandSender.INSTANCE.sendCommands( LightPickerFragment.getDevice(controller).deviceId, new DeviceCommand[]{
                                LightPickerFragment.getDevice(controller).findActionByType(DeviceCommand.CommandKind.brightness)
                        },
                        new StepResponseListener(this),
                        new StepErrorListener(this),
                        new Object[]{LightPickerFragment.getBrightness(controller)});
            } else {
                DeviceChannel2 channel = LightPickerFragment.getCloudRoomDevice(controller).findState(DeviceChannel2.ChannelType.brightness);
                long frame = BitFrame.toLong(channel.createFrameExt(LightPickerFragment.getBrightness(controller), false, false, false));
                Device.sendState(LightPickerFragment.getCloudRoomDevice(controller),  null, LightPickerFragment.getCloudRoomDevice(controller).findAddress(DeviceChannel.ChannelType.brightness).index, frame);
            }

            // Posted on both the local and the remote path, but only for steps inside the range.
            LightPickerFragment.getHandler(controller).postDelayed(LightPickerFragment.getPendingRunnable(controller), 2000);
        }
    }
}
