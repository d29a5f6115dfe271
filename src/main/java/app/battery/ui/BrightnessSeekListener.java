/*
 * Handles the brightness ring: while dragging it mirrors progress into the seek bar, the text
 * label and the thumb color, and on release it turns progress into a brightness of at most 100 and
 * sends it. The send path depends on whether the fragment has a cloud room device. Without one, a
 * command goes through CommandSender and the seek bar stays locked by the pending flag while the
 * Volley listeners wait for the reply. With one, a state frame is sent through Device.sendState.
 * All state lives on the LightPickerFragment passed in.
 */
package app.battery.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

import app.cloud.CommandSender;
import app.model.BitFrame;
import app.model.Device;
import app.model.DeviceChannel;
import app.model.DeviceChannel2;
import app.model.DeviceCommand;

public class BrightnessSeekListener implements CircularSeekBar.OnSeekChangeListener{

    public final LightPickerFragment controller;

    public BrightnessSeekListener(LightPickerFragment controller) {
        this.controller = controller;
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
        LightPickerFragment.getBrightnessSeekBar(controller).setmProgress(progress);
        // Progress counts tens of percent, so the label shows it times ten; progress 7 reads "70".
        LightPickerFragment.getBrightnessText(controller).setText(String.valueOf(progress * 10));
        LightPickerFragment.setThumbDrawable(controller, LightPickerFragment.getBrightnessSeekBar(controller).getmThumb());
        // Only a GradientDrawable thumb is recolored: purple on the white theme, white otherwise;
        // any other drawable is stored back unchanged.
        if (LightPickerFragment.getThumbDrawable(controller) instanceof GradientDrawable) {
            ((GradientDrawable) LightPickerFragment.getThumbDrawable(controller)).setColor(LightPickerFragment.isWhiteTheme(controller) ? controller.getResources().getColor(R.color.purple) : Color.WHITE);
        }
        LightPickerFragment.getBrightnessSeekBar(controller).setmThumb(LightPickerFragment.getThumbDrawable(controller));
    }

    @Override
    /**ON USER TOUCH UP*/
    public void onStopTrackingTouch(CircularSeekBar seekBar) {

        LightPickerFragment.setBrightness(controller, LightPickerFragment.getBrightnessSeekBar(controller).getmProgress() * 10);
        // Caps the value at 100, so progress 11 gives 110 and is sent as 100; nothing raises
        // values below zero.
        if (LightPickerFragment.getBrightness(controller) > 100) LightPickerFragment.setBrightness(controller, 100);

        // No cloud room device means the command goes straight to the device by its id.
        if (LightPickerFragment.getCloudRoomDevice(controller) == null) {

            LightPickerFragment.setPending(controller, true);
            // lock the seek bar while the command is pending
            LightPickerFragment.getBrightnessSeekBar(controller).setTouchEnabled(!LightPickerFragment.isPending(controller), false);
            // Sends the device's brightness action with the brightness as its only argument; both
            // listeners get this listener so they can reach the same fragment.
            CommandSender.INSTANCE.sendCommands(LightPickerFragment
                            .getDevice(controller).deviceId, new DeviceCommand[]{
                            LightPickerFragment
                                    .getDevice(controller).findActionByType(DeviceCommand.CommandKind.brightness)
                    },
                    new BrightnessResponseListener(this),
                    new BrightnessErrorListener(this),
                    new Object[]{LightPickerFragment
                            .getBrightness(controller)});
        } else {
            DeviceChannel2 channel = LightPickerFragment.getCloudRoomDevice(controller).findState(DeviceChannel2.ChannelType.brightness);
            // The remote path builds a frame from the brightness state channel and sends it to the
            // brightness address index; the seek bar is not locked on this path.
            long frame = BitFrame.toLong(channel.createFrameExt(LightPickerFragment.getBrightness(controller), false, false, false));
            Device.sendState(LightPickerFragment.getCloudRoomDevice(controller),  null, LightPickerFragment.getCloudRoomDevice(controller).findAddress(DeviceChannel.ChannelType.brightness).index, frame);
        }

    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {

    }

}
