package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import a.b.g.a.l;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;

import app.cloud.CommandSender;
import app.loader.DeviceTable;
import app.loader.ElanContract;
import app.model.Device2;
import app.model.Device3;
import app.prefs.CloudRequestController;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes a device (an element: its name, kind, product type and radio address) on the eLAN in use,
 * or changes the one of "device" on its eLAN, and keeps it in the devices table.
 */
public class DeviceEditorFragment extends l implements View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {

    public Device2 device;
    public EditText nameField;
    public EditText addressField;
    public Spinner typeSpinner;
    public Spinner productSpinner;
    public List<String> types;
    public List<String> products;

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        device = (Device2) m().getSerializable("device");
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_item_editor, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(a(R.string.addElements));
        nameField = (EditText) view.findViewById(R.id.name);
        nameField.setText(device.label);
        addressField = (EditText) view.findViewById(R.id.address);
        addressField.setText(device.address);
        types = Arrays.asList(z().getStringArray(R.array.rfDeviceTypes));
        typeSpinner = (Spinner) view.findViewById(R.id.type);
        typeSpinner.setAdapter(new ArrayAdapter<>(h(), android.R.layout.simple_spinner_item, types));
        if (device.type != null && types.contains(device.type.getLabel())) {
            typeSpinner.setSelection(types.indexOf(device.type.getLabel()));
        }
        products = Arrays.asList(z().getStringArray(R.array.productTypes));
        productSpinner = (Spinner) view.findViewById(R.id.productType);
        productSpinner.setAdapter(new ArrayAdapter<>(h(), android.R.layout.simple_spinner_item, products));
        if (device.productType != null && products.contains(device.productType)) {
            productSpinner.setSelection(products.indexOf(device.productType));
        }
        view.findViewById(R.id.save).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (nameField.getText().toString().trim().isEmpty()) {
            Toast.makeText(h(), a(R.string.fillName), Toast.LENGTH_SHORT).show();
            return;
        }
        if (device.deviceId == null) {
            List<Device3> elans = ElanContract.getSelectedElans();
            if (elans.isEmpty()) {
                Toast.makeText(h(), a(R.string.pleaseSelectElan), Toast.LENGTH_SHORT).show();
                return;
            }
            device.groupId = elans.get(0).ip + ":" + elans.get(0).port;
            device.server = elans.get(0).macAddress;
        }
        device.label = nameField.getText().toString().trim();
        device.type = Device2.DeviceKind.fromLabel(types.get(typeSpinner.getSelectedItemPosition()));
        device.productType = products.get(productSpinner.getSelectedItemPosition());
        device.address = addressField.getText().toString().trim();
        try {
            JSONObject body = new JSONObject().put("device info", new JSONObject()
                    .put("label", device.label)
                    .put("type", device.type.getLabel())
                    .put("product type", device.productType)
                    .put("address", device.address));
            String url = "http://" + device.groupId + "/api/devices";
            CloudRequestController.INSTANCE.restartSession(R.string.waitPls, t(), "waitDialog");
            if (device.deviceId == null) {
                CommandSender.INSTANCE.sendRequest(Request.Method.POST, body, url, this, this, null);
            } else {
                CommandSender.INSTANCE.sendRequest(Request.Method.PUT, body, url + "/" + device.deviceId, this, this, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The eLAN took the device: it is read back as the eLAN describes it, with its actions, and
     * stored.
     */
    @Override
    public void onResponse(JSONObject response) {
        if (!response.has("device info")) {
            if (device.deviceId == null) {
                device.deviceId = response.optString("id");
            }
            CommandSender.INSTANCE.sendRequest(Request.Method.GET, null, "http://" + device.groupId + "/api/devices/" + device.deviceId, this, this, null);
            return;
        }
        CloudRequestController.INSTANCE.stopSession();
        try {
            DeviceTable.save(new Device2(response, device.groupId, device.server));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((ActivityApplicationGuide) h()).openElementsFragment();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        CloudRequestController.INSTANCE.stopSession();
        Toast.makeText(h(), a(R.string.error_during_save), Toast.LENGTH_SHORT).show();
    }
}
