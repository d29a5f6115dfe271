/*
 * Backs a list view with a sorted copy of an energy reading's samples and highlights at most one
 * row as activated. The constructor copies the given samples and sorts them with
 * EntryIdComparator, so every position refers to that copy, not to the caller's list. selectEntry
 * stores the chosen index and asks the list to redraw; getView then activates only the row whose
 * position equals it. Each row shows the sample's start and end times as short date-times, then
 * its value to two decimals.
 */
package app.elan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.EnergyRecord;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The samples of an energy reading, oldest first, one of which is marked as selected; the price
 * of the reading has a text view of its own.
 */
public class ElanAdapter extends BaseAdapter {

    public final LayoutInflater inflater;
    public final List<EnergyRecord.Sample> samples = new ArrayList<>();
    public final TextView priceView;
    /**
     * The value -1 matches no position, so no row is activated until selectEntry is called.
     */
    public int selected = -1;

    public ElanAdapter(Context context, List<EnergyRecord.Sample> samples, TextView priceView) {
        this.inflater = LayoutInflater.from(context);
        this.samples.addAll(samples);
        Collections.sort(this.samples, new EntryIdComparator());
        this.priceView = priceView;
    }

    /**
     * Marks the sample at the position; a negative position marks the sample itself.
     */
    public static void selectEntry(ElanAdapter list, EnergyRecord.Sample sample, int position) {
        // indexOf returns -1 when the sample is not in the sorted copy, which leaves every row
        // unactivated.
        list.selected = position >= 0 ? position : list.samples.indexOf(sample);
        list.notifyDataSetChanged();
    }

    public static TextView getPriceView(ElanAdapter list) {
        return list.priceView;
    }

    @Override
    public int getCount() {
        return samples.size();
    }

    @Override
    public Object getItem(int position) {
        return samples.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The sample's start time serves as the row id.
        return samples.get(position).from;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(android.R.layout.simple_list_item_activated_1, parent, false);
        EnergyRecord.Sample sample = samples.get(position);
        // Dates follow the device's default locale, but the value uses Locale.US so its separator
        // is always a dot, e.g. 3.14159 shows as 3.14.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        ((TextView) view.findViewById(android.R.id.text1)).setText(format.format(new Date(sample.from)) + " - "
                + format.format(new Date(sample.to)) + "   " + String.format(Locale.US, "%.2f", sample.value));
        // Rows are recycled, so activation is set on every bind; this also clears it on a reused
        // view.
        view.setActivated(position == selected);
        return view;
    }
}
