/*
 * Shows every stored room as a list of its labels, in ascending _id order, and hands the tapped
 * room to the guide activity's room editor.
 */
package app.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;

import app.loader.CursorMapper;
import app.model.Room;

import java.util.ArrayList;
import java.util.List;

/**
 * The rooms of the eLANs; a tap opens one in the room editor.
 */
public class RoomFragment extends GuideListFragment {

    /**
     * Reloaded each time the view is created, in the same order as the labels passed to listView,
     * so onItemClick can use a list position directly as an index here.
     */
    public List<Room> rooms = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rooms = CursorMapper.getAll();
        List<String> labels = new ArrayList<>();
        for (Room room : rooms) {
            labels.add(room.label);
        }
        return listView(inflater, container, R.string.roomList, labels, false);
    }

    /**
     * Works only while the fragment sits in ActivityApplicationGuide; in any other activity the
     * cast throws.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((ActivityApplicationGuide) getActivity()).openRoomEditor(rooms.get(position));
    }
}
