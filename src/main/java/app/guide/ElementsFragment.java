package app.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import a.b.g.a.l;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;

import app.loader.DeviceTable;
import app.model.Device2;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices (elements) of the eLANs; a tap opens one in the device editor.
 */
public class ElementsFragment extends l implements AdapterView.OnItemClickListener {

    public List<Device2> devices = new ArrayList<>();

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_guide_list, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(a(R.string.elementList));
        List<String> labels = new ArrayList<>();
        for (Device2 device : DeviceTable.getAll(h().getContentResolver())) {
            devices.add(device);
            labels.add(device.label);
        }
        ListView list = (ListView) view.findViewById(android.R.id.list);
        list.setEmptyView(view.findViewById(R.id.emptyView));
        list.setAdapter(new ArrayAdapter<>(h(), android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((ActivityApplicationGuide) h()).openDeviceEditor(devices.get(position));
    }
}
