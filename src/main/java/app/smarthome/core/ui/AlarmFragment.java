/*
 * Builds a read-only list, once per view creation, of each detector from DeviceTable with its
 * alarm state as text.
 */
package app.smarthome.core.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cz.dratemex.ihc_marf_us.R;

import app.loader.DeviceTable;
import app.model.Channel2;
import app.model.Device2;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's alarm page: the detectors and whether each is in alarm.
 */
public class AlarmFragment extends android.support.v4.app.Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page_list, container, false);
        List<String> lines = new ArrayList<>();
        // A null result leaves the list empty, so the empty view shows.
        Device2[] devices = DeviceTable.getByServerIdsArray(getActivity().getContentResolver(), null);
        if (devices != null) {
            for (Device2 device : devices) {
                // Only devices that detectControlType classes as detector are listed.
                if (Device2.detectControlType(device) == Device2.ControlType.detector) {
                    Channel2 alarm = device.getState(Channel2.ChannelType.alarm);
                    // A missing alarm channel counts as inactive. alarmActive is shown only when
                    // the channel exists and is active.
                    lines.add(device.label + ": " + getString(alarm != null && alarm.active ? R.string.alarmActive : R.string.alarmInactive));
                }
            }
        }
        ListView list = (ListView) view.findViewById(R.id.pageList);
        list.setEmptyView(view.findViewById(R.id.pageEmpty));
        list.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_page_list, lines));
        return view;
    }
}
