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
import app.loader.CursorMapper;
import app.loader.ElanContract;
import app.model.Device3;
import app.model.Room;
import app.prefs.CloudRequestController;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes a room on the eLAN in use, or renames and retypes the room of "room" on its eLAN, and keeps
 * it in the rooms table.
 */
public class RoomEditorFragment extends l implements View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {

    public Room room;
    public EditText nameField;
    public Spinner typeSpinner;
    public List<String> types;

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        room = (Room) m().getSerializable("room");
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_item_editor, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(a(R.string.addRoom));
        nameField = (EditText) view.findViewById(R.id.name);
        nameField.setText(room.label);
        types = Arrays.asList(z().getStringArray(R.array.roomTypes));
        typeSpinner = (Spinner) view.findViewById(R.id.type);
        typeSpinner.setAdapter(new ArrayAdapter<>(h(), android.R.layout.simple_spinner_item, types));
        if (room.type != null && types.contains(room.type.getLabel())) {
            typeSpinner.setSelection(types.indexOf(room.type.getLabel()));
        }
        view.findViewById(R.id.productType).setVisibility(View.GONE);
        view.findViewById(R.id.address).setVisibility(View.GONE);
        view.findViewById(R.id.save).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (nameField.getText().toString().trim().isEmpty()) {
            Toast.makeText(h(), a(R.string.fillName), Toast.LENGTH_SHORT).show();
            return;
        }
        if (room.houseId == null) {
            List<Device3> elans = ElanContract.getSelectedElans();
            if (elans.isEmpty()) {
                Toast.makeText(h(), a(R.string.pleaseSelectElan), Toast.LENGTH_SHORT).show();
                return;
            }
            room.ownerId = elans.get(0).ip + ":" + elans.get(0).port;
            room.groupId = elans.get(0).macAddress;
        }
        room.label = nameField.getText().toString().trim();
        room.type = Room.RoomType.fromLabel(types.get(typeSpinner.getSelectedItemPosition()));
        try {
            JSONObject body = new JSONObject().put("room info",
                    new JSONObject().put("label", room.label).put("type", room.type.getLabel()));
            String url = "http://" + room.ownerId + "/api/rooms";
            CloudRequestController.INSTANCE.restartSession(R.string.waitPls, t(), "waitDialog");
            if (room.houseId == null) {
                CommandSender.INSTANCE.sendRequest(Request.Method.POST, body, url, this, this, null);
            } else {
                CommandSender.INSTANCE.sendRequest(Request.Method.PUT, body, url + "/" + room.houseId, this, this, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        CloudRequestController.INSTANCE.stopSession();
        if (room.houseId == null) {
            room.houseId = response.optString("id");
        }
        CursorMapper.save(room);
        ((ActivityApplicationGuide) h()).openRoomFragment();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        CloudRequestController.INSTANCE.stopSession();
        Toast.makeText(h(), a(R.string.error_during_save), Toast.LENGTH_SHORT).show();
    }
}
