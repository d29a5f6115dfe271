/*
 * Serves the app's SQLite database through content URIs. The TABLES array is the one list of
 * tables: DatabaseHelper creates or drops them from it, and tableOf checks each URI's first
 * segment against it. query, insert, update and delete map a URI to its table with tableOf and to
 * a row filter with whereOf, then run on the helper's database. Writes notify observers of the
 * URI, and query cursors watch that same URI, so loaders showing a table requery after each write
 * to it.
 */
package cz.dratemex.ihcmarf.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * The app's SQLite database behind content://AUTHORITY/&lt;table&gt;. Each table of app.loader is
 * reached by its name as the path; a further numeric segment addresses one row by _id.
 */
public class DatabaseProvider extends ContentProvider {

    /**
     * Also forms the tail of the MIME types that getType returns.
     */
    public static final String AUTHORITY = "cz.dratemex.ihc_marf_us.provider";

    public static final String DATABASE_NAME = "ihc.db";
    /**
     * Raising this runs onUpgrade on existing databases, which drops every listed table with its
     * data.
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * Each entry is {table name, column definitions}; the definition text is pasted as is into
     * CREATE TABLE, so it must be valid SQLite. A table added here is created only for a new
     * database file; an existing version 1 database gets it only after DATABASE_VERSION is raised.
     */
    public static final String[][] TABLES = {
            {"devices", "styleControll TEXT, oldState BLOB, temperatureSensor BLOB, favourite INTEGER DEFAULT 0, "
                    + "state BLOB, name TEXT, type TEXT, product TEXT, elan_ip TEXT, vendor TEXT, description TEXT, "
                    + "server_id TEXT, product_type TEXT, isWidget INTEGER DEFAULT 0, actions BLOB, actionsInfo TEXT, "
                    + "address TEXT, temperatureOffset REAL, temperatureOffsetOut REAL, combiMaxTemp REAL, "
                    + "primaryActions TEXT, secondaryActions TEXT, coolingDevices TEXT, heatingDevices TEXT, "
                    + "schedule TEXT, holiday_schedule TEXT, elan_mac TEXT, zone TEXT"},
            {"elan", "name TEXT, ip TEXT, port INTEGER, mac_address TEXT, hw_version INTEGER, fw_version TEXT, "
                    + "fw_type TEXT, isSelected INTEGER DEFAULT 0, api_version TEXT, changes_counter INTEGER, "
                    + "ws_url TEXT, configuration_url TEXT, devices_url TEXT, rooms_url TEXT, floorplan_url TEXT, "
                    + "scenes_url TEXT, ir_url TEXT, energy_url TEXT, giom_url TEXT, temperature_url TEXT, "
                    + "active_energy INTEGER, active_giom INTEGER, temp_sources TEXT, temp_schedules TEXT, "
                    + "weatherData TEXT, elan_type TEXT, isAvailable INTEGER DEFAULT 0, isRfpm INTEGER DEFAULT 0, "
                    + "lastAuthRefresh INTEGER, authToken TEXT, password TEXT, username TEXT, currentTime TEXT, "
                    + "timezone INTEGER, rememberPassword INTEGER DEFAULT 0"},
            {"scenes", "actions BLOB, name TEXT, server_id TEXT, elan_ip TEXT, position INTEGER, address INTEGER, "
                    + "icon_type INTEGER DEFAULT 0, scene_id INTEGER, elan_mac TEXT, isCloud INTEGER DEFAULT 0, "
                    + "cloudActions BLOB, isWidget INTEGER DEFAULT 0"},
            {"deviceSchedule", "type TEXT, modes TEXT, schedule TEXT, devices TEXT, name TEXT, server_id TEXT, "
                    + "elanIP TEXT, isCloud INTEGER DEFAULT 0, position INTEGER DEFAULT 0, elan_mac TEXT"},
            {"settings_helper", "name TEXT, bool_value INTEGER DEFAULT 0"},
            {"tempSchedule", "name TEXT, hysteresis REAL, modes TEXT, server_id TEXT, schedule TEXT, elan_ip TEXT, "
                    + "elan_mac TEXT"},
            {"cameras", "video TEXT, name TEXT, user_name TEXT, password TEXT, left TEXT, right TEXT, down TEXT, "
                    + "up TEXT, zoom_in TEXT, zoom_out TEXT, rawUrl TEXT, type TEXT, audio TEXT"},
            {"cloud_accounts", "name TEXT, username TEXT, password TEXT, rememberPass INTEGER DEFAULT 0, "
                    + "isSelected INTEGER DEFAULT 0"},
            {"cloud_devices", "position INTEGER, name TEXT, mac_address TEXT, fw_version TEXT, api_version TEXT, "
                    + "isSelected INTEGER DEFAULT 0, canEditScene INTEGER DEFAULT 0"},
            {"cloud_rooms", "position INTEGER, name TEXT, server_id TEXT, mac_address TEXT, type TEXT"},
            {"cloud_room_devices", "name TEXT, position INTEGER, mac_address TEXT, type TEXT, icon_type TEXT, "
                    + "room_name TEXT, states BLOB, old_states BLOB, addresses BLOB, read_only INTEGER DEFAULT 0, "
                    + "isWidget INTEGER DEFAULT 0, server_id TEXT"},
            {"cloud_scenes", "position INTEGER, name TEXT, address INTEGER, icon_type INTEGER, mac_address TEXT, "
                    + "isWidget INTEGER DEFAULT 0"},
            {"doorbell", "url TEXT, name TEXT, sipName TEXT, type INTEGER, username TEXT, password TEXT, "
                    + "switchCode TEXT, deviceType INTEGER, doorlock TEXT"},
            {"rooms", "server_id TEXT, elan_ip TEXT, elan_id TEXT, linked_device INTEGER DEFAULT 0, name TEXT, "
                    + "rf_prefix TEXT, type TEXT, image_url TEXT"},
            {"room_devices", "room_id TEXT, device_id INTEGER, lat REAL, lng REAL"},
            {"room_scenes", "room_id TEXT, scene_id INTEGER, x REAL, y REAL"},
            {"floorplans", "name TEXT, url TEXT"},
            {"room_types", "name TEXT"},
            {"product_types", "name TEXT"},
            {"device_types", "name TEXT"},
            {"scene_types", "name TEXT"},
            {"temperature_sources", "server_id TEXT, name TEXT, elan_ip TEXT, elan_id TEXT"}
    };

    /**
     * Made in onCreate; the database itself opens on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    public DatabaseHelper helper;

    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String[] table : TABLES) {
                // Every table gets an autoincrement _id key before its own columns: {"floorplans",
                // "name TEXT, url TEXT"} gives "CREATE TABLE floorplans (_id INTEGER PRIMARY KEY
                // AUTOINCREMENT, name TEXT, url TEXT)".
                db.execSQL("CREATE TABLE " + table[0] + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + table[1] + ")");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (String[] table : TABLES) {
                // Only tables listed now are dropped; IF EXISTS keeps a table missing from the old
                // file from failing the upgrade.
                db.execSQL("DROP TABLE IF EXISTS " + table[0]);
            }
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * The table named by the first path segment; an unknown table is refused.
     */
    public static String tableOf(Uri uri) {
        String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        for (String[] known : TABLES) {
            if (known[0].equals(table)) {
                return table;
            }
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /**
     * content://AUTHORITY/table/ID narrows the selection to that row.
     */
    public static String whereOf(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String byId = BaseColumns._ID + "=" + ContentUris.parseId(uri);
        // Example: id 5 with selection "isCloud=1" gives "_id=5 AND (isCloud=1)"; the parentheses
        // keep an OR in the caller's selection from reaching past the id filter.
        return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(tableOf(uri));
        Cursor cursor = builder.query(helper.getReadableDatabase(), projection, whereOf(uri, selection), selectionArgs,
                null, null, sortOrder);
        // The cursor is told of later notifyChange calls on this URI, which is how loaders reload
        // after inserts, updates and deletes.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String kind = uri.getPathSegments().size() < 2 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/";
        return kind + AUTHORITY + "." + tableOf(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(tableOf(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure; then no observer is notified and the caller
        // gets null.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // With a table URI and no selection, every row of the table is deleted.
        int count = helper.getWritableDatabase().delete(tableOf(uri), whereOf(uri, selection), selectionArgs);
        // Observers are notified even when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(tableOf(uri), values, whereOf(uri, selection), selectionArgs);
        // As in delete, the notification goes out whatever count is.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
