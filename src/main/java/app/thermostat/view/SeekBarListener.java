/*
 * Reacts to the circular temperature seek bar in one of two modes, chosen by whether the dialog
 * has a cloud room device. While the user drags, it only updates the label. On release it sends
 * the setpoint: either through CommandSender, with SuccessListener and CommErrorListener reaching
 * the dialog back through this object's fragment field, or as a packed temperature frame sent as
 * device state.
 */
package app.thermostat.view;

import android.widget.TextView;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

import app.model.DeviceChannel;
import app.model.DeviceChannel2;
import app.model.DeviceCommand;
import app.model.BitFrame;
import app.model.Device;
import app.cloud.CommandSender;

public class SeekBarListener implements CircularSeekBar.OnSeekChangeListener {
    public final HeatValveDialogFragment fragment;

    public SeekBarListener(HeatValveDialogFragment heatValveDialogFragment) {
        this.fragment = heatValveDialogFragment;
    }

    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
        /* First find range in values */
        if (HeatValveDialogFragment.getCloudRoomDevice(fragment) == null) {
            try {
                DeviceCommand action = HeatValveDialogFragment.getDevice(fragment).findActionByType(DeviceCommand.CommandKind.requestedTemperatue);
                int rangeInDefinedValues = (int) (action.realMax - action.realMin);
                double realValue = (double) progress / 100 * rangeInDefinedValues;
                realValue = (double) Math.round(realValue);
                // The label shows progress times the command's realStep. For example, progress 43
                // with a step of 0.5 gives 21.5, which is displayed as "21,5".
                realValue = progress * action.realStep;
                HeatValveDialogFragment.getTempSeekBar(fragment).setmProgress(progress);
                ((TextView) fragment.getView().findViewById(R.id.tempValue)).setText(String.valueOf(realValue).replace(".", ","));
            } catch (Exception e) {
                // Any exception in this branch is only printed, so the label keeps its previous
                // text.
                e.printStackTrace();
            }
        } else {
            // Cloud room devices use a fixed 0.5 per progress unit, so progress 43 also shows
            // "21,5".
            double value = (double) progress * 0.5;
            HeatValveDialogFragment.getTempSeekBar(fragment).setmProgress(progress);
            ((TextView) fragment.getView().findViewById(R.id.tempValue)).setText(String.valueOf(value).replace(".", ","));
        }
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {
        if (HeatValveDialogFragment.getCloudRoomDevice(fragment) == null) {
            DeviceCommand command = HeatValveDialogFragment.getDevice(fragment).findActionByType(DeviceCommand.CommandKind.requestedTemperatue);
            int range = (int) (command.realMax - command.realMin);
            double realValue = (double) seekBar.getmProgress() / 100 * range;
            realValue = (double) Math.round(realValue);
            realValue *= command.realStep;
            // The parameter sent with the command is progress times realStep, the same figure
            // shown while dragging.
            double step = (double) seekBar.getmProgress() * command.realStep;
            // The flag is set before sending, and the seek bar is disabled from it. The error
            // listener or the refresh runnable clears the flag later.
            HeatValveDialogFragment.setCommandPending(fragment, true);
            HeatValveDialogFragment.getTempSeekBar(fragment).setEnabled(!HeatValveDialogFragment.isCommandPending(fragment), false);
            CommandSender.INSTANCE.sendCommand(HeatValveDialogFragment.getDevice(fragment).deviceId, new DeviceCommand[]{command}, new SuccessListener(this), new CommErrorListener(this), new Object[]{step});
        } else {
            DeviceChannel2 temperatureChannel = HeatValveDialogFragment.getCloudRoomDevice(fragment).findState(DeviceChannel2.ChannelType.temperatures);
            // Nothing is sent when the cloud device has no temperatures address. Otherwise the raw
            // progress is packed as a temperatureSet frame and passed as a long.
            if (HeatValveDialogFragment.getCloudRoomDevice(fragment).findAddress(DeviceChannel.ChannelType.temperatures) != null) {
                Device.sendState(HeatValveDialogFragment.getCloudRoomDevice(fragment), null, HeatValveDialogFragment.getCloudRoomDevice(fragment).findAddress(DeviceChannel.ChannelType.temperatures).index,
                   BitFrame.toLong(temperatureChannel.createFrameFor(seekBar.getmProgress(), DeviceChannel2.ChannelType.temperatureSet)));
            }
        }
    }
}
