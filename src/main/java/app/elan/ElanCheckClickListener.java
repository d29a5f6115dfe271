/*
 * Click handler for a device row that toggles whether the device is selected. It updates the model
 * flag, the checkbox and the stored selection together, while keeping at least one device
 * selected.
 */
package app.elan;

import android.view.View;

import app.loader.CloudDeviceContract;
import app.model.DeviceInfo;

public class ElanCheckClickListener implements View.OnClickListener {

    public final ElanListFragment.ElanListAdapter adapter;
    public final ElanListFragment.ElanViewHolder holder;
    public final DeviceInfo elan;

    public ElanCheckClickListener(
            ElanListFragment.ElanListAdapter adapter,
            ElanListFragment.ElanViewHolder holder,
            DeviceInfo elan
    ) {
        this.adapter = adapter;
        this.holder = holder;
        this.elan = elan;
    }

    @Override
    public void onClick(View view) {
        if (this.holder.checkBox.isChecked()) {
            // at least one elan has to stay selected
            if (CloudDeviceContract.getSelected().size() > 1) {
                elan.configured = false;
                this.holder.checkBox.setChecked(false);
                CloudDeviceContract.updateSelected(elan);
            }
        } else {
            // An unchecked row can always be selected, since adding a selection never breaks the
            // at-least-one rule.
            elan.configured = true;
            this.holder.checkBox.setChecked(true);
            CloudDeviceContract.updateSelected(elan);
        }
    }
}
