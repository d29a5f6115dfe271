/*
 * Opens the device picker for DeviceScheduleFragment once the schedule knows where its devices
 * are. It first copies typed values into the schedule: the owner name from the Elan view, and the
 * MAC from the cloud-device view through a name lookup in CloudDeviceContract. Cloud schedules
 * then need a MAC, and other schedules need an owner name. Without one, a short toast asks the
 * user to select an Elan.
 */
package app.colorpicker;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.loader.CloudDeviceContract;
import cz.dratemex.ihc_marf_us.R;

public class ElanSelectListener implements View.OnClickListener {
    public final DeviceScheduleFragment fragment;
    public final TextView inputView;

    public ElanSelectListener(DeviceScheduleFragment fragment, TextView view) {
        this.fragment = fragment;
        this.inputView = view;
    }

    @Override
    public void onClick(View view) {
        // This only fills ownerName while it is null, so a value already set, for example by
        // TextResultListener, is not replaced by the view text.
        if (DeviceScheduleFragment.getSchedule(fragment).ownerName == null && !TextUtils.isEmpty(DeviceScheduleFragment.getElanView(fragment).getText().toString())) {
            DeviceScheduleFragment.getSchedule(fragment).ownerName = DeviceScheduleFragment.getElanView(fragment).getText().toString();
        }
        // A name that CloudDeviceContract does not find leaves macAddress null, so a cloud
        // schedule ends at the toast.
        if (DeviceScheduleFragment.getSchedule(fragment).macAddress == null && !TextUtils.isEmpty(DeviceScheduleFragment.getCloudDeviceView(fragment).getText().toString()) && CloudDeviceContract.findByName(DeviceScheduleFragment.getCloudDeviceView(fragment).getText().toString()) != null) {
            DeviceScheduleFragment.getSchedule(fragment).macAddress = CloudDeviceContract.findByName(DeviceScheduleFragment.getCloudDeviceView(fragment).getText().toString()).mac;
        }
        if (DeviceScheduleFragment.getSchedule(fragment).isCloud) {
            if (DeviceScheduleFragment.getSchedule(fragment).macAddress != null) {
                DeviceScheduleFragment.showDevicePicker(fragment, inputView, DeviceScheduleFragment.getSchedule(fragment).isCloud);
            } else {
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.pleaseSelectElan), Toast.LENGTH_SHORT).show();
            }
        } else if (DeviceScheduleFragment.getSchedule(fragment).ownerName != null) {
            DeviceScheduleFragment.showDevicePicker(fragment, inputView, DeviceScheduleFragment.getSchedule(fragment).isCloud);
        } else {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.pleaseSelectElan), Toast.LENGTH_SHORT).show();
        }
    }
}
