/*
 * Sends two states to one device in order on a background thread: the first through
 * doActionSingleFor, and only if that returns true, the second after a 1.5 s pause. states must
 * hold at least two entries.
 */
package app.cloud;

import android.os.AsyncTask;

import cz.dratemex.ihcmarf.network.CloudRPCProtocol;

public class SecondActionTask extends AsyncTask<Void,Void,Void> {
    public final CloudRPCProtocol protocol;
    public final String mac;
    public final int devId;
    public final long[] states;

    public SecondActionTask(CloudRPCProtocol protocol, String mac, int devId, long[] states) {
        this.protocol = protocol;
        this.mac = mac;
        this.devId = devId;
        this.states = states;
    }

    @Override
    public Void doInBackground(Void... params) {
        if( CloudRPCProtocol.doActionSingleFor(protocol, this.mac, this.devId, states[0]) ) {
            try {
                // A 1500 ms gap between the two actions; if the wait is interrupted it ends early
                // and the second action is still sent.
                Thread.sleep(1500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            CloudRPCProtocol.doActionSingleFor(protocol, this.mac, this.devId, states[1]);
        }
        return null;
    }
}
