package app.smarthome.core.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.common.Application;

import app.model.Channel2;
import app.model.Device;
import app.model.Device2;
import app.model.DeviceChannel2;

/**
 * Detail of a detector (motion, flood, magnetic contact): its name and the states it reports.
 */
public class DetectorFragment extends a.b.g.a.l implements View.OnClickListener {

    public Device2 device;
    public Device cloudDevice;

    public static DetectorFragment newInstance(Device2 device) {
        DetectorFragment fragment = new DetectorFragment();
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        fragment.m(args);
        return fragment;
    }

    public static DetectorFragment newInstance(Device device) {
        DetectorFragment fragment = new DetectorFragment();
        Bundle args = new Bundle();
        args.putSerializable("cloudRoomDevice", device);
        fragment.m(args);
        return fragment;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_detail, container, false);
        device = (Device2) m().getSerializable("device");
        cloudDevice = (Device) m().getSerializable("cloudRoomDevice");
        ((TextView) view.findViewById(R.id.controlBoxLeftText)).setText(R.string.back);
        view.findViewById(R.id.controlBoxLeft).setOnClickListener(this);

        String states = "";
        if (cloudDevice != null) {
            ((TextView) view.findViewById(R.id.deviceName)).setText(cloudDevice.name);
            if (cloudDevice.states != null) {
                for (DeviceChannel2 state : cloudDevice.states) {
                    states += state.type + ": " + (state.active ? 1 : 0) + "\n";
                }
            }
        } else {
            ((TextView) view.findViewById(R.id.deviceName)).setText(device.label);
            if (device.currentStates != null) {
                for (Channel2 state : device.currentStates) {
                    states += state.rawType + ": " + state.rawValue + "\n";
                }
            }
        }
        ((TextView) view.findViewById(R.id.deviceStates)).setText(states.trim());
        return view;
    }

    @Override
    public void onClick(View view) {
        if (Application.isTablet() && h() instanceof ActivityMainTablet) {
            ((ActivityMainTablet) h()).hideSidePanel();
        } else {
            h().finish();
        }
    }
}
