package app.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import cz.dratemex.ihc_marf_us.R;

import java.util.List;

/**
 * A page of the guide that lists items by label (frag_guide_list); a tap goes to onItemClick.
 */
public abstract class GuideListFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Set by listView; null until that has been called.
     */
    public ListView list;

    /**
     * The page under the title, one row per label; with multiple, rows that can be checked.
     */
    public final View listView(LayoutInflater inflater, ViewGroup container, int title, List<String> labels, boolean multiple) {
        View view = inflater.inflate(R.layout.frag_guide_list, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(getString(title));
        list = (ListView) view.findViewById(android.R.id.list);
        list.setEmptyView(view.findViewById(R.id.emptyView));
        if (multiple) {
            // The ListView keeps the checked rows; subclasses read them from list.
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
        // labels becomes the adapter's backing list.
        list.setAdapter(new ArrayAdapter<>(getActivity(), multiple ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(this);
        return view;
    }
}
