/*
 * Shows the selected energy meters, each with its cached reading when one exists. onCreateView
 * builds the list and fills it from ElanContract and BinaryUdpProtocol.records. Each onResume
 * starts the BinaryUdpProtocol service with getData, and the download's start broadcast shows the
 * progress bar through setDownloading. Taps open a meter's detail, or the menu, through the
 * activity.
 */
package app.shared.core.adapter;

import android.support.v4.app.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;
import cz.dratemex.ihcmarf.network.BinaryUdpProtocol;

import app.loader.ElanContract;
import app.model.Device3;
import app.model.EnergyRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The energy meters in use with their last readings, downloaded again each time the list is shown;
 * a tap opens the meter's detail.
 */
public class EnergyListFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Kept in the same order as the adapter's rows, so a row position indexes the meter it shows.
     */
    public List<Device3> meters = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_energy_list, container, false);
        adapter = new ArrayAdapter<>(getActivity(), R.layout.item_page_list, new ArrayList<String>());
        ListView list = (ListView) view.findViewById(R.id.energyList);
        list.setEmptyView(view.findViewById(R.id.energyEmpty));
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        view.findViewById(R.id.energyMenu).setOnClickListener(this);
        refresh();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for fresh readings whenever the page resumes. refresh itself only reads what is
        // already cached.
        getActivity().startService(new Intent(getActivity(), BinaryUdpProtocol.class).putExtra("IMM_COMM_TYPE", BinaryUdpProtocol.CommType.getData));
    }

    public void refresh() {
        meters = ElanContract.getSelectedRfpms();
        adapter.clear();
        for (Device3 meter : meters) {
            EnergyRecord record = BinaryUdpProtocol.records.get(meter.id);
            // A meter with no record shows its name alone. Otherwise, power 12.34 and energy 1.5
            // give "Meter: 12.3 W, 1.500 kWh". Locale.US keeps the dot as the decimal separator.
            adapter.add(record == null ? meter.name
                    : String.format(Locale.US, "%s: %.1f W, %.3f kWh", meter.name, record.power, record.energy));
        }
    }

    public void setDownloading(boolean downloading) {
        // Uses the view built in onCreateView. The start receiver calls this only after finding
        // this page in R.id.content.
        getView().findViewById(R.id.energyProgress).setVisibility(downloading ? View.VISIBLE : View.GONE);
    }

    /**
     * Passes false and the meter's id, cast from long to int, to showDetail. The menu's add button
     * passes true and -1 instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((ActivityEnergySettings) getActivity()).showDetail(false, (int) meters.get(position).id);
    }

    @Override
    public void onClick(View v) {
        ((ActivityEnergySettings) getActivity()).showMenu();
    }
}
