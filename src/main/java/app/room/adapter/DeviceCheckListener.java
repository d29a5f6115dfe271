/*
 * Toggles one cloud device in the picker's shared selection when its row is tapped. Unchecking
 * removes the matching entry. Checking adds the device only if it fits the product type set by the
 * first pick and the list is below the schedule limit. Each change rebinds the fragment's adapter,
 * so the other rows are enabled or disabled again.
 */
package app.room.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import app.model.Device;
import app.model.Device2;
import app.prefs.ScheduleLimits;

public class DeviceCheckListener implements View.OnClickListener {
    public final DevicePickerFragment.DeviceAdapter owner;
    public final CheckBox checkBox;
    public final Device device;

    public DeviceCheckListener(DevicePickerFragment.DeviceAdapter owner, CheckBox checkBox, Device device) {
        this.owner = owner;
        this.checkBox = checkBox;
        this.device = device;
    }

    @Override
    public void onClick(View v) {
        // Counts entries until the first one whose name and gateway MAC match case-insensitively;
        // null entries still advance the count.
        int r = 0;
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            for (Object d : DevicePickerFragment.getDevices(owner.fragment)) {
                if ( d != null && (device.name.equalsIgnoreCase(((Device) d).name) && device.gatewayMac.equalsIgnoreCase(((Device) d).gatewayMac))) {
                    break;
                }
                r++;
            }
            // Emptying the list leaves deviceType set. Rows treat an empty list as allowing any
            // type, and the next first pick overwrites it.
            DevicePickerFragment.getDevices(owner.fragment).remove(r);
            DevicePickerFragment.getAdapter(owner.fragment).notifyDataSetChanged();
        } else {
            if (DevicePickerFragment.getDevices(owner.fragment).size() == 0) {
                // The type is derived from the action kind, the same mapping getView uses to
                // decide which rows are enabled.
                DevicePickerFragment.setDeviceType(owner.fragment, Device2.ProductType.fromActionKind(device.kind));
                checkBox.setChecked(true);
                DevicePickerFragment.getDevices(owner.fragment).add(device);
                DevicePickerFragment.getAdapter(owner.fragment).notifyDataSetChanged();
            } else if (app.model.Device2.ProductType.fromActionKind(device.kind) == DevicePickerFragment.getDeviceType(owner.fragment)) {
                // The size is checked before adding, so with a limit of 4 and four already picked,
                // the fifth tap only shows the toast.
                if (DevicePickerFragment.getDevices(owner.fragment).size() < ScheduleLimits.getMaxDevices()) {
                    checkBox.setChecked(true);
                    DevicePickerFragment.getDevices(owner.fragment).add(device);
                    DevicePickerFragment.getAdapter(owner.fragment).notifyDataSetChanged();
                } else {
                    Toast.makeText(
                            owner.fragment.getActivity(),
                            owner.fragment.getString(
                                    R.string.maxDevicesInDeviceSchedule, new Object[]{
                                            ScheduleLimits.getMaxDevices() + ""}),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(owner.fragment.getActivity(), "Musite vybrat stejny typ prvku", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
