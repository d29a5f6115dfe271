/*
 * Passes the non-null payload of a single-argument event, cast to a sample, to
 * ElanAdapter.selectEntry; varargs events are ignored.
 */
package app.elan.adapter;

import app.device.listener.ActionListener;
import app.model.EnergyRecord;

/**
 * Simple ActionListener which selects the received sample without a position.
 */

public class SelectEntryCallback implements ActionListener {

    public final ElanAdapter list;

    public SelectEntryCallback(ElanAdapter list) {
        this.list = list;
    }

    @Override
    public void onEvent(CallbackEvent callbackEvent, Object data) {
        if (data != null) {
            // The position is always -1 here, unlike IndexedSelectCallback, which supplies one.
            ElanAdapter.selectEntry(list, (EnergyRecord.Sample) data, -1);
        }
    }

    @Override
    public void onEvent(CallbackEvent callbackEvent, Object ... data) {
        //do nothing
    }
}
