/*
 * Lists, by label, every device that DeviceTable returns from the content resolver, and opens the
 * tapped one in the guide's device editor. The devices are read once, when the view is created, in
 * the same order as the labels passed to listView, so a row's position indexes the list directly.
 */
package app.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;

import app.loader.DeviceTable;
import app.model.Device2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The devices (elements) of the eLANs; a tap opens one in the device editor.
 */
public class ElementsFragment extends GuideListFragment {

    public List<Device2> devices = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arrays.asList gives a fixed-size list backed by the returned array.
        devices = Arrays.asList(DeviceTable.getAll(getActivity().getContentResolver()));
        List<String> labels = new ArrayList<>();
        for (Device2 device : devices) {
            labels.add(device.label);
        }
        return listView(inflater, container, R.string.elementList, labels, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((ActivityApplicationGuide) getActivity()).openDeviceEditor(devices.get(position));
    }
}
