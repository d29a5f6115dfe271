/*
 * Builds a list page and then sends one GET for each selected eLAN that has an energy URL. The
 * fragment itself is the listener for each reply and error. Each reply appends one line per device
 * to the shared adapter, and each failure appends one message.
 */
package app.smarthome.core.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_marf_us.R;

import app.cloud.CommandSender;
import app.loader.DeviceTable;
import app.loader.ElanContract;
import app.model.Device2;
import app.model.Device3;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The main screen's energy page: the power and energy that the selected eLANs measure for their
 * devices.
 */
public class EnergyFragment extends android.support.v4.app.Fragment implements Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * Replaced in each onCreateView; the callbacks add to whichever adapter is current.
     */
    public ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page_list, container, false);
        adapter = new ArrayAdapter<>(getActivity(), R.layout.item_page_list, new ArrayList<String>());
        ListView list = (ListView) view.findViewById(R.id.pageList);
        // The empty view stays until the first line is added, for example when no selected eLAN
        // has an energy URL.
        list.setEmptyView(view.findViewById(R.id.pageEmpty));
        list.setAdapter(adapter);
        for (Device3 elan : ElanContract.getSelectedElans()) {
            if (!TextUtils.isEmpty(elan.energyUrl)) {
                CommandSender.INSTANCE.sendRequest(Request.Method.GET, null, elan.energyUrl, this, this, null);
            }
        }
        return view;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Each top-level key is a device id whose value must be an object; other values are
        // skipped. {"7":{"power":12.5,"energy":3}} with device 7 labelled Lamp adds "Lamp: 12.5 W,
        // 3.0 kWh".
        for (Iterator<String> ids = response.keys(); ids.hasNext(); ) {
            String id = ids.next();
            JSONObject reading = response.optJSONObject(id);
            if (reading == null) {
                continue;
            }
            Device2 device = DeviceTable.getByServerId(id);
            // optDouble returns NaN for a missing field, which then shows as "NaN" in the line.
            adapter.add((device != null ? device.label : id) + ": " + reading.optDouble("power") + " W, "
                    + reading.optDouble("energy") + " kWh");
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Adds one line per failed request, so two failing eLANs add the message twice.
        adapter.add(getString(R.string.deviceCommFailed));
    }
}
