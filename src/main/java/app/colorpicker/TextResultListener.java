/*
 * Takes the text chosen for DeviceScheduleFragment's Elan field, shows it in the Elan view and
 * copies it into the schedule's owner name.
 */
package app.colorpicker;

import app.device.listener.ActionListener;
import app.device.listener.ActionListener.CallbackEvent;

public class TextResultListener implements ActionListener {
    public final DeviceScheduleFragment fragment;

    public TextResultListener(DeviceScheduleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(CallbackEvent callbackEvent, Object object) {
        if (object != null) {
            DeviceScheduleFragment.getElanView(fragment).setText((String) object);
            // Reading the text back from the view keeps the owner name equal to what is displayed.
            DeviceScheduleFragment.getSchedule(fragment).ownerName = DeviceScheduleFragment.getElanView(fragment).getText().toString();
        }
    }

    @Override
    public void onEvent(CallbackEvent callbackEvent, Object... objects) {

    }
}
