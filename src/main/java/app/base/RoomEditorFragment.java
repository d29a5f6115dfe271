/*
 * Edits the Room passed in the "room" argument with the shared item form, hiding the product type
 * and address views it does not use. Saving sends a "room info" body with label and type to the
 * eLAN's /api/rooms. A single reply ends the wait dialog, gives a new room its id, stores the room
 * through CursorMapper and returns the guide to its rooms page.
 */
package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;

import app.loader.CursorMapper;
import app.model.Room;
import app.prefs.CloudRequestController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes a room on the eLAN in use, or renames and retypes the room of "room" on its eLAN, and keeps
 * it in the rooms table.
 */
public class RoomEditorFragment extends ItemEditorFragment {

    public Room room;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        room = (Room) getArguments().getSerializable("room");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = editorView(inflater, container, R.string.addRoom, room.label, R.array.roomTypes,
                room.type != null ? room.type.getLabel() : null);
        // Both views come from frag_item_editor, and this editor never reads them.
        view.findViewById(R.id.productType).setVisibility(View.GONE);
        view.findViewById(R.id.address).setVisibility(View.GONE);
        return view;
    }

    @Override
    public String itemId() {
        return room.houseId;
    }

    @Override
    public void setElan(String address, String mac) {
        // Here ownerId takes ip:port, which url() reads, and groupId takes the MAC.
        room.ownerId = address;
        room.groupId = mac;
    }

    @Override
    public String url() {
        return "http://" + room.ownerId + "/api/rooms";
    }

    @Override
    public JSONObject update(String name, String type) throws JSONException {
        room.label = name;
        room.type = Room.RoomType.fromLabel(type);
        return new JSONObject().put("room info",
                new JSONObject().put("label", room.label).put("type", room.type.getLabel()));
    }

    @Override
    public void onResponse(JSONObject response) {
        CloudRequestController.INSTANCE.stopSession();
        // Only a new room takes the id from the reply; after a PUT, houseId stays as it was.
        if (room.houseId == null) {
            room.houseId = response.optString("id");
        }
        // The room is stored locally whether the eLAN created it or changed it.
        CursorMapper.save(room);
        ((ActivityApplicationGuide) getActivity()).openRoomFragment();
    }
}
