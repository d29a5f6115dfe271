/*
 * Flips one list position's selected flag in the adapter's shared state, then refreshes the whole
 * list so every row redraws.
 */
package app.ui.control;

import android.view.View;

public class ItemToggleClickListener implements View.OnClickListener {

    public final DeviceListAdapter.ScreenOwnerHolder owner;
    public final int position;
    public ItemToggleClickListener(DeviceListAdapter.ScreenOwnerHolder owner,int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Reads the current flag for this position and stores its negation under the same key.
        DeviceListAdapter.stateOf(owner.adapter).selected.put(position, !DeviceListAdapter.stateOf(owner.adapter).selected.get(position));
        DeviceListAdapter.adapterOf(owner.adapter).notifyDataSetChanged();

    }
}
