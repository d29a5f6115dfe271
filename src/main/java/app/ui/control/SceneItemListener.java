/*
 * Receives the device returned by the control dialog and copies its selectedItems onto the
 * fragment's device entries whose deviceId matches, ignoring case. The varargs onEvent does
 * nothing; only the single-object form updates the list.
 */
package app.ui.control;

import app.device.listener.ActionListener;
import app.device.listener.ActionListener.CallbackEvent;
import app.model.Device2;

public class SceneItemListener implements ActionListener {
    public final SceneDialogClickListener parent;

    public SceneItemListener(SceneDialogClickListener listener){
        this.parent = listener;
    }

    @Override
    public void onEvent(final CallbackEvent event, final Object... data) {

    }

    @Override
    public void onEvent(CallbackEvent event, Object data) {
        // data must be a Device2, or this cast throws ClassCastException.
        Device2 newUnit = (Device2) data;
        for(Device2 devi: SceneSettingsFragment.accessDevices(parent.holder.fragment))
            if((devi).deviceId.equalsIgnoreCase(newUnit.deviceId))
                SceneSettingsFragment.accessDevices(parent.holder.fragment).get(SceneSettingsFragment.accessDevices(parent.holder.fragment).indexOf(devi)).selectedItems = newUnit.selectedItems;
    }
}
