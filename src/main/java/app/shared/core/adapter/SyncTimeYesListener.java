/*
 * Dialog button handler that starts the BinaryUdpProtocol service twice, first with syncTime and
 * then with getPrices.
 */
package app.shared.core.adapter;

import android.content.DialogInterface;
import android.content.Intent;

import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;
import cz.dratemex.ihcmarf.network.BinaryUdpProtocol;

/**
 * Sets the meter's clock, then asks it for the prices again.
 */
public class SyncTimeYesListener implements DialogInterface.OnClickListener {

    public final ActivityEnergySettings activity;

    public SyncTimeYesListener(ActivityEnergySettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Sent in this order so that the clock request precedes the price request, since the meter
        // cannot price its energy until its clock is set.
        activity.startService(new Intent(activity, BinaryUdpProtocol.class).putExtra("IMM_COMM_TYPE", BinaryUdpProtocol.CommType.syncTime));
        activity.startService(new Intent(activity, BinaryUdpProtocol.class).putExtra("IMM_COMM_TYPE", BinaryUdpProtocol.CommType.getPrices));
    }
}
