package app.smarthome.core.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.common.Application;

import app.cloud.CommandSender;
import app.model.Channel2;
import app.model.Device;
import app.model.Device2;
import app.model.DeviceCommand;

/**
 * Detail of a gate: its state and a button for each of its actions (open, close, stop...). A
 * cloud gate has one button that switches it.
 */
public class GateFragment extends a.b.g.a.l implements View.OnClickListener {

    public Device2 device;
    public Device cloudDevice;

    public static GateFragment newInstance(Device2 device) {
        GateFragment fragment = new GateFragment();
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        fragment.m(args);
        return fragment;
    }

    public static GateFragment newInstance(Device device) {
        GateFragment fragment = new GateFragment();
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

        LinearLayout buttons = (LinearLayout) view.findViewById(R.id.actionButtons);
        if (cloudDevice != null) {
            ((TextView) view.findViewById(R.id.deviceName)).setText(cloudDevice.name);
            addButton(buttons, getString(R.string.gateSwitch), null);
        } else {
            ((TextView) view.findViewById(R.id.deviceName)).setText(device.label);
            String states = "";
            if (device.currentStates != null) {
                for (Channel2 state : device.currentStates) {
                    states += state.rawType + ": " + state.rawValue + "\n";
                }
            }
            ((TextView) view.findViewById(R.id.deviceStates)).setText(states.trim());
            if (device.actions != null) {
                for (DeviceCommand action : device.actions) {
                    addButton(buttons, action.name, action);
                }
            }
        }
        return view;
    }

    public final void addButton(LinearLayout buttons, String text, DeviceCommand action) {
        Button button = new Button(h());
        button.setText(text);
        button.setTag(action);
        button.setOnClickListener(this);
        buttons.addView(button);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.controlBoxLeft) {
            if (Application.isTablet() && h() instanceof ActivityMainTablet) {
                ((ActivityMainTablet) h()).hideSidePanel();
            } else {
                h().finish();
            }
        } else if (cloudDevice != null) {
            Device.applyState(cloudDevice, false, -1);
        } else {
            DeviceCommand action = (DeviceCommand) view.getTag();
            CommandSender.INSTANCE.send(device.deviceId, new DeviceCommand[]{action},
                    action.paramType == DeviceCommand.ParamType.noParam ? null : Boolean.TRUE);
        }
    }
}
