/*
 * Covers the widget side of the cloud_scenes table: finding rows flagged as widgets, setting that
 * flag by _id, and clearing the table. fromCursor stores each row in a StatusRecord whose fields
 * differ from the column names: position goes to kind, name to text, mac_address to unit, address
 * to minimum, icon_type to maximum, isWidget to changed and _id to timestamp.
 */
package app.loader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import app.model.StatusRecord;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

public class CloudSceneContract
  implements BaseColumns
{
  public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/cloud_scenes");
  
  public static StatusRecord[] findWidgets(ContentResolver resolver)
  {
    String[] projection = { "position", "name", "address", "icon_type", "mac_address", "isWidget", "_id" };
    Cursor cursor = resolver.query(contentUri, null, "isWidget=1", null, null);
    // Each record is stored at its cursor position, so the array follows the query order; the
    // cursor is closed before returning.
    StatusRecord[] records = new StatusRecord[cursor.getCount()];
    if (cursor.moveToFirst())
    {
      do
      {
        records[cursor.getPosition()] = fromCursor(cursor);
      } while (cursor.moveToNext());
    }
    cursor.close();
    return records;
  }
  
  public static void setWidgetFlagById(boolean widget, long sceneId)
  {
    ContentValues values = new ContentValues();
    values.put("isWidget", Boolean.valueOf(widget));
    Application.getResolver().update(contentUri, values, "_id=" + sceneId, null);
  }
  
  public static StatusRecord fromCursor(Cursor cursor)
  {
    StatusRecord record = new StatusRecord();
    record.kind = cursor.getInt(cursor.getColumnIndex("position"));
    record.text = cursor.getString(cursor.getColumnIndex("name"));
    record.unit = cursor.getString(cursor.getColumnIndex("mac_address"));
    record.minimum = cursor.getInt(cursor.getColumnIndex("address"));
    record.maximum = cursor.getInt(cursor.getColumnIndex("icon_type"));
    record.changed = (cursor.getInt(cursor.getColumnIndex("isWidget")) > 0);
    if (cursor.getColumnIndex("_id") != -1) {
      record.timestamp = cursor.getInt(cursor.getColumnIndex("_id"));
    }
    return record;
  }
  
  public static void deleteAll()
  {
    Application.getResolver().delete(contentUri, null, null);
  }
  
  public static void setWidgetFlag(boolean widget, long sceneId)
  {
    // Delegates unchanged to setWidgetFlagById.
    setWidgetFlagById(widget, sceneId);
  }
}
