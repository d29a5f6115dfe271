/*
 * Long-click handler for a device row that opens a confirmation dialog naming the device and its
 * MAC. It passes a DeleteElanRequest as the dialog's action.
 */
package app.elan;

import android.view.View;

import cz.dratemex.ihc_marf_us.R;

import app.model.DeviceInfo;
import app.room.adapter.DialogUtils;

public class ElanLongClickListener implements View.OnLongClickListener {

    public final ElanListFragment.ElanListAdapter adapter;
    public final DeviceInfo elan;

    public ElanLongClickListener(ElanListFragment.ElanListAdapter adapter, DeviceInfo device) {
        this.adapter = adapter;
        this.elan = device;
    }

    @Override
    public boolean onLongClick(View view) {
        DialogUtils.showConfirmDialog(
                this.adapter.fragment.getActivity(),
                this.adapter.fragment.getString(R.string.confirm_delete_cloud_elan, elan.name, elan.mac),
                null,
                new DeleteElanRequest(this)
        );
        // Returning true consumes the long press, so no ordinary click follows.
        return true;
    }
}
