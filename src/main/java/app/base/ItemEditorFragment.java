package app.base;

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

import android.support.v4.app.Fragment;

import cz.dratemex.ihc_marf_us.R;

import app.cloud.CommandSender;
import app.loader.ElanContract;
import app.model.Device3;
import app.prefs.CloudRequestController;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits an item of an eLAN (frag_item_editor: its name and type). Saving makes a new item on the
 * eLAN in use (POST) or changes the item on its own eLAN (PUT).
 */
public abstract class ItemEditorFragment extends Fragment implements View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {

    public EditText nameField;
    public Spinner typeSpinner;
    public List<String> types;

    /**
     * The item's key on its eLAN, null for a new item.
     */
    public abstract String itemId();

    /**
     * Puts a new item on the eLAN of that address (ip:port) and MAC.
     */
    public abstract void setElan(String address, String mac);

    /**
     * The eLAN's collection of such items.
     */
    public abstract String url();

    /**
     * Takes the form's name and type (and the rest of the form) into the item, and gives the body
     * that the eLAN takes.
     */
    public abstract JSONObject update(String name, String type) throws JSONException;

    /**
     * Inflates the shared layout and sets nameField, types and typeSpinner; subclasses call it
     * from onCreateView, before onClick reads them.
     */
    public final View editorView(LayoutInflater inflater, ViewGroup container, int title, String name, int typeArray, String type) {
        View view = inflater.inflate(R.layout.frag_item_editor, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(getString(title));
        nameField = (EditText) view.findViewById(R.id.name);
        nameField.setText(name);
        types = Arrays.asList(getResources().getStringArray(typeArray));
        typeSpinner = spinner(view, R.id.type, types, type);
        view.findViewById(R.id.save).setOnClickListener(this);
        return view;
    }

    /**
     * A null or unlisted value leaves the spinner on its first item.
     */
    public final Spinner spinner(View view, int id, List<String> items, String selected) {
        Spinner spinner = (Spinner) view.findViewById(id);
        spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, items));
        if (selected != null && items.contains(selected)) {
            spinner.setSelection(items.indexOf(selected));
        }
        return spinner;
    }

    @Override
    public void onClick(View v) {
        // A name that is blank after trimming stops the save with a prompt.
        String name = nameField.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.fillName), Toast.LENGTH_SHORT).show();
            return;
        }
        // A new item goes to the first selected eLAN; an existing item stays on its own eLAN.
        if (itemId() == null) {
            List<Device3> elans = ElanContract.getSelectedElans();
            if (elans.isEmpty()) {
                Toast.makeText(getActivity(), getString(R.string.pleaseSelectElan), Toast.LENGTH_SHORT).show();
                return;
            }
            // The address is "ip:port": ip "elan" and port 8080 give "elan:8080".
            setElan(elans.get(0).ip + ":" + elans.get(0).port, elans.get(0).macAddress);
        }
        try {
            // update changes the item before anything is sent.
            JSONObject body = update(name, types.get(typeSpinner.getSelectedItemPosition()));
            // The wait dialog opens only after the body is built, so a JSON error leaves none
            // open.
            CloudRequestController.INSTANCE.restartSession(R.string.waitPls, getFragmentManager(), "waitDialog");
            // itemId is read again after update: a new item is POSTed to the collection, an
            // existing one PUT to collection/id.
            if (itemId() == null) {
                CommandSender.INSTANCE.sendRequest(Request.Method.POST, body, url(), this, this, null);
            } else {
                CommandSender.INSTANCE.sendRequest(Request.Method.PUT, body, url() + "/" + itemId(), this, this, null);
            }
        } catch (JSONException e) {
            // On a JSON error nothing is sent and the user is not told.
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any failed request ends the wait session; the item keeps the edits update made.
        CloudRequestController.INSTANCE.stopSession();
        Toast.makeText(getActivity(), getString(R.string.error_during_save), Toast.LENGTH_SHORT).show();
    }
}
