/*
 * Reads and writes the cloud_rooms table through the resolver from Application. Each DeviceKey is
 * stored as a row: index as position, host as name, key as server_id, serial as mac_address and
 * the label of state as type. A row is identified by name and MAC address together; save relies on
 * this through exists to choose between update and insert. getForSelectedDevices filters rooms by
 * checking each row's MAC against the selected devices in CloudDeviceContract.
 */
package app.loader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import app.model.DeviceKey;
import app.model.Room;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

public class CloudRoomContract
  implements BaseColumns
{
  public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/cloud_rooms");
  
  public static void deleteAll()
  {
    Application.getResolver().delete(contentUri, null, null);
  }
  
  public static void deleteByMac(String mac)
  {
    Application.getResolver().delete(contentUri, "mac_address =?", new String[] { mac });
  }
  
  /** Deletes every room whose server id is not in the given list. */
  public static void deleteExceptServerIds(List<DeviceKey> rooms)
  {
    List<String> serverIds = new ArrayList<>();
    for (DeviceKey room : rooms) {
      serverIds.add(room.key);
    }
    // rooms.size() equals serverIds.size(), since one key is added per room, so there is one
    // "server_id!=?" clause for each argument. An empty list gives an empty selection and no
    // arguments.
    int size = rooms.size();
    String selection = "";
    for (int i = 0; i < size; i++) {
      selection = selection + "server_id!=? AND ";
    }
    String trimmedSelection = selection.contains(" AND ") ? selection.substring(0, selection.lastIndexOf(" AND ")) : selection;
    Application.getResolver().delete(contentUri, trimmedSelection, serverIds.toArray(new String[0]));
  }
  
  public static boolean exists(DeviceKey room)
  {
    // A room is identified by name plus MAC, not by server_id, so rooms with the same name under
    // different MACs are separate rows.
    Cursor cursor = Application.getResolver().query(contentUri, null, "name =? AND mac_address =?", new String[] { room.host, room.serial }, null);
    if (cursor != null)
    {
      if (cursor.moveToFirst())
      {
        cursor.close();
        return true;
      }
      cursor.close();
    }
    return false;
  }
  
  public static CursorLoader createLoader(Context context)
  {
    String[] projection = { "_id", "name", "position", "mac_address", "type", "server_id" };
    // Sorted by position ascending, with ties broken by MAC address. The projection includes _id.
    return new CursorLoader(context, contentUri, projection, null, null, "position ASC, mac_address");
  }
  
  public static void save(DeviceKey room)
  {
    ContentValues values = new ContentValues();
    values.put("position", Integer.valueOf(room.index));
    values.put("name", room.host);
    values.put("server_id", room.key);
    values.put("mac_address", room.serial);
    Room.RoomType state = room.state;
    // type is written only when state is non-null, so updating with a null state leaves the stored
    // type as it was.
    if (state != null) {
      values.put("type", state.getLabel());
    }
    if (exists(room))
    {
      Application.getResolver().update(contentUri, values, "name =? AND mac_address =?", new String[] { room.host, room.serial });
    }
    else
    {
      Application.getResolver().insert(contentUri, values);
    }
  }
  
  public static int getCount()
  {
    // Same single-row count(*) read as in CloudDeviceContract, with the cursor closed in finally.
    Cursor cursor = Application.getResolver().query(contentUri, new String[] { "count(*) AS count" }, null, null, null);
    try
    {
      cursor.moveToFirst();
      return cursor.getInt(0);
    }
    finally
    {
      cursor.close();
    }
  }
  
  /** Returns the rooms that belong to a selected cloud device. */
  public static List<DeviceKey> getForSelectedDevices()
  {
    List<DeviceKey> list = new ArrayList<>();
    // Reads every room in the same order as createLoader, then keeps only rooms whose serial
    // belongs to a selected device. This costs one isSelectedByMac query per row.
    Cursor cursor = Application.getResolver().query(contentUri, new String[] { "_id", "name", "position", "mac_address", "type", "server_id" }, null, null, "position ASC, mac_address");
    if (cursor != null)
    {
      while (cursor.moveToNext())
      {
        DeviceKey room = fromCursor(cursor);
        if (CloudDeviceContract.isSelectedByMac(room.serial)) {
          list.add(room);
        }
      }
      cursor.close();
    }
    return list;
  }
  
  public static DeviceKey fromCursor(Cursor cursor)
  {
    DeviceKey room = new DeviceKey();
    room.index = cursor.getInt(cursor.getColumnIndex("position"));
    room.host = cursor.getString(cursor.getColumnIndex("name"));
    room.key = cursor.getString(cursor.getColumnIndex("server_id"));
    room.serial = cursor.getString(cursor.getColumnIndex("mac_address"));
    // The stored label goes to Room.RoomType.fromLabel unchanged. It can be null for a row
    // inserted without a state.
    room.state = Room.RoomType.fromLabel(cursor.getString(cursor.getColumnIndex("type")));
    return room;
  }
  
  public static DeviceKey findByNameAndMac(String name, String mac)
  {
    String[] projection = { "_id", "name", "position", "mac_address", "type", "server_id" };
    ContentResolver resolver = Application.getResolver();
    Uri uri = contentUri;
    String[] selectionArgs = { name, mac };
    DeviceKey room = null;
    Cursor cursor = resolver.query(uri, projection, "name =? AND mac_address =?", selectionArgs, null);
    if (cursor != null)
    {
      // The last matching row is returned, or null when none matches.
      while (cursor.moveToNext()) {
        room = fromCursor(cursor);
      }
      cursor.close();
    }
    return room;
  }
}
