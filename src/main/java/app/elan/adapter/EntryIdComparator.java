package app.elan.adapter;

import app.model.EnergyRecord;

import java.util.Comparator;

/**
 * Orders samples by their {@code from} value, ascending.
 */

public final class EntryIdComparator implements Comparator<EnergyRecord.Sample> {

    @Override
    public int compare(EnergyRecord.Sample e1, EnergyRecord.Sample e2) {
        // Equal from values give 0, so a stable sort keeps their incoming order.
        return e1.from < e2.from ? -1 : (e1.from == e2.from ? 0 : 1);
    }
}
