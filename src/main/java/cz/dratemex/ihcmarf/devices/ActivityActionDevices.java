/*
 * Builds the detail fragment for one device and hosts it, or finishes at once when no detail fits.
 * detailFor picks the data source from whether a MAC is given. A cloud device is looked up by name
 * and MAC and chosen by its kind; a local device is looked up by server id and chosen by its
 * detected control type. Either lookup yields null, and so no detail, when the device is absent or
 * has no states.
 */
package cz.dratemex.ihcmarf.devices;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceSettings;

import app.battery.ui.BooleanDeviceFragment;
import app.battery.ui.ClimateFragment;
import app.battery.ui.ColorPickerFragment;
import app.battery.ui.HeatModeFragment;
import app.battery.ui.LightPickerFragment;
import app.battery.ui.ShutterFragment;
import app.battery.ui.WhiteFragment;
import app.loader.CloudRoomDeviceContract;
import app.loader.DeviceTable;
import app.model.Device;
import app.model.Device2;
import app.model.DeviceChannel2;
import app.smarthome.core.detail.DetectorFragment;
import app.smarthome.core.detail.GateFragment;
import app.smarthome.core.ui.BaseActivity;
import app.thermostat.view.HeatValveDialogFragment;

/**
 * A device's detail on a phone: the device "deviceId" (a cloud device when "deviceMac" names its
 * gateway) is shown in the same detail as on a tablet's side panel; the detail's back closes it, and
 * the schedules button opens the device schedules.
 */
public class ActivityActionDevices extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.setupActivity(this);
        setContentView(R.layout.activity_action_devices);
        // The schedules button is handled by this activity's onClick.
        findViewById(R.id.deviceSchedules).setOnClickListener(this);
        // On recreation the fragment manager restores the detail added earlier, so the detail is
        // only built on first start.
        if (savedInstanceState != null) {
            return;
        }
        android.support.v4.app.Fragment detail = detailFor(getIntent().getStringExtra("deviceId"), getIntent().getStringExtra("deviceMac"));
        // A missing device, or one with no matching detail, ends the activity instead of leaving
        // an empty screen.
        if (detail == null) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content, detail).commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.deviceSchedules) {
            // Opens the schedule list; no device id is passed with it.
            startActivity(new Intent(this, ActivityDeviceSettings.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The decor view setup is applied again on every resume.
        Application.setupDecorView(getWindow().getDecorView());
    }

    public static android.support.v4.app.Fragment detailFor(String deviceId, String deviceMac) {
        // A non-empty MAC selects the cloud lookup, where deviceId serves as the name; a null or
        // empty MAC falls through to the local table, where deviceId is the server id.
        if (!TextUtils.isEmpty(deviceMac)) {
            Device device = CloudRoomDeviceContract.findByNameAndMac(deviceId, deviceMac);
            if (device == null || device.states == null) {
                return null;
            }
            switch (device.kind) {
                case white_led:
                    return WhiteFragment.newInstance(device);
                case rgba:
                    return ColorPickerFragment.newInstance(device);
                case heat_cool_area:
                    return HeatModeFragment.newInstanceForCloudDevice(device);
                case tsensor:
                    // A temperature sensor gets the valve detail only if it has a temperatures
                    // channel; otherwise it gets none.
                    return device.getChannel(DeviceChannel2.ChannelType.temperatures) != null ? HeatValveDialogFragment.newInstance(device) : null;
                case rf_blinds:
                    return ShutterFragment.newInstance(device);
                case dimmer:
                    return LightPickerFragment.newInstance(device);
                case switchOnOff:
                    return BooleanDeviceFragment.newInstance(device);
                case magnetic_detector:
                // All three detector-like kinds share one detector detail.
                case fsensor:
                case msensor:
                    return DetectorFragment.newInstance(device);
                case gate:
                    return GateFragment.newInstance(device);
                // Any other cloud kind yields null, which makes onCreate finish.
                default:
                    return null;
            }
        }
        Device2 device2 = DeviceTable.getByServerId(deviceId);
        // A local device with no current states is treated the same as a missing one.
        if (device2 == null || device2.currentStates == null) {
            return null;
        }
        switch (Device2.detectControlType(device2)) {
            case white:
                return WhiteFragment.newInstance(device2);
            case rgb:
                return ColorPickerFragment.newInstance(device2);
            case heatCollArea:
                return HeatModeFragment.newInstance(device2);
            case heatThermoVentil:
                return HeatValveDialogFragment.newInstance(device2);
            case integer:
                return LightPickerFragment.newInstance(device2);
            case shutters:
                return ShutterFragment.newInstance(device2);
            case bool:
                return BooleanDeviceFragment.newInstance(device2);
            case gate:
                return GateFragment.newInstance(device2);
            case detector:
                return DetectorFragment.newInstance(device2);
            default:
                // A device of no listed control type gets the climate detail only when its product
                // name equals the literal checked here; calling equals on the literal also handles
                // a null productName.
                return "Nilan".equals(device2.productName) ? ClimateFragment.newInstance(device2) : null;
        }
    }
}
