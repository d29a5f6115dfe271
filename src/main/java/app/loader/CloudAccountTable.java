/*
 * Looks up the cloud account row flagged isSelected=1 in the provider's cloud_accounts table and
 * maps it to a UserPreferences object, or returns null when no such row exists.
 */
package app.loader;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import app.model.UserPreferences;

public class CloudAccountTable implements BaseColumns {

    public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/cloud_accounts");

    public static UserPreferences getSelected() {
        // Lists exactly the columns that fromCursor reads.
        String[] projection = {_ID, "name", "username", "password", "rememberPass", "isSelected"};
        Cursor cursor = Application.getResolver().query(contentUri, projection,
                "isSelected =1" ,null
                , null);
        UserPreferences user = null;
        if (cursor != null) {
            // If several rows carry isSelected=1, each pass overwrites user, so the last row
            // returned wins. With no rows, user stays null.
            while (cursor.moveToNext()) {
              user = CloudAccountTable.fromCursor(cursor);
            }
            cursor.close();
        }
        return user;
    }

    public static UserPreferences fromCursor(Cursor cursor) {
        UserPreferences pref = new UserPreferences();
        // _ID is copied only when the cursor has it. The other five columns are read
        // unconditionally, so any cursor passed in must contain them.
        if (cursor.getColumnIndex(_ID) != -1)
            pref.timestamp = cursor.getInt(cursor.getColumnIndex(_ID));
        pref.name = cursor.getString(cursor.getColumnIndex("name"));
        pref.address = cursor.getString(cursor.getColumnIndex("username"));
        pref.value = cursor.getString(cursor.getColumnIndex("password"));
        // The integer flags count as true when greater than zero.
        pref.enabled = cursor.getInt(cursor.getColumnIndex("rememberPass")) > 0;
        pref.visible = cursor.getInt(cursor.getColumnIndex("isSelected")) > 0;
        return pref;
    }
}
