/*
 * Gate detail that adds buttons below the base page and sends all clicks through one onClick. An
 * eLAN gate gets one button per DeviceCommand in device.actions, each carrying its command as tag.
 * A cloud gate gets a single switch button with a null tag.
 */
package app.smarthome.core.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cz.dratemex.ihc_marf_us.R;

import app.cloud.CommandSender;
import app.model.Device;
import app.model.Device2;
import app.model.DeviceCommand;

/**
 * Detail of a gate: its state and a button for each of its actions (open, close, stop...). A
 * cloud gate has one button that switches it.
 */
public class GateFragment extends DeviceDetailFragment {

    public static GateFragment newInstance(Device2 device) {
        return withDevice(new GateFragment(), "device", device);
    }

    public static GateFragment newInstance(Device device) {
        return withDevice(new GateFragment(), "cloudRoomDevice", device);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout buttons = (LinearLayout) view.findViewById(R.id.actionButtons);
        if (cloudDevice != null) {
            addButton(buttons, getString(R.string.gateSwitch), null);
        } else if (device.actions != null) {
            for (DeviceCommand action : device.actions) {
                addButton(buttons, action.name, action);
            }
        }
        return view;
    }

    public final void addButton(LinearLayout buttons, String text, DeviceCommand action) {
        Button button = new Button(getActivity());
        button.setText(text);
        // onClick reads the command back from this tag; the cloud button's tag is null.
        button.setTag(action);
        button.setOnClickListener(this);
        buttons.addView(button);
    }

    @Override
    public void onClick(View view) {
        // The back control shares this listener with the action buttons, so it is matched first by
        // id.
        if (view.getId() == R.id.controlBoxLeft) {
            super.onClick(view);
        } else if (cloudDevice != null) {
            // The cloud button ignores its tag and calls applyState with false and -1.
            Device.applyState(cloudDevice, false, -1);
        } else {
            DeviceCommand action = (DeviceCommand) view.getTag();
            // A noParam command is sent with a null value, any other with Boolean.TRUE. For
            // example, an action taking a parameter gets true.
            CommandSender.INSTANCE.send(device.deviceId, new DeviceCommand[]{action},
                    action.paramType == DeviceCommand.ParamType.noParam ? null : Boolean.TRUE);
        }
    }
}
