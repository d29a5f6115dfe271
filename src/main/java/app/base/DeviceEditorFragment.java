/*
 * Edits the Device2 passed in the "device" argument. The shared item form gets a product type
 * spinner and a radio address field, and saving sends a "device info" body to the eLAN's
 * /api/devices. The reply is handled in two rounds: a create or change reply without "device info"
 * leads to a GET of the device by its id, and a reply that has it is stored through DeviceTable,
 * after which the guide returns to its elements page.
 */
package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.Request;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;

import app.cloud.CommandSender;
import app.loader.DeviceTable;
import app.model.Device2;
import app.prefs.CloudRequestController;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes a device (an element: its name, kind, product type and radio address) on the eLAN in use,
 * or changes the one of "device" on its eLAN, and keeps it in the devices table.
 */
public class DeviceEditorFragment extends ItemEditorFragment {

    /**
     * The form's state; a null deviceId marks a new device, which makes the base class send a POST
     * instead of a PUT.
     */
    public Device2 device;
    public EditText addressField;
    public Spinner productSpinner;
    public List<String> products;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a Device2 under "device", or the cast or the getArguments() call
        // fails.
        device = (Device2) getArguments().getSerializable("device");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null type passes no selection, so the type spinner stays on its first entry.
        View view = editorView(inflater, container, R.string.addElements, device.label, R.array.rfDeviceTypes,
                device.type != null ? device.type.getLabel() : null);
        addressField = (EditText) view.findViewById(R.id.address);
        addressField.setText(device.address);
        // The saved product type is preselected only if it is one of the productTypes strings.
        products = Arrays.asList(getResources().getStringArray(R.array.productTypes));
        productSpinner = spinner(view, R.id.productType, products, device.productType);
        return view;
    }

    @Override
    public String itemId() {
        return device.deviceId;
    }

    @Override
    public void setElan(String address, String mac) {
        // Called only for a new device: groupId gets ip:port, which url() reads, and server gets
        // the MAC; both go into the stored Device2.
        device.groupId = address;
        device.server = mac;
    }

    @Override
    public String url() {
        return "http://" + device.groupId + "/api/devices";
    }

    @Override
    public JSONObject update(String name, String type) throws JSONException {
        device.label = name;
        device.type = Device2.DeviceKind.fromLabel(type);
        // The spinner's position indexes the same products list the adapter was built from, so the
        // stored text is one of the productTypes strings.
        device.productType = products.get(productSpinner.getSelectedItemPosition());
        // The address is only trimmed; no format or empty check applies before sending.
        device.address = addressField.getText().toString().trim();
        return new JSONObject().put("device info", new JSONObject()
                .put("label", device.label)
                .put("type", device.type.getLabel())
                .put("product type", device.productType)
                .put("address", device.address));
    }

    /**
     * The eLAN took the device: it is read back as the eLAN describes it, with its actions, and
     * stored.
     */
    @Override
    public void onResponse(JSONObject response) {
        // A POST or PUT reply without "device info" only confirms the save: a new device takes its
        // id from "id", then the full device is fetched, with this fragment again as both
        // listeners.
        if (!response.has("device info")) {
            if (device.deviceId == null) {
                device.deviceId = response.optString("id");
            }
            CommandSender.INSTANCE.sendRequest(Request.Method.GET, null, url() + "/" + device.deviceId, this, this, null);
            return;
        }
        // Only the reply that has "device info" ends the wait dialog, so the dialog stays up
        // through both requests.
        CloudRequestController.INSTANCE.stopSession();
        try {
            // The device is rebuilt from the eLAN's JSON with the address and MAC the editor
            // holds; a malformed reply is only logged, and the guide still moves on.
            DeviceTable.save(new Device2(response, device.groupId, device.server));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((ActivityApplicationGuide) getActivity()).openElementsFragment();
    }
}
