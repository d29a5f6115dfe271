/*
 * Shows the cloud devices stored under CloudDeviceContract.contentUri as a checkable list.
 * onCreateView inflates the themed layout and attaches the adapter, and onResume starts loader 0.
 * Each finished query is swapped into the adapter, whose bindView turns a cursor row into a
 * DeviceInfo and fills the row view. Each bound row gets a click listener that toggles selection
 * and a long-click listener that offers deletion.
 */
package app.elan;

import android.support.v4.app.LoaderManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihc_marf_us.R;

import app.loader.CloudDeviceContract;
import app.model.DeviceInfo;
import app.prefs.FeatureFlags;
import app.prefs.Localizer;

public class ElanListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public ElanListAdapter adapter;
    public ListView listView;
    /**
     * Read from the feature flags in onCreateView and used later by newView, so rows follow the
     * theme chosen when the view was last created.
     */
    public boolean whiteTheme = false;

    public ElanListFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // support library loader
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Null projection, selection and sort order fetch every column of every row.
        CursorLoader loader = new CursorLoader(
                this.getActivity(),
                CloudDeviceContract.contentUri,
                null,
                null,
                null,
                null
        );
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor is ignored, so the adapter keeps whatever it already shows.
        if (data != null) {
            if (adapter == null) {
                adapter = new ElanListAdapter(getActivity());
            }
            // swapCursor does not close the previous cursor; the loader owns and closes the
            // cursors it delivers.
            adapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        whiteTheme = FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWhite));
        View root = inflater.inflate(whiteTheme ? R.layout.white_frag_cloud_list_acc : R.layout.frag_cloud_list_acc, container, false);
        this.adapter = new ElanListAdapter(getActivity());
        listView = (ListView) root.findViewById(android.R.id.list);
        // cameraEmptyView is shown in place of the list while the adapter has no rows.
        listView.setEmptyView(root.findViewById(R.id.cameraEmptyView));
        listView.setAdapter(adapter);
        TextView cloudTxt = (TextView) root.findViewById(R.id.cloudTxt);
        cloudTxt.setText(getString(R.string.selectElan));
        return root;
    }

    class ElanListAdapter extends CursorAdapter {

        public LayoutInflater inflater;
        /**
         * Outer fragment reference that ElanLongClickListener uses to reach the activity and
         * string resources.
         */
        final ElanListFragment fragment = ElanListFragment.this;

        public ElanListAdapter(Context context) {
            // Starts with no cursor and no automatic requery, so data arrives only through
            // swapCursor.
            super(context, null, false);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Row views are recycled, so the DeviceInfo and both listeners are rebuilt for the
            // current cursor row on every bind.
            final DeviceInfo elan = CloudDeviceContract.fromCursor(cursor);

            ElanViewHolder holder = (ElanViewHolder) view.getTag();
            holder.image.setImageResource(elan.configured ? R.drawable.elan_modry : R.drawable.elan_bily);
            holder.checkBox.setChecked(elan.configured);
            // Example: name Hall and MAC 00:11 give ##Hall## followed by a line break and 00:11;
            // the marked name goes to Localizer.highlight with a 1.5× size span.
            String highlighted = "##" + elan.name + "##" + "\n" + elan.mac;
            holder.text.setText(Localizer.highlight(highlighted, "##", new RelativeSizeSpan(1.5f)));
            holder.container.setOnClickListener(new ElanCheckClickListener(this, holder, elan));
            holder.rowLayout.setOnLongClickListener(new ElanLongClickListener(this, elan));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            View view = inflater.inflate(
                    whiteTheme ? R.layout.white_item_elan : R.layout.item_elan,
                    viewGroup,
                    false
            );
            // The holder caches the row's child views once per inflated view, so bindView avoids
            // repeated findViewById lookups.
            ElanViewHolder holder = new ElanViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.elan_image);
            holder.text = (TextView) view.findViewById(R.id.elan_text);
            holder.checkBox = (CheckBox) view.findViewById(R.id.elan_cbx);
            holder.container = (FrameLayout) view.findViewById(R.id.container);
            holder.rowLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
            view.setTag(holder);
            return view;
        }
    }

    static class ElanViewHolder {

        public ImageView image;
        public TextView text;
        public CheckBox checkBox;
        public FrameLayout container;
        public RelativeLayout rowLayout;

        public ElanViewHolder() {}
    }

}
