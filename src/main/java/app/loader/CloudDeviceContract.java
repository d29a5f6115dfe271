/*
 * Reads and writes the cloud_devices table through the resolver from Application, one row per
 * cloud device keyed by its MAC address. Each row holds position, name, firmware and API versions,
 * and two flags, isSelected and canEditScene. save upserts by first calling exists. fromCursor is
 * the single mapping from a row back to DeviceInfo, shared by the list and find queries. The two
 * flags come from the DeviceInfo only when a row is first inserted; after that only updateSelected
 * and updateCanEditScene change them.
 */
package app.loader;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import app.model.DeviceInfo;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

public class CloudDeviceContract
  implements BaseColumns
{
  /**
   * Every query, update and delete in this class targets this URI with a selection, never with an
   * id appended to the path.
   */
  public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/cloud_devices");
  
  public static void deleteAll()
  {
    Application.getResolver().delete(contentUri, null, null);
  }
  
  public static void deleteByMac(String mac)
  {
    Application.getResolver().delete(contentUri, "mac_address =?", new String[] { mac });
  }
  
  /** Deletes every device whose MAC address is not in the given list. */
  public static void deleteExceptMacs(List<DeviceInfo> devices)
  {
    List<String> macs = new ArrayList<>();
    for (DeviceInfo deviceInfo : devices) {
      macs.add(deviceInfo.mac);
    }
    // Builds one "mac_address!=?" clause per device, joined with AND, so there is one clause for
    // each argument. For two devices the selection becomes "mac_address!=? AND mac_address!=?"
    // with both MACs as arguments.
    int size = macs.size();
    String selection = "";
    for (int i = 0; i < size; i++) {
      selection = selection + "mac_address!=? AND ";
    }
    // Cuts off the trailing " AND " the loop leaves behind. With an empty list the selection stays
    // empty and no arguments are passed.
    String trimmedSelection = selection.contains(" AND ") ? selection.substring(0, selection.lastIndexOf(" AND ")) : selection;
    Application.getResolver().delete(contentUri, trimmedSelection, macs.toArray(new String[0]));
  }
  
  public static boolean exists(DeviceInfo deviceInfo)
  {
    // True when at least one row has the device's MAC; the cursor is closed on both paths.
    Cursor cursor = Application.getResolver().query(contentUri, null, "mac_address =?", new String[] { deviceInfo.mac }, null);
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
  
  public static List<DeviceInfo> getSelected()
  {
    List<DeviceInfo> list = new ArrayList<>();
    // Only rows whose isSelected is 1. save stores that flag from the boolean configured, and
    // fromCursor maps any stored value above 0 back to true.
    Cursor cursor = Application.getResolver().query(contentUri, new String[] { "position", "name", "mac_address", "fw_version", "api_version", "isSelected", "canEditScene" }, "isSelected =1", null, null);
    if (cursor != null)
    {
      while (cursor.moveToNext()) {
        list.add(fromCursor(cursor));
      }
      cursor.close();
    }
    return list;
  }
  
  public static void save(DeviceInfo deviceInfo)
  {
    ContentValues values = new ContentValues();
    values.put("position", Integer.valueOf(deviceInfo.position));
    values.put("name", deviceInfo.name);
    values.put("fw_version", deviceInfo.fwVersion);
    values.put("api_version", deviceInfo.apiVersion);
    values.put("mac_address", deviceInfo.mac);
    // Upsert keyed by MAC. On update the values carry no isSelected or canEditScene, so an
    // existing row keeps its stored flags. They are taken from configured and canEditScene only on
    // insert.
    if (exists(deviceInfo))
    {
      Application.getResolver().update(contentUri, values, "mac_address =?", new String[] { deviceInfo.mac });
    }
    else
    {
      values.put("isSelected", Boolean.valueOf(deviceInfo.configured));
      values.put("canEditScene", Boolean.valueOf(deviceInfo.canEditScene));
      Application.getResolver().insert(contentUri, values);
    }
  }
  
  public static List<DeviceInfo> getEditableSelected()
  {
    List<DeviceInfo> list = new ArrayList<>();
    // Both flags must be 1, so the result is a subset of what getSelected returns.
    Cursor cursor = Application.getResolver().query(contentUri, new String[] { "position", "name", "mac_address", "fw_version", "api_version", "isSelected", "canEditScene" }, "canEditScene=1 AND isSelected=1", null, null);
    if (cursor != null)
    {
      while (cursor.moveToNext()) {
        list.add(fromCursor(cursor));
      }
      cursor.close();
    }
    return list;
  }
  
  public static List<DeviceInfo> getAll()
  {
    List<DeviceInfo> list = new ArrayList<>();
    Cursor cursor = Application.getResolver().query(contentUri, new String[] { "position", "name", "mac_address", "fw_version", "api_version", "isSelected", "canEditScene" }, null, null, null);
    if (cursor != null)
    {
      while (cursor.moveToNext()) {
        list.add(fromCursor(cursor));
      }
      cursor.close();
    }
    return list;
  }
  
  /**
   * Columns are looked up by name, so the cursor must include all seven columns used in the
   * projections here. Each flag becomes true for any stored integer above 0.
   */
  public static DeviceInfo fromCursor(Cursor cursor)
  {
    DeviceInfo deviceInfo = new DeviceInfo();
    deviceInfo.position = cursor.getInt(cursor.getColumnIndex("position"));
    deviceInfo.name = cursor.getString(cursor.getColumnIndex("name"));
    deviceInfo.fwVersion = cursor.getString(cursor.getColumnIndex("fw_version"));
    deviceInfo.apiVersion = cursor.getString(cursor.getColumnIndex("api_version"));
    deviceInfo.mac = cursor.getString(cursor.getColumnIndex("mac_address"));
    deviceInfo.configured = cursor.getInt(cursor.getColumnIndex("isSelected")) > 0;
    deviceInfo.canEditScene = cursor.getInt(cursor.getColumnIndex("canEditScene")) > 0;
    return deviceInfo;
  }
  
  public static DeviceInfo findByMac(String mac)
  {
    String[] projection = { "position", "name", "mac_address", "fw_version", "api_version", "isSelected", "canEditScene" };
    Cursor cursor = Application.getResolver().query(contentUri, projection, "mac_address =?", new String[] { mac }, null);
    DeviceInfo deviceInfo = null;
    if (cursor != null)
    {
      // Each row overwrites deviceInfo, so when several rows share the MAC the last one is
      // returned. With no match the result is null.
      while (cursor.moveToNext()) {
        deviceInfo = fromCursor(cursor);
      }
      cursor.close();
    }
    return deviceInfo;
  }
  
  public static DeviceInfo findByName(String name)
  {
    String[] projection = { "position", "name", "mac_address", "fw_version", "api_version", "isSelected", "canEditScene" };
    Cursor cursor = Application.getResolver().query(contentUri, projection, "name =?", new String[] { name }, null);
    DeviceInfo deviceInfo = null;
    if (cursor != null)
    {
      // As in findByMac, the last row with that name is returned, or null when none matches.
      while (cursor.moveToNext()) {
        deviceInfo = fromCursor(cursor);
      }
      cursor.close();
    }
    return deviceInfo;
  }
  
  public static int getCount()
  {
    // The query yields one row with a single count column, read with moveToFirst and getInt(0).
    // The finally block closes the cursor even if the read throws.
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
  
  public static boolean canEditSceneByMac(String mac)
  {
    // True only when a row has this MAC and canEditScene is 1.
    Cursor cursor = Application.getResolver().query(contentUri, null, "mac_address =? AND canEditScene =1", new String[] { mac }, null);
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
  
  public static boolean isSelectedByMac(String mac)
  {
    // CloudRoomContract.getForSelectedDevices calls this once per room row to filter rooms by
    // their device's selection.
    Cursor cursor = Application.getResolver().query(contentUri, null, "mac_address =? AND isSelected =1", new String[] { mac }, null);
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
  
  /**
   * Writes only canEditScene, as 1 or 0, to the rows with the device's MAC. update never creates a
   * row, so nothing changes when none matches.
   */
  public static void updateCanEditScene(DeviceInfo deviceInfo)
  {
    ContentValues values = new ContentValues();
    if (deviceInfo.canEditScene) {
      values.put("canEditScene", Integer.valueOf(1));
    } else {
      values.put("canEditScene", Integer.valueOf(0));
    }
    Application.getResolver().update(contentUri, values, "mac_address =?", new String[] { String.valueOf(deviceInfo.mac) });
  }
  
  /**
   * Same as updateCanEditScene but for isSelected, taken from configured.
   */
  public static void updateSelected(DeviceInfo deviceInfo)
  {
    ContentValues values = new ContentValues();
    if (deviceInfo.configured) {
      values.put("isSelected", Integer.valueOf(1));
    } else {
      values.put("isSelected", Integer.valueOf(0));
    }
    Application.getResolver().update(contentUri, values, "mac_address =?", new String[] { String.valueOf(deviceInfo.mac) });
  }
}
