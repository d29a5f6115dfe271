package app.ui.control;

import android.view.View;

import app.model.Device;

/**
 * Opens the control dialog for one cloud action of the scene and routes its result back through
 * SceneUpdateListener.
 */
public class ActionSettingsClickListener implements View.OnClickListener {
    public final SceneSettingsFragment.SceneItemAdapter holder;
    public final Device action;

    public ActionSettingsClickListener(SceneSettingsFragment.SceneItemAdapter holder, final Device action) {
        this.holder = holder;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // A new dialog on each click, for the action captured when this listener was made.
        DeviceControlDialog dialog = DeviceControlDialog.newInstance(action, SceneSettingsFragment.accessScene(holder.fragment));

        dialog.show(holder.fragment.getFragmentManager(), "dialogScene");
        // show() only commits a fragment transaction, so the listener is in place before the
        // dialog is created.
        dialog.setActionListener(new SceneUpdateListener(ActionSettingsClickListener.this));
    }
}
