/*
 * Opens a device control dialog for one device when a scene list item is clicked. The dialog is
 * built from the device and the fragment's scene and shown under the tag "dialogScene". A
 * SceneItemListener is then attached to copy the dialog's result back into the fragment's device
 * list.
 */
package app.ui.control;

import android.view.View;

import app.model.Device2;

public class SceneDialogClickListener implements View.OnClickListener {
    public final SceneSettingsFragment.SceneItemAdapter holder;
    public final Device2 unit;

    public SceneDialogClickListener(SceneSettingsFragment.SceneItemAdapter holder, final Device2 unit){
        super();
        this.holder = holder;
        this.unit = unit;
    }

    @Override
    public void onClick(View v) {
        DeviceControlDialog dialog = DeviceControlDialog.createFor(unit, SceneSettingsFragment.accessScene(holder.fragment));

        dialog.show(holder.fragment.getFragmentManager(), "dialogScene");
        // The listener wraps this click listener so that it can reach the fragment through holder.
        dialog.setActionListener(new SceneItemListener(SceneDialogClickListener.this));
    }
}
