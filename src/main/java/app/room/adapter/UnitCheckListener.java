/*
 * Handles a tap on a local unit in the picker, with the checkbox's current state deciding the
 * outcome. A checked unit is unchecked and removed. The first unit picked sets the product type of
 * the selection. Later units are added only if they share that type and the selection is below the
 * schedule device limit; otherwise a toast explains why. Each change to the selection refreshes
 * the picker's list.
 */
package app.room.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;

import app.model.Device2;
import app.prefs.ScheduleLimits;

/**
 * Toggles one local unit in the picker's selection, keeping all selected units of a single product
 * type and under the schedule device limit.
 */
public class UnitCheckListener implements View.OnClickListener {
    public final DevicePickerFragment.DeviceAdapter owner;
    public final CheckBox checkBox;
    public final Device2 device;

    public UnitCheckListener(DevicePickerFragment.DeviceAdapter owner, CheckBox checkBox, Device2 device) {
        this.owner = owner;
        this.checkBox = checkBox;
        this.device = device;
    }

    @Override
    public void onClick(View v) {
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            // Removing the last unit leaves the stored type as it was; the next unit picked into
            // an empty selection replaces it.
            DevicePickerFragment.getDevices(owner.fragment).remove(device);
            DevicePickerFragment.getAdapter(owner.fragment).notifyDataSetChanged();
        } else if (DevicePickerFragment.getDevices(owner.fragment).size() == 0) {
            DevicePickerFragment.setDeviceType(owner.fragment, Device2.ProductType.fromRawName(device.productType));
            checkBox.setChecked(true);
            DevicePickerFragment.getDevices(owner.fragment).add(device);
            DevicePickerFragment.getAdapter(owner.fragment).notifyDataSetChanged();
        } else if (Device2.ProductType.fromRawName(device.productType) == DevicePickerFragment.getDeviceType(owner.fragment)) {
            // For example, with the default limit of 5 and five units selected, a sixth unit of
            // the same type is refused with a toast naming 5.
            if (DevicePickerFragment.getDevices(owner.fragment).size() < ScheduleLimits.getMaxDevices()) {
                checkBox.setChecked(true);
                DevicePickerFragment.getDevices(owner.fragment).add(device);
                DevicePickerFragment.getAdapter(owner.fragment).notifyDataSetChanged();
            } else {
                Toast.makeText(owner.fragment.getActivity(), owner.fragment.getString(R.string.maxDevicesInDeviceSchedule,
                        ScheduleLimits.getMaxDevices() + ""), Toast.LENGTH_SHORT).show();
            }
        } else {
            // While anything is selected, a unit of a type other than the stored one is refused.
            Toast.makeText(owner.fragment.getActivity(), R.string.sameDeviceType, Toast.LENGTH_SHORT).show();
        }
    }
}
