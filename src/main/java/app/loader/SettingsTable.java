/*
 * Keeps named boolean flags in the provider's settings_helper table, one row per name. saveBoolean
 * upserts by calling exists first. getBoolean reads a flag back and returns false when the row is
 * missing or the cursor is null.
 */
package app.loader;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

public class SettingsTable implements BaseColumns {

    public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/settings_helper");

    public static void saveBoolean(String key, Boolean value) {
        ContentValues values = new ContentValues();
        values.put("name", key);
        // Uses ContentValues' Boolean overload. getBoolean later reads the column as an integer.
        values.put("bool_value", value);

        // Update or insert depends on whether a row with this name already exists, which keeps one
        // row per name.
        if (exists(key)) {
            Application.getResolver().update(contentUri, values, "name =?", new String[]{key});
        } else {
            Application.getResolver().insert(contentUri, values);
        }
    }

    public static Boolean getBoolean(String key) {
        Cursor cursor = Application.getResolver().query(contentUri, new String[]{"name", "bool_value"}, "name=?", new String[]{String.valueOf(key)}, null);

        if (cursor != null) {
            boolean value = false;
            if (cursor.moveToFirst()) {
                // Any stored integer greater than zero reads as true. A missing row keeps the
                // false default.
                value = cursor.getInt(cursor.getColumnIndex("bool_value")) > 0;
            }
            cursor.close();
            return value;
        }
        return false;
    }

    public static boolean exists(String key) {
        Cursor cursor = null;
        boolean exists = false;
        cursor = Application.getResolver().query(contentUri, new String[]{"name"}, "name=?", new String[]{String.valueOf(key)}, null);
        if (cursor != null) {
            // moveToFirst serves as the existence test. It is true only when at least one row
            // matched the name.
            exists = cursor.moveToFirst();
            cursor.close();
        }
        return exists;
    }

}
