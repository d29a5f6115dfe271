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
import app.model.Zone;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices placed in the local rooms: room_id is the room's key, device_id the device's _id in
 * the devices table and lat/lng its coordinates on the room's floor plan.
 */
public class ScheduleLoader implements BaseColumns {

    public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/room_devices");

    /**
     * Selects, in the devices table, the devices placed in the room given as the argument.
     */
    public static final String IN_ROOM = _ID + " IN (SELECT device_id FROM room_devices WHERE room_id=?)";

    /**
     * Zone.key is the room's key and Zone.uid the device's _id.
     */
    public static void saveZone(Zone zone) {
        ContentValues values = new ContentValues();
        values.put("room_id", zone.key);
        values.put("device_id", zone.uid);
        values.put("lat", zone.lat);
        values.put("lng", zone.lng);
        Application.getResolver().insert(contentUri, values);
    }

    public static void deleteByRoom(String roomId) {
        Application.getResolver().delete(contentUri, "room_id=?", new String[]{roomId});
    }

    public static void deleteAll() {
        Application.getResolver().delete(contentUri, null, null);
    }

    /**
     * Server ids of the devices in the room.
     */
    public static String[] getRoomDeviceIds(String roomId) {
        List<String> ids = new ArrayList<>();
        Cursor cursor = Application.getResolver().query(DeviceTable.contentUri, new String[]{DeviceTable.SERVER_ID},
                IN_ROOM, new String[]{roomId}, null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
        }
        cursor.close();
        return ids.toArray(new String[0]);
    }

    /**
     * Rows of the devices table for the devices in the room, by name. A null room id matches no
     * room.
     */
    public static CursorLoader createLoader(Context context, String roomId) {
        return new CursorLoader(context, DeviceTable.contentUri, null, IN_ROOM, new String[]{String.valueOf(roomId)},
                DeviceTable.NAME + " ASC");
    }

    /**
     * Every placement as a Zone whose sequence is the device's _id and whose name is its room's.
     */
    public static List<Zone> loadAll() {
        List<Zone> zones = new ArrayList<>();
        List<Room> rooms = CursorMapper.getAll();
        Cursor cursor = Application.getResolver().query(contentUri, null, null, null, _ID + " ASC");
        while (cursor.moveToNext()) {
            Zone zone = new Zone();
            zone.key = cursor.getString(cursor.getColumnIndex("room_id"));
            // The device's _id goes into sequence here, not into uid as in saveZone.
            zone.sequence = cursor.getLong(cursor.getColumnIndex("device_id"));
            zone.lat = cursor.getDouble(cursor.getColumnIndex("lat"));
            zone.lng = cursor.getDouble(cursor.getColumnIndex("lng"));
            for (Room room : rooms) {
                if (room.houseId.equals(zone.key)) {
                    zone.name = room.label;
                }
            }
            zones.add(zone);
        }
        cursor.close();
        return zones;
    }

    /**
     * The device of the current row of a createLoader cursor.
     */
    public static Zone fromCursor(Cursor cursor) {
        Zone zone = (Zone) DeviceTable.fromCursor(cursor, new Zone());
        zone.name = zone.label;
        return zone;
    }
}
