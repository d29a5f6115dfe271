/*
 * Maps device records between Device2 objects and rows of the content provider table at
 * contentUri. Reads query through the resolver and turn each row into a Device2 with fromCursor,
 * which fills optional fields only when the cursor's projection contains their column. Writes
 * build ContentValues, storing arrays and objects as Java-serialized blobs through serialize and
 * deserialize. updateStateFromJson also keeps an active-detector counter and a ";"-separated list
 * of alarmed ids in FeatureFlags, and starts or stops the application alarm from them. Several
 * methods build OR or AND selections with one clause per id.
 */
package app.loader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import app.model.Channel2;
import app.model.Device2;
import app.model.Device2.DeviceKind;
import app.model.Device2.TemperatureSensor;
import app.model.DeviceCommand;
import app.prefs.FeatureFlags;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class DeviceTable implements BaseColumns {

    /**
     * Built from the content scheme, the provider authority and "/devices"; every query, update,
     * insert and delete in this class targets this URI.
     */
    public static final Uri contentUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + DatabaseProvider.AUTHORITY + "/devices");

    // DEVICE TABLE COLUMNS
    public static final String STYLE_CONTROLL = "styleControll";
    public static final String OLD_STATE = "oldState";
    public static final String TEMPERATURE_SENSOR = "temperatureSensor";
    public static final String FAVOURITE = "favourite";
    public static final String STATE = "state";
    public static final String NAME = "name";
    public static final String TYPE = "type";
    private static final String PRODUCT = "product";
    /**
     * Holds Device2.groupId; getByElanIp, deleteByElanIp and filterByElanIp match against this
     * column.
     */
    public static final String GROUP_ID = "elan_ip";
    private static final String VENDOR = "vendor";
    private static final String DESCRIPTION = "description";
    public static final String SERVER_ID = "server_id";
    public static final String PRODUCT_TYPE = "product_type";
    /**
     * fromCursor reads this flag into Device2.inProgress, where any value above zero means true;
     * setWidget and save write it.
     */
    private static final String IS_WIDGET = "isWidget";
    public static final String ACTIONS = "actions";
    private static final String ACTIONS_INFO = "actionsInfo";
    public static final String ADDRESS = "address";

    private static final String TEMP_OFFSET_IN = "temperatureOffset";
    private static final String TEMP_OFFSET_OUT = "temperatureOffsetOut";
    private static final String MAX_TEMP = "combiMaxTemp";
    private static final String PRIMARY_ACTIONS = "primaryActions";
    private static final String SECONDARY_ACTIONS = "secondaryActions";

    //Heating & cooling device lists
    public static final String COOLING_DEVICES = "coolingDevices";
    public static final String HEATING_DEVICES = "heatingDevices";

    public static final String SCHEDULE = "schedule";
    /**
     * Holds Device2.schedule2, next to the SCHEDULE column that holds Device2.schedule.
     */
    public static final String SCHEDULE2 = "holiday_schedule";

    /**
     * Holds Device2.server; save writes it only when that field is non-null.
     */
    private static final String ELAN_MAC = "elan_mac";

    /**
     * Matches the row by its local _ID (Device2.uid), not by the server id.
     */
    public static void setFavourite(long uid, boolean favourite) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(FAVOURITE, favourite);
        Application.getResolver().update(contentUri, contentValues, _ID + "=?", new String[]{String.valueOf(uid)});
    }

    /**
     * Adds one "server_id=? OR " clause per id and binds the ids to the placeholders. When ids is
     * null the selection stays null and every row is returned. Only SERVER_ID is projected, so
     * each returned Device2 has just deviceId set.
     */
    public static Device2[] getByServerIds(ContentResolver contentResolver, String... ids) {
        Device2 c;
        Cursor cursor;

        String projection[] = {SERVER_ID};

        String selection = null;
        if (ids != null) {
            selection = "";
            int n = ids.length;
            for (int i = 0; i < n; i++) {
                selection += SERVER_ID + "=? OR ";
            }
            // Cuts off the trailing " OR ", so two ids give "server_id=? OR server_id=?". The
            // contains check skips the cut when no clause was added.
            if (selection.contains("OR")) {
                selection = selection.substring(0, selection.lastIndexOf(" OR "));
            }
        }
        cursor = contentResolver.query(contentUri, projection, selection, ids, null);
        // The array is sized by the row count and indexed by cursor position, so its entries
        // follow the order of the query result.
        Device2[] dds = new Device2[cursor.getCount()];

        if (cursor.moveToFirst()) {
            do {
                c = new Device2();
                c.deviceId = cursor.getString(cursor.getColumnIndex(SERVER_ID));
                dds[cursor.getPosition()] = c;
            } while (cursor.moveToNext());
        }
        return dds;
    }

    /**
     * The cursor is closed in the finally block on both return paths. Any matching row counts, so
     * duplicate server ids still give true.
     */
    public static boolean existsByServerId(String id) {
        Cursor cursor = Application.getResolver().query(contentUri,
                new String[]{SERVER_ID}, SERVER_ID + "=?", new String[]{String.valueOf(id)}, null);
        try {
            if (cursor.moveToFirst()) {
                return true;
            } else {
                return false;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * The null projection fetches every column, so fromCursor fills every optional field. When
     * several rows match, only the first is returned; null means no match.
     */
    public static Device2 getByServerId(String id) {
        Cursor cursor = Application.getResolver().query(contentUri,
                null, SERVER_ID + "=?", new String[]{id}, null);
        try {
            if (cursor.moveToFirst()) {
                return fromCursor(cursor);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Matches the name exactly. No sort order is given, so when names repeat, the row returned is
     * whichever the provider yields first.
     */
    public static Device2 getByName(String name) {
        Cursor cursor = Application.getResolver().query(contentUri,
                null, NAME + "=?", new String[]{name}, null);
        try {
            if (cursor.moveToFirst()) {
                return fromCursor(cursor);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * The projection covers every column that fromCursor reads unconditionally, plus GROUP_ID and
     * ACTIONS_INFO. Optional fields outside it stay at their Device2 defaults.
     */
    public static Device2[] getByElanIp(String ip) {
        String projection[] = {NAME, TYPE, SERVER_ID, PRODUCT_TYPE, GROUP_ID,
                ADDRESS, STATE, OLD_STATE,
                ACTIONS, ACTIONS_INFO, _ID};

        Cursor cursor = Application.getResolver().query(contentUri,
                projection, GROUP_ID + "=?", new String[]{String.valueOf(ip)}, null);

        Device2[] dds = new Device2[cursor.getCount()];
        if (cursor.moveToFirst()) {
            do {
                dds[cursor.getPosition()] = fromCursor(cursor);
            } while (cursor.moveToNext());
        }
        return dds;
    }

    /**
     * Always returns a Device2, never null. When no row matches, uid and type keep their defaults,
     * so a missing device is not signalled by null.
     */
    public static Device2 getBasicByServerId(String id) {
        String projection[] = {_ID, TYPE};
        Device2 c = new Device2();

        Cursor cursor = Application.getResolver().query(contentUri,
                projection, SERVER_ID + "=?", new String[]{id}, null);

        if (cursor.moveToFirst()) {
            c.uid = cursor.getLong(cursor.getColumnIndex(_ID));
            c.type = DeviceKind.fromLabel(cursor.getString(cursor.getColumnIndex(TYPE)));
        }

        cursor.close();
        return c;
    }

    /**
     * Returns the raw serialized STATE blob without deserializing it, or null when no row has this
     * server id.
     */
    public static byte[] getStateBytes(String id) {
        Cursor cursor = Application.getResolver().query(contentUri,
                new String[]{STATE}, SERVER_ID + "=?", new String[]{String.valueOf(id)}, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getBlob(cursor.getColumnIndex(STATE));
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Filters on the literal product type 'HeatCoolArea' and sorts by name. moveToNext starts from
     * before the first row, so every row is visited, including the first.
     */
    public static List<Device2> getHeatCoolAreas(ContentResolver contentResolver) {
        List<Device2> devices = new ArrayList<>();

        Cursor cursor = contentResolver.query(contentUri,
                null, PRODUCT_TYPE + " ='HeatCoolArea'", null, NAME + " ASC");
        while (cursor.moveToNext()) {
            devices.add(fromCursor(cursor));
        }
        cursor.close();

        return devices;
    }

    /**
     * Selects rows whose widget flag is stored as 1. The query passes a null projection, so every
     * column is fetched and fromCursor fills all optional fields.
     */
    public static Device2[] getWidgetDevices(ContentResolver contentResolver) {
        String projection[] = {NAME, TYPE, SERVER_ID, PRODUCT_TYPE, GROUP_ID,
                ADDRESS, STATE, ACTIONS,
                ACTIONS_INFO, _ID, OLD_STATE, IS_WIDGET};

        String selection = IS_WIDGET + "=1";

        Cursor cursor = contentResolver.query(contentUri, null, selection, null, null);

        Device2[] dds = new Device2[cursor.getCount()];
        if (cursor.moveToFirst()) {
            do {
                dds[cursor.getPosition()] = fromCursor(cursor);
            } while (cursor.moveToNext());
        }
        return dds;
    }

    /**
     * Inserts or updates by deviceId. existsByServerId decides between an update of every row with
     * that server id and an insert of a new row. actions is serialized into a blob.
     */
    public static void save(Device2 device2) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(ACTIONS, serialize(device2.actions));
        contentValues.put(ACTIONS_INFO, device2.actionsJson);
        contentValues.put(NAME, device2.label);
        contentValues.put(TYPE, device2.type.getLabel());
        contentValues.put(PRODUCT, device2.productName);
        contentValues.put(GROUP_ID, device2.groupId);
        contentValues.put(VENDOR, device2.vendorName);
        contentValues.put(DESCRIPTION, device2.productDescription);
        contentValues.put(SERVER_ID, device2.deviceId);
        contentValues.put(PRODUCT_TYPE, device2.productType);
        contentValues.put(ADDRESS, device2.address);
        contentValues.put(PRIMARY_ACTIONS, device2.primaryActions);
        contentValues.put(SECONDARY_ACTIONS, device2.secondaryActions);
        contentValues.put(SCHEDULE, device2.schedule);
        contentValues.put(SCHEDULE2, device2.schedule2);
        contentValues.put(HEATING_DEVICES, device2.heatingDevices);
        contentValues.put(COOLING_DEVICES, device2.coolingDevices);

        contentValues.put(TEMP_OFFSET_IN, device2.offset);
        contentValues.put(TEMP_OFFSET_OUT, device2.offset2);
        contentValues.put(MAX_TEMP, device2.maxTemp);

        // These three fields are put only when non-null. A key left out of ContentValues is not
        // touched by an update, so the stored value is kept rather than cleared.
        if (device2.temperatureSensor != null) {
            contentValues.put(TEMPERATURE_SENSOR, serialize(device2.temperatureSensor));
        }
        // The widget column is written only when inProgress is false, and then as false. When
        // inProgress is true, the stored flag is left as it is.
        if (!device2.inProgress) {
            contentValues.put(IS_WIDGET, device2.inProgress);
        }
        if (device2.styleControl != null) {
            contentValues.put(STYLE_CONTROLL, device2.styleControl);
        }
        if (device2.server != null) {
            contentValues.put(ELAN_MAC, device2.server);
        }
        // The existence check and the write are two separate resolver calls, and both are keyed by
        // the same deviceId.
        if (DeviceTable.existsByServerId(device2.deviceId))
            Application.getResolver().update(contentUri, contentValues, SERVER_ID + "=?", new String[]{String.valueOf(device2.deviceId)});
        else {
            Application.getResolver().insert(contentUri, contentValues);
        }
    }

    /**
     * The selection keeps rows whose temperatureSensor column holds a value. Every column is
     * fetched, so temperatureSensor and the other optional fields are filled.
     */
    public static Device2[] getTemperatureSensorDevices(ContentResolver contentResolver) {
        String projection[] = {NAME, TYPE, SERVER_ID, PRODUCT_TYPE,
                ADDRESS, STATE, OLD_STATE, ACTIONS, _ID};

        String selection = TEMPERATURE_SENSOR + " NOT NULL";

        Cursor cursor = contentResolver.query(contentUri, null, selection, null, null);

        Device2[] dds = new Device2[cursor.getCount()];
        if (cursor.moveToFirst()) {
            do {
                dds[cursor.getPosition()] = fromCursor(cursor);
            } while (cursor.moveToNext());
        }
        return dds;
    }

    /**
     * Deletes every row whose group column equals the given value, however many there are.
     */
    public static void deleteByElanIp(String id) {
        Application.getResolver().delete(contentUri, GROUP_ID + "=?", new String[]{id});
    }

    /**
     * The projection is an aggregate, so the cursor has one row with the count at column 0. The
     * method returns 0 only if that row is missing.
     */
    public static int countTemperatureSensors() {
        Cursor c = Application.getResolver().query(contentUri,
                new String[]{"count(*) AS count"}, TEMPERATURE_SENSOR + " NOT NULL", null, null);

        try {
            if (c.moveToFirst()) {
                return c.getInt(0);
            }
            return 0;
        } finally {
            if (c != null)
                c.close();
        }

    }

    /**
     * The uid is concatenated into the selection, so uid 42 gives "_id=42" with no bound
     * arguments. Because uid is a long, only digits and a sign can appear.
     */
    public static void setWidget(boolean isWidget, long uid) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(IS_WIDGET, isWidget);
        Application.getResolver().update(contentUri, contentValues, _ID + "=" + uid, null);
    }

    /**
     * The stored device is read before the new state is written, so statesDiffer below compares
     * the incoming channels with the ones already in the table.
     */
    public static void updateStateFromJson(JSONObject json, String id) {
        byte[] oldState = getStateBytes(id);
        final Device2 device2 = getByServerId(id);

        // The new channels are parsed from the JSON and serialized into the STATE value before any
        // alarm bookkeeping runs. The row is written only at the end.
        Channel2[] newState = Device2.parseStates(json);
        ContentValues contentValues = new ContentValues();
        contentValues.put(STATE, serialize(newState));
        boolean alarmPresents = false;
        boolean alarm = false;
        boolean payment = false;
        // An alarm channel sets alarm and alarmPresents, and a disarm channel sets payment. When
        // several channels share a type, the last one wins. Each battery channel sends its own
        // "battery_notification" broadcast.
        for (Channel2 c : newState) {
            if (c.type == Channel2.ChannelType.locked) {
                boolean locked = c.active;
            }
            if (c.type == Channel2.ChannelType.tamper) {
                String value = c.rawValue;
            }
            if (c.type == Channel2.ChannelType.alarm) {
                alarm = c.active;
                alarmPresents = true;
            }
            if (c.type == Channel2.ChannelType.disarm) {
                payment = c.active;
            }

            if (c.type == Channel2.ChannelType.battery) {
                Application.getContext().sendBroadcast(new Intent("battery_notification"));
            }
        }
        // The detector counter and the alarm list change only for devices that report an alarm
        // channel.
        if (alarmPresents) {
            int noOfActiveDetector = FeatureFlags.INSTANCE.getInteger(Application.getContext().getString(R.string.numberOfDetectorsActive));
            String alarmsOn = FeatureFlags.INSTANCE.getString(Application.getContext().getString(R.string.alarmsOn));
            if (alarm) {
                // Both sides are wrapped in ";" so only whole ids match. With the list "12;3;" the
                // search text is ";12;3;"; id "2" looks for ";2;" and misses, while id "3" finds
                // it. A listed id is not counted twice, and nothing is counted while the disarm
                // channel is active.
                if (!payment && !(";" + alarmsOn).contains(";" + id + ";")) {
                    FeatureFlags.INSTANCE.put(Application.getContext().getString(R.string.muteAlarmAndVibrator), false);
                    FeatureFlags.INSTANCE.put(Application.getContext().getString(R.string.numberOfDetectorsActive), ++noOfActiveDetector);
                    // Appends the id with its separator, so "12;" plus id 7 becomes "12;7;".
                    alarmsOn += id + ";";
                }
            } else {
                // Decrements only while the counter is positive and the id is listed. For "12;7;"
                // and id 7, the wrapped text ";12;7;" becomes ";12;" after the replace and "12;"
                // after substring(1).
                if (noOfActiveDetector > 0 && (";" + alarmsOn).contains(";" + id + ";")) {
                    FeatureFlags.INSTANCE.put(Application.getContext().getString(R.string.numberOfDetectorsActive), --noOfActiveDetector);
                    // Only the whole id entry is removed together with its ";". Any ";;" left in
                    // the list is collapsed into a single ";" below.
                    alarmsOn = (";" + alarmsOn).replace(";" + id + ";", ";").substring(1);
                }
            }
            // Collapses any double separator into a single ";" before the list is stored.
            if (alarmsOn.contains(";;")) {
                alarmsOn = alarmsOn.replace(";;", ";");
            }
            FeatureFlags.INSTANCE.put(Application.getContext().getString(R.string.alarmsOn), alarmsOn);

            // Rereads the counter after the possible put above. A positive count starts the alarm
            // unless disarm is active; in that case nothing happens. A count of zero or less stops
            // the alarm. Each of the two branches that acts sends "detector_active_notification".
            if (FeatureFlags.INSTANCE.getInteger(Application.getContext().getString(R.string.numberOfDetectorsActive)) > 0) {
                if (!payment) {
                    Application.startAlarm();
                    Application.getContext().sendBroadcast(new Intent("detector_active_notification"));
                }
            } else {
                Application.stopAlarm();
                Application.getContext().sendBroadcast(new Intent("detector_active_notification"));
            }
        }

        // When a stored device exists, the table is written only if its states differ from the new
        // ones. When none was found, the update is issued without a comparison.
        if (device2 != null) {
            if (Device2.statesDiffer(device2.currentStates, newState)) {
                Application.getResolver().update(contentUri, contentValues, SERVER_ID + "=?", new String[]{String.valueOf(id)});
            } else {
                Log.d("insertOrUpdateState", "no update state");
            }
        } else {
            Application.getResolver().update(contentUri, contentValues, SERVER_ID + "=?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * Writes the serialized channels to OLD_STATE, which fromCursor reads back into
     * Device2.lastStates.
     */
    public static void updateOldState(Channel2[] lastState, String id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(OLD_STATE, serialize(lastState));
        Application.getResolver().update(contentUri, contentValues, SERVER_ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * Looks the row up by the local _ID. It returns the first match, or null when no row has that
     * id.
     */
    public static Device2 getById(long id) {
        Cursor cursor = Application.getResolver().query(contentUri,
                null, _ID + "=?", new String[]{String.valueOf(id)}, null);
        try {
            if (cursor.moveToFirst()) {
                return fromCursor(cursor);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * The selection drops rows whose product type is 'IR'. Under SQL comparison rules, rows whose
     * product type is NULL are dropped as well. Results are sorted by name.
     */
    public static android.support.v4.content.CursorLoader getAllLoader(Context context) {
        String projection[] = {NAME, TYPE, SERVER_ID, PRODUCT_TYPE, GROUP_ID, ADDRESS, STATE, ACTIONS,
                ACTIONS_INFO, _ID, OLD_STATE};
        String selection = PRODUCT_TYPE + "!='IR'";
        return new android.support.v4.content.CursorLoader(context, contentUri, projection, selection, null, NAME + " ASC");
    }

    /**
     * Joins the ids as "_id=1 OR _id=5", concatenating the Long values rather than binding them,
     * and sorts the result by name.
     */
    public static android.support.v4.content.CursorLoader getLoaderByIds(Context context, Long... ids) {
        String projection[] = {NAME, TYPE, SERVER_ID, PRODUCT_TYPE, GROUP_ID,
                ADDRESS, STATE, ACTIONS,
                ACTIONS_INFO, _ID, OLD_STATE};
        String selection = "";
        int n = ids.length;
        for (int i = 0; i < n; i++) {
            selection += _ID + "=" + ids[i] + " OR ";
        }
        if (selection.contains("OR")) {
            selection = selection.substring(0, selection.lastIndexOf(" OR "));
        }
        return new android.support.v4.content.CursorLoader(context, contentUri, projection, selection, null, NAME + " ASC");
    }

    /**
     * Queries every row with every column, so each Device2 has all optional fields filled. Entries
     * follow query order.
     */
    public static Device2[] getAll(ContentResolver contentResolver) {
        String projection[] = {NAME, TYPE, SERVER_ID, PRODUCT_TYPE, GROUP_ID,
                ADDRESS, STATE, ACTIONS,
                ACTIONS_INFO, _ID, OLD_STATE};

        Cursor cursor = contentResolver.query(contentUri,
                null, null, null, null);

        Device2[] dds = new Device2[cursor.getCount()];
        if (cursor.moveToFirst()) {
            do {
                dds[cursor.getPosition()] = fromCursor(cursor);
            } while (cursor.moveToNext());
        }
        return dds;
    }

    /**
     * Builds the same OR selection as getByServerIds, but each clause starts with a space. When
     * ids is null every row is fetched and returned in query order.
     */
    public static Device2[] getByServerIdsArray(ContentResolver contentResolver, String[] ids) {
        String projection[] = {NAME, TYPE, SERVER_ID, PRODUCT_TYPE, GROUP_ID,
                ADDRESS, STATE, OLD_STATE, ACTIONS,
                ACTIONS_INFO, _ID, IS_WIDGET};
        String selection = null;
        if (ids != null) {
            selection = "";
            int n = ids.length;
            for (int i = 0; i < n; i++) {
                selection += " " + SERVER_ID + "=? OR ";
            }
            if (selection.contains("OR")) {
                selection = selection.substring(0, selection.lastIndexOf(" OR "));
            }
        }
        Cursor cursor = contentResolver.query(contentUri, projection, selection, ids, null);

        Device2[] devices = new Device2[cursor.getCount()];
        Device2[] sorted_devices = new Device2[cursor.getCount()];
        if (cursor.moveToFirst()) {
            do {
                devices[cursor.getPosition()] = fromCursor(cursor);
            } while (cursor.moveToNext());
        }

        // The reordering walks a HashSet built from ids, so the output follows the set's iteration
        // order, not the order of the ids array. Duplicate ids collapse into one entry.
        if (ids == null) {
            return devices;
        }

        Set<String> uids = new HashSet<>();
        uids.addAll(Arrays.asList(ids));

        // Each fetched row has exactly one server id, so it matches one set entry and is placed
        // once. The slots are filled consecutively.
        int index = 0;
        for (String uid : uids) {
            for (Device2 d : devices) {
                if (d.deviceId.equals(uid)) {
                    sorted_devices[index] = d;
                    index++;
                }
            }
        }

        return sorted_devices;
    }

    /**
     * Returns at once for no ids. For other input only uid and currentStates are set on each
     * Device2; the "zone" column in the projection is not read.
     */
    public static List<Device2> getStatesByIds(Long... ids) {
        List<Device2> deivceList = new ArrayList<>();
        if (ids.length == 0) {
            return deivceList;
        }
        String projection[] = {_ID, STATE, "zone"};

        String selection = "";
        int n = ids.length;
        for (int i = 0; i < n; i++) {
            selection += _ID + "=" + ids[i] + " OR ";
        }
        if (selection.contains("OR")) {
            selection = selection.substring(0, selection.lastIndexOf(" OR "));
        }

        Cursor cursor = Application.getResolver().query(contentUri,
                projection, selection, null, null);

        while (cursor.moveToNext()) {
            Device2 deviceChannel = new Device2();
            deviceChannel.uid = cursor.getLong(cursor.getColumnIndex(_ID));
            deviceChannel.currentStates = (Channel2[]) deserialize(cursor.getBlob(cursor.getColumnIndex(STATE)));
            deivceList.add(deviceChannel);
        }
        cursor.close();
        return deivceList;
    }

    /**
     * Starts from a new Device2, so fields whose columns are missing from the projection keep
     * their defaults.
     */
    public static Device2 fromCursor(Cursor cursor) {
        return fromCursor(cursor, new Device2());
    }

    /**
     * Reads the current row only. The nine columns read first must be in the projection, because
     * getColumnIndex returns -1 for a missing column and reading at -1 fails. Every later column
     * is read only if present, so a narrow projection leaves those fields of the passed device
     * unchanged. A null blob deserializes to a null field.
     */
    public static Device2 fromCursor(Cursor cursor, Device2 device) {
        device.actions = (DeviceCommand[]) deserialize(cursor.getBlob(cursor.getColumnIndex(ACTIONS)));
        device.lastStates = (Channel2[]) deserialize(cursor.getBlob(cursor.getColumnIndex(OLD_STATE)));
        device.currentStates = (Channel2[]) deserialize(cursor.getBlob(cursor.getColumnIndex(STATE)));
        device.address = cursor.getString(cursor.getColumnIndex(ADDRESS));
        device.label = cursor.getString(cursor.getColumnIndex(NAME));
        device.type = DeviceKind.fromLabel(cursor.getString(cursor.getColumnIndex(TYPE)));
        device.deviceId = cursor.getString(cursor.getColumnIndex(SERVER_ID));
        device.productType = cursor.getString(cursor.getColumnIndex(PRODUCT_TYPE));
        device.uid = cursor.getLong(cursor.getColumnIndex(_ID));
        // Any stored value above zero sets inProgress to true.
        if (cursor.getColumnIndex(IS_WIDGET) != -1) {
            device.inProgress = cursor.getInt(cursor.getColumnIndex(IS_WIDGET)) > 0;
        }
        if (cursor.getColumnIndex(STYLE_CONTROLL) != -1) {
            device.styleControl = cursor.getString(cursor.getColumnIndex(STYLE_CONTROLL));
        }
        if (cursor.getColumnIndex(GROUP_ID) != -1) {
            device.groupId = cursor.getString(cursor.getColumnIndex(GROUP_ID));
        }
        if (cursor.getColumnIndex(ACTIONS_INFO) != -1) {
            device.actionsJson = cursor.getString(cursor.getColumnIndex(ACTIONS_INFO));
        }
        if (cursor.getColumnIndex(PRODUCT) != -1) {
            device.productName = cursor.getString(cursor.getColumnIndex(PRODUCT));
        }
        if (cursor.getColumnIndex(VENDOR) != -1) {
            device.vendorName = cursor.getString(cursor.getColumnIndex(VENDOR));
        }
        if (cursor.getColumnIndex(DESCRIPTION) != -1) {
            device.productDescription = cursor.getString(cursor.getColumnIndex(DESCRIPTION));
        }
        if (cursor.getColumnIndex(TEMPERATURE_SENSOR) != -1) {
            device.temperatureSensor = (TemperatureSensor) deserialize(cursor.getBlob(cursor.getColumnIndex(TEMPERATURE_SENSOR)));
        }

        if (cursor.getColumnIndex(TEMP_OFFSET_IN) != -1) {
            device.offset = cursor.getDouble(cursor.getColumnIndex(TEMP_OFFSET_IN));
        }
        if (cursor.getColumnIndex(TEMP_OFFSET_OUT) != -1) {
            device.offset2 = cursor.getDouble(cursor.getColumnIndex(TEMP_OFFSET_OUT));
        }

        if (cursor.getColumnIndex(MAX_TEMP) != -1) {
            device.maxTemp = cursor.getDouble(cursor.getColumnIndex(MAX_TEMP));
        }

        if (cursor.getColumnIndex(COOLING_DEVICES) != -1) {
            device.coolingDevices = cursor.getString(cursor.getColumnIndex(COOLING_DEVICES));
        }
        if (cursor.getColumnIndex(HEATING_DEVICES) != -1) {
            device.heatingDevices = cursor.getString(cursor.getColumnIndex(HEATING_DEVICES));
        }
        if (cursor.getColumnIndex(PRIMARY_ACTIONS) != -1) {
            device.primaryActions = cursor.getString(cursor.getColumnIndex(PRIMARY_ACTIONS));
        }
        if (cursor.getColumnIndex(SECONDARY_ACTIONS) != -1) {
            device.secondaryActions = cursor.getString(cursor.getColumnIndex(SECONDARY_ACTIONS));
        }
        if (cursor.getColumnIndex(SCHEDULE) != -1) {
            device.schedule = cursor.getString(cursor.getColumnIndex(SCHEDULE));
        }
        if (cursor.getColumnIndex(SCHEDULE2) != -1) {
            device.schedule2 = cursor.getString(cursor.getColumnIndex(SCHEDULE2));
        }

        if (cursor.getColumnIndex(ELAN_MAC) != -1) {
            device.server = cursor.getString(cursor.getColumnIndex(ELAN_MAC));
        }

        return device;
    }

    /**
     * A null selection deletes every row in the table.
     */
    public static void deleteAll() {
        Application.getResolver().delete(contentUri, null, null);
    }


    public static void deleteByServerId(String id) {
        Application.getResolver().delete(contentUri, SERVER_ID + "=?", new String[]{id});
    }

    /**
     * Uses Java serialization. A null object is written as a null marker, so the result is a
     * non-empty blob that deserializes back to null. After an IOException the bytes written so far
     * are returned.
     */
    public static byte[] serialize(Object obj) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ObjectOutputStream os = new ObjectOutputStream(out);
            os.writeObject(obj);
            os.flush();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    /**
     * Null input returns null. After an IOException or ClassNotFoundException the error is printed
     * and null is returned. Callers cast the result, so a blob of another type fails at the
     * caller's cast.
     */
    public static Object deserialize(byte[] data) {
        if (data == null) return null;
        Object object = null;
        try {
            ObjectInputStream is = new ObjectInputStream(new ByteArrayInputStream(data));
            object = is.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Adds one "server_id!=? AND " clause per id and binds the list in order, so ["a","b"] gives
     * "server_id!=? AND server_id!=?". Rows whose server_id is NULL fail the != test and are kept.
     */
    public static void deleteExceptServerIds(ArrayList<String> ids) {
        // Deletes every device whose server id is not in the list
        String where = "";
        for (int i = 0, n = ids.size(); i < n; i++) {
            where += SERVER_ID + "!=? AND ";
        }

        // Cuts off the trailing " AND " once at least one clause was added.
        if (where.contains(" AND ")) {
            where = where.substring(0, where.lastIndexOf(" AND "));
        }

        Application.getResolver().delete(contentUri, where, ids.toArray(new String[0]));
    }

    /**
     * Delegates to setWidget, which takes the same two arguments in the opposite order.
     */
    public static void setWidgetFlag(boolean isWidget, long uid) {
        setWidget(isWidget, uid);
    }

    /**
     * Reads from the cursor's current position to its end and then closes it, so the caller can't
     * reuse that cursor. Each kept row is built again by a second fromCursor call, so the list
     * holds objects other than the one that was tested.
     */
    public static List<Device2> filterByElanIp(Cursor cursor, String elanIp) {
        List<Device2> myList = new ArrayList<>();
        while (cursor.moveToNext()) {
            if (fromCursor(cursor).groupId.equals(elanIp)) {
                myList.add(fromCursor(cursor));
            }
        }
        cursor.close();
        return myList;
    }
}
