/*
 * Handles a scanned code string for DeviceScheduleFragment. It takes the text between the first
 * "(" and the last ")" and looks that text up as a MAC in CloudDeviceContract. On a match it
 * stores the device's mac on the schedule and shows the device's name in the cloud-device view.
 */
package app.colorpicker;

import android.text.TextUtils;

import app.device.listener.ActionListener;
import app.device.listener.ActionListener.CallbackEvent;
import app.loader.CloudDeviceContract;

public class CodeResultListener implements ActionListener {
    public final DeviceScheduleFragment fragment;

    public CodeResultListener(DeviceScheduleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(CallbackEvent callbackEvent, Object object) {
        if (object != null) {
            String qrcode = (String) object;
            // The text must be non-empty and have a ")" after the first "(": "Lamp(ab)" yields
            // "ab", and an unmatched MAC changes nothing.
            if (!TextUtils.isEmpty(qrcode) && qrcode.lastIndexOf(")") > qrcode.indexOf("(")) {
                // the MAC address is the text between the parentheses
                String mac = qrcode.substring(qrcode.indexOf("(") + 1, qrcode.lastIndexOf(")"));
                if (CloudDeviceContract.findByMac(mac) != null) {
                    DeviceScheduleFragment.getSchedule(fragment).macAddress = CloudDeviceContract.findByMac(mac).mac;
                    DeviceScheduleFragment.getCloudDeviceView(fragment).setText(CloudDeviceContract.findByMac(mac).name);
                }
            }
        }
    }

    @Override
    public void onEvent(CallbackEvent callbackEvent, Object... objects) {

    }
}
