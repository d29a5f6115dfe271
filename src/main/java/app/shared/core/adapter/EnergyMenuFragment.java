/*
 * Two buttons of the energy settings activity, both routed through one onClick by view id. Sync
 * time starts the BinaryUdpProtocol service with syncTime and returns to the list, but only when
 * ElanContract has a selected RFPM meter; otherwise a toast asks for one. Add meter opens the
 * detail with true and -1.
 */
package app.shared.core.adapter;

import android.support.v4.app.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;
import cz.dratemex.ihcmarf.network.BinaryUdpProtocol;

import app.loader.ElanContract;

/**
 * Adds an energy meter, or sets the clock of the selected one.
 */
public class EnergyMenuFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_energy_menu, container, false);
        view.findViewById(R.id.syncTime).setOnClickListener(this);
        view.findViewById(R.id.addMeter).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        ActivityEnergySettings activity = (ActivityEnergySettings) getActivity();
        switch (v.getId()) {
            case R.id.syncTime:
                // With no selected meter nothing is sent, and the menu stays on screen.
                if (ElanContract.getSelectedRfpmElan() != null) {
                    activity.startService(new Intent(activity, BinaryUdpProtocol.class).putExtra("IMM_COMM_TYPE", BinaryUdpProtocol.CommType.syncTime));
                    activity.showEnergyList();
                } else {
                    Toast.makeText(activity, R.string.pleaseSelectRFPM, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.addMeter:
                // Same call as a list tap, but with true and -1 where the list gives false and a
                // stored id.
                activity.showDetail(true, -1);
                break;
        }
    }
}
