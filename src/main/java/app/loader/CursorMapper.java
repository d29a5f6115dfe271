package app.loader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import android.support.v4.content.CursorLoader;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import app.model.Room;

import java.util.ArrayList;
import java.util.List;

/**
 * The rooms of the local eLANs. server_id holds the room's key on its eLAN (Room.houseId),
 * elan_ip the eLAN's address (ownerId), elan_id its id (groupId) and linked_device the _id of the
 * device whose readings give the room's temperature (0 for none).
 */
public class CursorMapper implements BaseColumns {

    public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/rooms");

    /**
     * Upserts by the room's key. The linked device is kept, linkDevice sets it.
     */
    public static void save(Room room) {
        ContentValues values = new ContentValues();
        values.put("server_id", room.houseId);
        values.put("elan_ip", room.ownerId);
        values.put("elan_id", room.groupId);
        values.put("name", room.label);
        values.put("rf_prefix", room.rfPrefix);
        values.put("image_url", room.imageUrl);
        // With a null type the column is left out, so an update keeps the stored type.
        if (room.type != null) {
            values.put("type", room.type.getLabel());
        }
        LabelTable.upsert(contentUri, values, "server_id", room.houseId);
    }

    /**
     * Only the linked_device column is written; a key with no stored room changes nothing.
     */
    public static void linkDevice(long deviceId, String roomId) {
        ContentValues values = new ContentValues();
        values.put("linked_device", deviceId);
        Application.getResolver().update(contentUri, values, "server_id=?", new String[]{roomId});
    }

    /**
     * The room of the cursor's current row.
     */
    public static Room mapCursor(Cursor cursor) {
        Room room = new Room();
        room.houseId = cursor.getString(cursor.getColumnIndex("server_id"));
        room.ownerId = cursor.getString(cursor.getColumnIndex("elan_ip"));
        room.groupId = cursor.getString(cursor.getColumnIndex("elan_id"));
        room.linkedId = cursor.getLong(cursor.getColumnIndex("linked_device"));
        room.label = cursor.getString(cursor.getColumnIndex("name"));
        room.rfPrefix = cursor.getString(cursor.getColumnIndex("rf_prefix"));
        room.imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
        // A stored null type reads back as notDefined rather than null.
        String type = cursor.getString(cursor.getColumnIndex("type"));
        room.type = type == null ? Room.RoomType.notDefined : Room.RoomType.fromLabel(type);
        return room;
    }

    /**
     * Every room from the cursor's next row on; the cursor is left open.
     */
    public static List<Room> fromCursor(Cursor cursor) {
        List<Room> rooms = new ArrayList<>();
        while (cursor.moveToNext()) {
            rooms.add(mapCursor(cursor));
        }
        return rooms;
    }

    /**
     * Ordered by _id, so rooms come in the order they were first stored.
     */
    public static List<Room> getAll() {
        Cursor cursor = Application.getResolver().query(contentUri, null, null, null, _ID + " ASC");
        List<Room> rooms = fromCursor(cursor);
        cursor.close();
        return rooms;
    }

    public static int count() {
        // count(*) always gives exactly one row, so moveToFirst finds it even for an empty table.
        Cursor cursor = Application.getResolver().query(contentUri, new String[]{"count(*) AS count"}, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Same order as getAll, so loader rows and getAll lists line up.
     */
    public static CursorLoader createLoader(Context context) {
        return new CursorLoader(context, contentUri, null, null, null, _ID + " ASC");
    }

    /**
     * Deletes every room whose key is not in the list.
     */
    public static void deleteExcludingIds(List<String> ids) {
        LabelTable.deleteOthers(contentUri, "server_id", ids);
    }

    /**
     * Deletes the rooms of one eLAN only; their placements in room_devices and room_scenes are
     * left as they are.
     */
    public static void deleteByElanIp(String ip) {
        Application.getResolver().delete(contentUri, "elan_ip=?", new String[]{ip});
    }

    public static void deleteAll() {
        Application.getResolver().delete(contentUri, null, null);
    }
}
