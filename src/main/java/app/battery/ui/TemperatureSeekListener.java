/*
 * Drives the temperature-correction ring of HeatModeFragment. While dragging, it shows the target
 * temperature as the current schedule temperature plus a correction of progress × 0.5 − 5 degrees.
 * On release it sends only that correction. Both steps split on the cloud room device. Without
 * one, the base comes from the fragment's local schedules, and the correction goes out as a
 * CommandSender command with the seek bar locked by the busy flag. With one, the base is decoded
 * from the cloud schedule channels and the correction is encoded into a state frame.
 */
package app.battery.ui;

import android.widget.TextView;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

import app.cloud.CommandSender;
import app.model.BitFrame;
import app.model.Device;
import app.model.DeviceChannel;
import app.model.DeviceChannel2;
import app.model.DeviceCommand;
import app.prefs.Formats;

public class TemperatureSeekListener implements CircularSeekBar.OnSeekChangeListener{

    public final HeatModeFragment controller;

    public TemperatureSeekListener(HeatModeFragment controller) {
        this.controller = controller;
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
        /**TEMPERATURE IS BEING CHANGED*/
        if (HeatModeFragment.getCloudRoomDevice(controller) == null) {
            /**WE'RE LOCAL*/
            try  {

                /**GETTING WHICH TEMP TO ADD TO CORRECTION*/
                double temp = 0;
                // Mode values 1 to 4 pick temperature level 0 to 3; heating mode uses its minTemp
                // and any other mode its maxTemp. Any other mode value leaves the base at 0.
                switch (HeatModeFragment.getDevice(controller).getState(app.model.Channel2.ChannelType.mode).intValue) {
                    case 1:
                        temp = HeatModeFragment.isHeatingMode(controller) ? HeatModeFragment.getMainSchedule(controller).temperatureLevels[0].minTemp : HeatModeFragment.getMainSchedule(controller).temperatureLevels[0].maxTemp;
                        // An active holiday with a loaded holiday schedule overrides the main
                        // schedule's level.
                        if (HeatModeFragment.isHolidayActive(controller) && HeatModeFragment.getHolidaySchedule(controller) != null)
                            temp = HeatModeFragment.isHeatingMode(controller) ? HeatModeFragment.getHolidaySchedule(controller).temperatureLevels[0].minTemp : HeatModeFragment.getHolidaySchedule(controller).temperatureLevels[0].maxTemp;
                        break;
                    case 2:
                        temp = HeatModeFragment.isHeatingMode(controller) ? HeatModeFragment.getMainSchedule(controller).temperatureLevels[1].minTemp : HeatModeFragment.getMainSchedule(controller).temperatureLevels[1].maxTemp;
                        if (HeatModeFragment.isHolidayActive(controller) && HeatModeFragment.getHolidaySchedule(controller) != null)
                            temp = HeatModeFragment.isHeatingMode(controller) ? HeatModeFragment.getHolidaySchedule(controller).temperatureLevels[1].minTemp : HeatModeFragment.getHolidaySchedule(controller).temperatureLevels[1].maxTemp;
                        break;
                    case 3:
                        temp = HeatModeFragment.isHeatingMode(controller) ? HeatModeFragment.getMainSchedule(controller).temperatureLevels[2].minTemp : HeatModeFragment.getMainSchedule(controller).temperatureLevels[2].maxTemp;
                        if (HeatModeFragment.isHolidayActive(controller) && HeatModeFragment.getHolidaySchedule(controller) != null)
                            temp = HeatModeFragment.isHeatingMode(controller) ? HeatModeFragment.getHolidaySchedule(controller).temperatureLevels[2].minTemp : HeatModeFragment.getHolidaySchedule(controller).temperatureLevels[2].maxTemp;
                        break;
                    case 4:
                        temp = HeatModeFragment.isHeatingMode(controller) ? HeatModeFragment.getMainSchedule(controller).temperatureLevels[3].minTemp : HeatModeFragment.getMainSchedule(controller).temperatureLevels[3].maxTemp;
                        if (HeatModeFragment.isHolidayActive(controller) && HeatModeFragment.getHolidaySchedule(controller) != null)
                            temp = HeatModeFragment.isHeatingMode(controller) ? HeatModeFragment.getHolidaySchedule(controller).temperatureLevels[3].minTemp : HeatModeFragment.getHolidaySchedule(controller).temperatureLevels[3].maxTemp;
                        break;
                }

                // This is set inside the try, so an exception from the schedule lookup leaves both
                // progress and label as they were; the catch only prints the stack trace.
                HeatModeFragment.getSeekBar(controller).setmProgress(progress);
                // Progress 0 gives −5, 10 gives 0 and 20 gives +5 degrees of correction.
                temp += (progress * 0.5 - 5);

                // Example: base 21.0 and progress 13 give 22.5, rounded to 2250 hundredths.
                long value = Math.round(temp * 100); //ROUNDING TO 2 DECIMAL PLACES
                TextView tv = (TextView)controller.getView().findViewById(R.id.tempValue);
                // Shown with a comma as decimal separator, so 2250 becomes "22,5".
                tv.setText(String.valueOf(value / 100d).replace(".", ","));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            /**WE'RE REMOTE*/
            /**GETTING TEMP FROM SCHEDULE*/
            DeviceChannel2 modeChannel = HeatModeFragment.getCloudRoomDevice(controller).findState(DeviceChannel2.ChannelType.mode);
            double temp = 0;
            // Display values start at 1, so mode 1 reads schedule slot 0.
            int slot = modeChannel.getDisplayValue() - 1;
            if (HeatModeFragment.isHolidayActive(controller)) {
                // The holiday channel is read only when it is valid and the slot is in bounds;
                // otherwise the base stays 0 and the label shows the correction alone.
                if (HeatModeFragment.getCloudRoomDevice(controller).findState(DeviceChannel2.ChannelType.holiday).valid && slot >= 0 && slot < HeatModeFragment.getCloudRoomDevice(controller).findState(DeviceChannel2.ChannelType.holiday).values.length)
                    temp = Formats.decodeTemperature(HeatModeFragment.getCloudRoomDevice(controller).findState(DeviceChannel2.ChannelType.holiday).values[modeChannel.getDisplayValue() - 1], !HeatModeFragment.isHeatingMode(controller)) / 100d;
            } else {
                // Same bounds check against the main program channel; decodeTemperature gets true
                // when not heating, and its result is divided by 100 to give degrees.
                if (HeatModeFragment.getCloudRoomDevice(controller).findState(DeviceChannel2.ChannelType.mainProgram).valid && slot >= 0 && slot < HeatModeFragment.getCloudRoomDevice(controller).findState(DeviceChannel2.ChannelType.mainProgram).values.length)
                    temp = Formats.decodeTemperature(HeatModeFragment.getCloudRoomDevice(controller).findState(DeviceChannel2.ChannelType.mainProgram).values[modeChannel.getDisplayValue() - 1],  !HeatModeFragment.isHeatingMode(controller)) / 100d;
            }

            HeatModeFragment.getSeekBar(controller).setmProgress(progress);
            temp += (progress * 0.5 - 5);

            long value = Math.round(temp * 100);
            TextView tv = (TextView)controller.getView().findViewById(R.id.tempValue);
            // Same rounding and comma formatting as the local path.
            tv.setText(String.valueOf(value / 100d).replace(".", ","));
        }
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {
        /**TEMPERATURE CHANGE HAS FINISHED*/
        if (HeatModeFragment.getCloudRoomDevice(controller) == null) {
            /**WE'RE LOCAL*/

            DeviceCommand tempCommand = HeatModeFragment.getDevice(controller).findActionByType(DeviceCommand.CommandKind.correction);
            // Only the correction is sent, not the total; progress 7 sends −1.5.
            double temp = (HeatModeFragment.getSeekBar(controller).getmProgress() * 0.5 - 5);

            // lock the seek bar while the command is pending
            HeatModeFragment.setBusy(controller, true);
            // The seek bar is locked only outside holiday mode, while the busy flag is set either
            // way.
            if(!HeatModeFragment.isHolidayActive(controller)) HeatModeFragment.getSeekBar(controller).setTouchEnabled(!HeatModeFragment.isBusy(controller), false);
            // The correction command gets the offset as a double; the Temperature listeners get
            // this listener so they can reach the fragment.
            CommandSender.INSTANCE.sendCommands(HeatModeFragment.getDevice(controller).deviceId, new DeviceCommand[]{tempCommand}, new TemperatureResponseListener(this), new TemperatureErrorListener(this), new Object[]{temp});

        } else {
            /**WE'RE REMOTE*/
            DeviceChannel2 ch = HeatModeFragment.getCloudRoomDevice(controller).findState(DeviceChannel2.ChannelType.correction);
            double temp = (HeatModeFragment.getSeekBar(controller).getmProgress() * 0.5 - 5);
            // The encoder gets hundredths, so progress 7 gives −1.5 and then −150. Progress steps
            // of 0.5 keep 100 × temp whole, so the int cast loses nothing.
            int value = Formats.encodeTemperature((int)(100 * temp));
            // The frame is built from the correction state channel and sent to the correction
            // address index; this path never sets the busy flag.
            Device.sendState(HeatModeFragment.getCloudRoomDevice(controller), null, HeatModeFragment.getCloudRoomDevice(controller).findAddress(DeviceChannel.ChannelType.correction).index, BitFrame.toLong(ch.frameFromValue(value)));
        }
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {

    }
}
