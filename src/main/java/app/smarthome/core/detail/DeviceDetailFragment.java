/*
 * Base detail page for one device. withDevice puts the device in the arguments under "device" or
 * "cloudRoomDevice". onCreateView reads both keys back, labels the back control, and shows the
 * name and the trimmed text of states(), which subclasses override. The back control hides the
 * tablet side panel or closes the activity.
 */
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

import java.io.Serializable;

/**
 * Detail of an eLAN device ("device") or a cloud one ("cloudRoomDevice"): a back control, its name
 * and the states it reports.
 */
public class DeviceDetailFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

    /**
     * Only one of the two is set, by the key the factory used. Branches test cloudDevice != null
     * to choose between them.
     */
    public Device2 device;
    public Device cloudDevice;

    /**
     * Generic so a subclass factory gets its own type back. For example, GateFragment.newInstance
     * returns a GateFragment without a cast.
     */
    public static <T extends DeviceDetailFragment> T withDevice(T fragment, String key, Serializable device) {
        Bundle args = new Bundle();
        args.putSerializable(key, device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_detail, container, false);
        // The absent key yields null. One of the two keys must be set, because the name line reads
        // device.label when cloudDevice is null.
        device = (Device2) getArguments().getSerializable("device");
        cloudDevice = (Device) getArguments().getSerializable("cloudRoomDevice");
        ((TextView) view.findViewById(R.id.controlBoxLeftText)).setText(R.string.back);
        view.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.deviceName)).setText(cloudDevice != null ? cloudDevice.name : device.label);
        ((TextView) view.findViewById(R.id.deviceStates)).setText(states().trim());
        return view;
    }

    /**
     * One line "type: value" for each state of the eLAN device.
     */
    public String states() {
        String states = "";
        // A cloud device gets no lines here, so cloud subclasses supply their own. Each line ends
        // in "\n", and onCreateView trims the last one.
        if (cloudDevice == null && device.currentStates != null) {
            for (Channel2 state : device.currentStates) {
                states += state.rawType + ": " + state.rawValue + "\n";
            }
        }
        return states;
    }

    @Override
    public void onClick(View view) {
        // In the tablet main activity on a tablet, back calls hideSidePanel. Anywhere else it
        // finishes the activity.
        if (Application.isTablet() && getActivity() instanceof ActivityMainTablet) {
            ((ActivityMainTablet) getActivity()).hideSidePanel();
        } else {
            getActivity().finish();
        }
    }
}
