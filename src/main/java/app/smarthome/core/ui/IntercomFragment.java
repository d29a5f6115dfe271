/*
 * Reads the stored doorbells synchronously while the view is built. Each doorbell becomes one line
 * of a fixed list.
 */
package app.smarthome.core.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cz.dratemex.ihc_marf_us.R;

import app.loader.DoorbellContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's intercom page: the intercoms whose calls the app answers.
 */
public class IntercomFragment extends android.support.v4.app.Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page_list, container, false);
        List<String> names = new ArrayList<>();
        // loadInBackground is called directly, so the query runs on the calling thread; a null
        // cursor leaves the list empty.
        Cursor cursor = DoorbellContract.createLoader(getActivity()).loadInBackground();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DoorbellContract.DoorbellEntry doorbell = DoorbellContract.fromCursor(cursor);
                // A doorbell named Gate with SIP name gate01 shows as "Gate (gate01)".
                names.add(doorbell.name + " (" + doorbell.sipName + ")");
            }
            // Closed only after every row has been read.
            cursor.close();
        }
        ListView list = (ListView) view.findViewById(R.id.pageList);
        list.setEmptyView(view.findViewById(R.id.pageEmpty));
        list.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_page_list, names));
        return view;
    }
}
