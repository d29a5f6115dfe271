/*
 * Detector detail on top of DeviceDetailFragment. Each factory stores the device under the key the
 * base reads back, and states() gives cloud devices their own lines.
 */
package app.smarthome.core.detail;

import app.model.Device;
import app.model.Device2;
import app.model.DeviceChannel2;

/**
 * Detail of a detector (motion, flood, magnetic contact): its name and the states it reports.
 */
public class DetectorFragment extends DeviceDetailFragment {

    public static DetectorFragment newInstance(Device2 device) {
        return withDevice(new DetectorFragment(), "device", device);
    }

    public static DetectorFragment newInstance(Device device) {
        return withDevice(new DetectorFragment(), "cloudRoomDevice", device);
    }

    @Override
    public String states() {
        // An eLAN device keeps the base text.
        if (cloudDevice == null) {
            return super.states();
        }
        String states = "";
        if (cloudDevice.states != null) {
            for (DeviceChannel2 state : cloudDevice.states) {
                // One line per cloud state, with active written as 1 or 0. For example, an active
                // state of type motion gives "motion: 1". A null list gives empty text.
                states += state.type + ": " + (state.active ? 1 : 0) + "\n";
            }
        }
        return states;
    }
}
