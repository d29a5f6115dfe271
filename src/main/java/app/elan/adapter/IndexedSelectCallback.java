/*
 * Forwards the non-null payload of a single-argument event, cast to a sample, to
 * ElanAdapter.selectEntry together with the position fixed at construction; the varargs form of
 * the event does nothing.
 */
package app.elan.adapter;

import app.device.listener.ActionListener;
import app.model.EnergyRecord;

/**
 * Version of SelectEntryCallback which passes a fixed position along with the sample.
 */

public class IndexedSelectCallback implements ActionListener {

    public final ElanAdapter list;
    public final int position;

    public IndexedSelectCallback(ElanAdapter list, int position) {
        this.list = list;
        this.position = position;
    }

    @Override
    public void onEvent(CallbackEvent callbackEvent, Object data) {
        if (data != null) {
            // A payload that is not an EnergyRecord.Sample throws ClassCastException here.
            ElanAdapter.selectEntry(list, (EnergyRecord.Sample) data, position);
        }
    }

    @Override
    public void onEvent(CallbackEvent callbackEvent, Object ... data) {
        //do nothing
    }
}
