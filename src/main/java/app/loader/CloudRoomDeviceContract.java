/*
 * Maps Device objects to rows of cloud_room_devices and back, and builds CursorLoaders over that
 * table. save, exists and updateOldStates identify a row by name, mac_address and room_name
 * together; the widget flag is set by _id instead. The states and addresses arrays are stored as
 * blobs through DeviceTable.serialize and restored in fromCursor through DeviceTable.deserialize.
 * old_states holds a snapshot of states made by updateOldStates and is read back as currentStates.
 * Fields land in columns with other names: gatewayId in mac_address, gatewayMac in room_name,
 * uniqueKey in server_id, updated in isWidget.
 */
package app.loader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import android.support.v4.content.CursorLoader;

import app.model.Device;
import app.model.DeviceChannel;
import app.model.DeviceChannel2;
import app.model.Device2.DeviceKind;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CloudRoomDeviceContract
  implements BaseColumns
{
  public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/cloud_room_devices");
  
  public static CursorLoader createLoaderForAll(Context ctx)
  {
    // Selects all thirteen columns, so fromCursor also finds every optional column, and sorts by
    // name ascending.
    return new CursorLoader(ctx, contentUri, new String[] { "_id", "name", "position", "mac_address", "type", "icon_type", "room_name", "states", "old_states", "addresses", "read_only", "isWidget", "server_id" }, null, null, "name ASC");
  }
  
  public static CursorLoader createLoaderByRoomAndMac(Context ctx, String roomName, String mac)
  {
    // Same columns and sort order, limited to one room_name and MAC address.
    return new CursorLoader(ctx, contentUri, new String[] { "_id", "name", "position", "mac_address", "type", "icon_type", "room_name", "states", "old_states", "addresses", "read_only", "isWidget", "server_id" }, "room_name =? AND mac_address =?", new String[] { roomName, mac }, "name ASC");
  }
  
  public static void save(Device device)
  {
    ContentValues values = new ContentValues();
    values.put("position", Integer.valueOf(device.deviceNumber));
    values.put("name", device.name);
    values.put("server_id", device.uniqueKey);
    values.put("mac_address", device.gatewayId);
    // icon is dereferenced without a check, so device.icon must be non-null here. A null kind, by
    // contrast, only leaves type out.
    values.put("icon_type", device.icon.getLabel());
    values.put("room_name", device.gatewayMac);
    values.put("states", DeviceTable.serialize(device.states));
    values.put("addresses", DeviceTable.serialize(device.addresses));
    values.put("read_only", Boolean.valueOf(device.readOnly));
    if (null != device.kind) {
      values.put("type", device.kind.getLabel());
    }
    // On update the values carry no isWidget, so an existing row keeps its widget flag. The flag
    // is taken from updated only when the row is first inserted.
    if (exists(device))
    {
      Application.getResolver().update(contentUri, values, "name =? AND mac_address =? AND room_name =?", new String[] { device.name, device.gatewayId, device.gatewayMac });
      return;
    }
    values.put("isWidget", Boolean.valueOf(device.updated));
    Application.getResolver().insert(contentUri, values);
  }
  
  public static void updateOldStates(Device device)
  {
    ContentValues values = new ContentValues();
    // Copies the current states into old_states of the row with the same name, MAC and room;
    // fromCursor later returns them as currentStates.
    values.put("old_states", DeviceTable.serialize(device.states));
    Application.getResolver().update(contentUri, values, "name =? AND mac_address =? AND room_name =?", new String[] { device.name, device.gatewayId, device.gatewayMac });
  }
  
  public static void setWidgetFlag(boolean widget, long deviceId)
  {
    setWidgetFlagById(widget, deviceId);
  }
  
  public static void setWidgetFlagById(boolean widget, long deviceId)
  {
    ContentValues values = new ContentValues();
    values.put("isWidget", Boolean.valueOf(widget));
    // The id is a long appended to the selection as digits, so no argument array is needed, and
    // only the row with that _id changes.
    Application.getResolver().update(contentUri, values, "_id=" + deviceId, null);
  }
  
  public static Device[] findWidgets(ContentResolver resolver)
  {
    String[] str = { "_id", "name", "position", "mac_address", "type", "icon_type", "room_name", "states", "old_states", "addresses", "read_only", "isWidget", "server_id" };
    // Uses the caller's resolver rather than Application's. The array is sized from getCount and
    // each device is stored at its cursor position, so index i holds row i. With no widget rows
    // the array is empty.
    Cursor cursor = resolver.query(contentUri, null, "isWidget=1", null, null);
    Device[] arrayOfDevice = new Device[cursor.getCount()];
    if (cursor.moveToFirst())
    {
      do
      {
        arrayOfDevice[cursor.getPosition()] = fromCursor(cursor);
      } while (cursor.moveToNext());
    }
    return arrayOfDevice;
  }
  
  public static void deleteAll()
  {
    Application.getResolver().delete(contentUri, null, null);
  }
  
  public static void deleteByMac(String mac)
  {
    Application.getResolver().delete(contentUri, "mac_address =?", new String[] { mac });
  }
  
  /** Deletes every device whose server id is not in the given list. */
  public static void deleteExceptServerIds(List<Device> devices)
  {
    ArrayList<String> paramArray = new ArrayList<String>();
    Iterator<Device> iterator = devices.iterator();
    while (iterator.hasNext())
    {
      Device device = iterator.next();
      paramArray.add(device.uniqueKey);
    }
    String selection = "";
    String for_m = "server_id!=? AND ";
    // One "server_id!=?" clause per device, joined by AND, with the trailing AND cut off below.
    // For three devices the selection is "server_id!=? AND server_id!=? AND server_id!=?" with
    // their three uniqueKey values. An empty list leaves the selection empty with no arguments.
    int size = devices.size();
    for (int i = 0; i < size; i++) {
      selection += for_m;
    }
    if (selection.contains(" AND ")) {
      selection = selection.substring(0, selection.lastIndexOf(" AND "));
    }
    String[] selectionArgs = paramArray.toArray(new String[0]);
    Application.getResolver().delete(contentUri, selection, selectionArgs);
  }
  
  public static List<Device> getAll()
  {
    List<Device> result = new ArrayList<Device>();
    Cursor cursor = Application.getResolver().query(contentUri, new String[] { "_id", "name", "position", "mac_address", "type", "icon_type", "room_name", "states", "old_states", "addresses", "read_only", "isWidget", "server_id" }, null, null, null);
    if (cursor != null)
    {
      while (cursor.moveToNext()) {
        result.add(fromCursor(cursor));
      }
      cursor.close();
    }
    return result;
  }
  
  /** Reads the devices of the given MAC address, skipping duplicates by name and MAC, and closes the cursor. */
  public static List<Device> getUniqueByMac(Cursor cursor, String mac)
  {
    List<Device> res = new ArrayList<Device>();
    // Reading starts from the cursor's current position, so rows a caller has already moved past
    // are skipped.
    while (cursor.moveToNext())
    {
      Device newDevice = fromCursor(cursor);
      // The MAC filter compares exactly, but the duplicate check ignores case. So for "Lamp"
      // followed by "LAMP" under the same MAC only the first is kept.
      if (newDevice.gatewayId.equals(mac))
      {
        boolean insert = true;
        for (Device device : res)
        {
          if (newDevice.name.equalsIgnoreCase(device.name) && newDevice.gatewayId.equalsIgnoreCase(device.gatewayId))
          {
            insert = false;
            break;
          }
        }
        if (insert) {
          res.add(fromCursor(cursor));
        }
      }
    }
    cursor.close();
    return res;
  }
  
  public static List<Device> getByMac(String mac)
  {
    List<Device> result = new ArrayList<Device>();
    // Unlike getUniqueByMac, this keeps every row for the MAC, including rows with the same name
    // in different rooms.
    Cursor cursor = Application.getResolver().query(contentUri, new String[] { "_id", "name", "position", "mac_address", "type", "icon_type", "room_name", "states", "old_states", "addresses", "read_only", "isWidget", "server_id" }, "mac_address =?", new String[] { mac }, null);
    if (cursor != null)
    {
      while (cursor.moveToNext()) {
        result.add(fromCursor(cursor));
      }
      cursor.close();
    }
    return result;
  }
  
  public static Device fromCursor(Cursor cursor)
  {
    Device newDevice = new Device();
    // The fixed columns are read by name and must be in the cursor. isWidget, old_states and _id
    // are read only when present; the projection of CloudRoomDeviceLoader, for one, has no _id.
    newDevice.deviceNumber = cursor.getInt(cursor.getColumnIndex("position"));
    newDevice.name = cursor.getString(cursor.getColumnIndex("name"));
    newDevice.uniqueKey = cursor.getString(cursor.getColumnIndex("server_id"));
    newDevice.gatewayId = cursor.getString(cursor.getColumnIndex("mac_address"));
    newDevice.kind = Device.FunctionKind.fromLabel(cursor.getString(cursor.getColumnIndex("type")));
    newDevice.icon = DeviceKind.fromLabel(cursor.getString(cursor.getColumnIndex("icon_type")));
    newDevice.gatewayMac = cursor.getString(cursor.getColumnIndex("room_name"));
    // The casts need blobs written by save or updateOldStates from arrays of these exact types.
    newDevice.states = ((DeviceChannel2[]) DeviceTable.deserialize(cursor.getBlob(cursor.getColumnIndex("states"))));
    newDevice.addresses = ((DeviceChannel[]) DeviceTable.deserialize(cursor.getBlob(cursor.getColumnIndex("addresses"))));
    newDevice.readOnly = cursor.getInt(cursor.getColumnIndex("read_only")) > 0;
    if (cursor.getColumnIndex("isWidget") != -1) {
        newDevice.updated = (cursor.getInt(cursor.getColumnIndex("isWidget")) > 0);
    }
    if (cursor.getColumnIndex("old_states") != -1) {
      newDevice.currentStates = ((DeviceChannel2[]) DeviceTable.deserialize(cursor.getBlob(cursor.getColumnIndex("old_states"))));
    }
    if (cursor.getColumnIndex("_id") != -1) {
      newDevice.deviceId = cursor.getInt(cursor.getColumnIndex("_id"));
    }
    return newDevice;
  }
  
  public static boolean exists(Device device)
  {
    // True when a row matches all three of name, MAC and room_name.
    Cursor cursor = Application.getResolver().query(contentUri, null, "name =? AND mac_address =? AND room_name =?", new String[] { device.name, device.gatewayId, device.gatewayMac }, null);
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
  
  public static Device findByNameAndMac(String name, String mac)
  {
    // Matches by name and MAC only, without room_name, and returns the first row. The result is
    // null when there is no cursor or no match.
    Cursor cursor = Application.getResolver().query(contentUri, null, "name=? AND mac_address =?", new String[] { name, mac }, null);
    if (cursor != null && cursor.moveToFirst()) {
      return fromCursor(cursor);
    }
    return null;
  }
}
