/*
 * Shows the eLANs held in SearchService.devices and follows the search's start and end broadcasts.
 * While resumed, it listens on the local broadcast manager for elan_searched_start and
 * elan_searched_end. Each broadcast, and each resume, rebuilds the device list and the adapter's
 * labels from that shared list. A tap stores the chosen eLAN if no stored eLAN has its address and
 * port, then opens the stored record in the guide's editor.
 */
package app.elan.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;
import cz.dratemex.ihcmarf.network.SearchService;

import app.loader.ElanContract;
import app.model.Device3;

import java.util.ArrayList;
import java.util.List;

/**
 * The eLANs that the search on the local network found; a tap stores one not stored yet and opens
 * it in the editor for its login.
 */
public class ModeFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Kept in step with the adapter's labels, so row n is found.get(n).
     */
    public List<Device3> found = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    public TextView emptyView;

    public BroadcastReceiver searchReceiver = new SearchReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_guide_list, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(getString(R.string.foundElans));
        emptyView = (TextView) view.findViewById(R.id.emptyView);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) view.findViewById(android.R.id.list);
        list.setEmptyView(emptyView);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so the list updates only while this page
        // is resumed.
        IntentFilter filter = new IntentFilter("elan_searched_start");
        filter.addAction("elan_searched_end");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(searchReceiver, filter);
        // Passing false means an empty list on return shows the no-eLAN-found text.
        showFound(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(searchReceiver);
    }

    public void showFound(boolean searching) {
        // Both lists are cleared and refilled together so their positions stay aligned.
        found.clear();
        adapter.clear();
        // Holds the shared list's own monitor while copying; this guards the copy only against
        // code that locks the same object.
        synchronized (SearchService.devices) {
            for (Device3 device : SearchService.devices) {
                found.add(device);
                adapter.add(device.name + "\n" + device.ip + ":" + device.port);
            }
        }
        // The empty text says the search is running only after a start broadcast; a resume or an
        // end broadcast says nothing was found.
        emptyView.setText(getString(searching ? R.string.searchingElans : R.string.noElanFound));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Device3 elan = found.get(position);
        // Matching by address and port keeps an already stored eLAN from being saved twice; after
        // saving, the lookup is repeated to get the stored record and its id.
        Device3 saved = ElanContract.getByIpAndPort(elan.ip, elan.port);
        if (saved == null) {
            ElanContract.saveElan(elan);
            saved = ElanContract.getByIpAndPort(elan.ip, elan.port);
        }
        ((ActivityApplicationGuide) getActivity()).openEditor(saved.id);
    }

    public class SearchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            showFound("elan_searched_start".equals(intent.getAction()));
        }
    }
}
