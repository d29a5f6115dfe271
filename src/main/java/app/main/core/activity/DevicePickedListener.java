/*
 * Turns the picker's answer into the matching selected eLAN and hands it, together with the
 * firmware list, to the settings activity's selectFirmware.
 */
package app.main.core.activity;

import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

import app.cloud.FirmwareInfo;
import app.device.listener.ActionListener;
import app.loader.ElanContract;
import app.model.Device3;

/**
 * The eLAN picked for the firmware update ("ip:port", as the picker lists the selected eLANs);
 * nothing picked hands on no eLAN.
 */
public class DevicePickedListener implements ActionListener {
    public final ActivityOthersSettings activity;
    public final FirmwareInfo[] firmwares;

    public DevicePickedListener(ActivityOthersSettings activity, FirmwareInfo[] firmwares) {
        this.activity = activity;
        this.firmwares = firmwares;
    }

    /**
     * The value is compared with "ip:port" built from each selected eLAN, and the first match
     * wins. A null value or no match leaves picked null, and selectFirmware runs either way.
     */
    @Override
    public void onEvent(CallbackEvent event, Object value) {
        Device3 picked = null;
        if (value != null) {
            for (Device3 elan : ElanContract.getSelectedElans()) {
                if (value.equals(elan.ip + ":" + elan.port)) {
                    picked = elan;
                    break;
                }
            }
        }
        activity.selectFirmware(firmwares, picked);
    }

    /**
     * The varargs form does nothing.
     */
    @Override
    public void onEvent(CallbackEvent event, Object... values) {
    }
}
