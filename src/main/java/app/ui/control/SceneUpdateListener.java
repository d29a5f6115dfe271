/*
 * Receives the device edited in a control dialog and copies its commands onto each entry in the
 * fragment's action list whose name matches, ignoring case. It works like SceneItemListener but is
 * keyed by name instead of deviceId, and its varargs onEvent is empty.
 */
package app.ui.control;

import app.device.listener.ActionListener;
import app.device.listener.ActionListener.CallbackEvent;
import app.model.Device;

public class SceneUpdateListener implements ActionListener {
    public final ActionSettingsClickListener parent;

    public SceneUpdateListener(ActionSettingsClickListener listener){
        this.parent = listener;
    }

    @Override
    public void onEvent(final CallbackEvent event, final Object... data) {

    }

    @Override
    public void onEvent(CallbackEvent event, Object data) {
        // data must be a Device. A list entry with a null name would throw in the comparison,
        // while a null name on the incoming device matches nothing.
        Device newUnit = (Device)data;
        for(Device devi: SceneSettingsFragment.accessActions(parent.holder.fragment))
            if((devi).name.equalsIgnoreCase(newUnit.name))
                SceneSettingsFragment.accessActions(parent.holder.fragment).get(SceneSettingsFragment.accessActions(parent.holder.fragment).indexOf(devi)).commands = newUnit.commands;
    }
}
