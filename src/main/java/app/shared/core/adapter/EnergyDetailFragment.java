/*
 * Edits one energy meter, either a fresh Device3 or, when "isNew" is false, the one ElanContract
 * returns for "id". For a stored meter, the samples cached in BinaryUdpProtocol.history under its
 * id feed an ElanAdapter that also writes to the price text. The newest sample is selected and
 * priced at start, and a tap on a row does the same for that row. Save checks the fields, writes
 * them into the meter, stores it and returns to the energy list.
 */
package app.shared.core.adapter;

import android.support.v4.app.Fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;
import cz.dratemex.ihcmarf.network.BinaryUdpProtocol;

import app.elan.adapter.ElanAdapter;
import app.elan.adapter.IndexedSelectCallback;
import app.elan.adapter.PriceTextCallback;
import app.elan.adapter.SelectEntryCallback;
import app.loader.ElanContract;
import app.model.Device3;
import app.model.EnergyRecord;
import app.prefs.FeatureFlags;

import java.util.ArrayList;
import java.util.List;

/**
 * An energy meter's name and address, a new one's or a stored one's (by "id"); a stored meter
 * also shows the history of its last download, where the chosen sample is priced.
 */
public class EnergyDetailFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Never null after onCreateView, because a fresh Device3 replaces a missing one. onClick
     * writes the form into this object.
     */
    public Device3 meter;
    public ElanAdapter adapter;
    public EditText name, ip, port;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_energy_detail, container, false);
        name = (EditText) view.findViewById(R.id.name);
        ip = (EditText) view.findViewById(R.id.meterIp);
        port = (EditText) view.findViewById(R.id.meterPort);
        view.findViewById(R.id.save).setOnClickListener(this);

        meter = getArguments().getBoolean("isNew") ? null : ElanContract.getById(getArguments().getLong("id"));
        List<EnergyRecord.Sample> samples = new ArrayList<>();
        if (meter == null) {
            meter = new Device3();
        } else {
            name.setText(meter.name);
            ip.setText(meter.ip);
            port.setText(String.valueOf(meter.port));
            // With no entry for this id the list stays empty, and nothing is selected or priced
            // below.
            if (BinaryUdpProtocol.history.containsKey(meter.id)) {
                samples = BinaryUdpProtocol.history.get(meter.id);
            }
        }

        adapter = new ElanAdapter(getActivity(), samples, (TextView) view.findViewById(R.id.meterPrice));
        ListView history = (ListView) view.findViewById(R.id.meterHistory);
        history.setAdapter(adapter);
        history.setOnItemClickListener(this);
        // The last element of adapter.samples is taken as the newest. It is selected and priced so
        // the price text is filled without a tap.
        if (!samples.isEmpty()) {
            EnergyRecord.Sample newest = adapter.samples.get(adapter.samples.size() - 1);
            new SelectEntryCallback(adapter).onEvent(null, newest);
            showPrice(newest);
        }
        return view;
    }

    /**
     * Price is the sample value times the "price" setting parsed as a double. For example, value
     * 2.5 with price "4" shows "10.0". Nothing is shown when no price is set. The settings page
     * only saves a price that parses.
     */
    public void showPrice(EnergyRecord.Sample sample) {
        String price = FeatureFlags.INSTANCE.getString("price");
        if (!TextUtils.isEmpty(price)) {
            new PriceTextCallback(adapter).onEvent(null, String.valueOf(sample.value * Double.parseDouble(price)));
        }
    }

    /**
     * Selects the tapped row through IndexedSelectCallback with its position, then prices the same
     * item. The cast needs adapter.getItem to hold EnergyRecord.Sample values.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        new IndexedSelectCallback(adapter, position).onEvent(null, adapter.getItem(position));
        showPrice((EnergyRecord.Sample) adapter.getItem(position));
    }

    @Override
    public void onClick(View v) {
        // Name and address are required. An empty port is caught by the number check below
        // instead.
        if (TextUtils.isEmpty(name.getText().toString()) || TextUtils.isEmpty(ip.getText().toString())) {
            Toast.makeText(getActivity(), R.string.error_during_save, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Any parse failure, such as an empty port, letters or a value beyond int range, stops
            // the save with a toast. The meter is untouched then, because fields are assigned only
            // after this succeeds.
            meter.port = Integer.parseInt(port.getText().toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.insertNumber, Toast.LENGTH_SHORT).show();
            return;
        }
        meter.name = name.getText().toString();
        meter.ip = ip.getText().toString();
        meter.rfpm = true;
        meter.selected = true;
        // a meter already stored under this address is updated rather than added twice
        if (meter.id == -1) {
            // Any state other than newest hands over the stored record's id. With newest, the id
            // stays -1 for saveElan.
            Device3.ElanInfoSaveResult saved = ElanContract.findRfpmSaveState(meter);
            if (saved.state != Device3.ElanInfoSaveState.newest) {
                meter.id = saved.id;
            }
        }
        // Both store calls run before the toast and the switch back to the energy list.
        ElanContract.saveElan(meter);
        ElanContract.updateSelected(meter);
        Toast.makeText(getActivity(), R.string.saved, Toast.LENGTH_SHORT).show();
        ((ActivityEnergySettings) getActivity()).showEnergyList();
    }
}
