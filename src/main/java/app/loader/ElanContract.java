/*
 * Maps rows of the content provider's elan table to Device3 objects and writes Device3 fields back
 * as ContentValues, with every call going through the application's ContentResolver on contentUri.
 * The read methods query with a projection and a selection, then hand each row to fromCursor,
 * which copies whichever columns the cursor holds. The write methods build partial ContentValues
 * and update rows matched by _id, by ip alone, or by ip and port. Rows fall into two groups by the
 * isRfpm flag, RFPM endpoints (1) and local-network endpoints (0); several queries also drop the
 * row named promoPanel. No state is kept here beyond constants, so the database is the only shared
 * state.
 */
package app.loader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import app.model.Device3;
import app.prefs.FeatureFlags;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members; implementing BaseColumns is what makes BaseColumns._ID available as
 * columnId.
 */
public class ElanContract implements BaseColumns {

    /**
     * The provider authority plus the elan path; every query, insert, update and delete in this
     * class, and the CursorLoader, target this single URI.
     */
    public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/elan");

    // columns - IHC local devices
    private static final String columnId = BaseColumns._ID;
    /**
     * Column names of the elan table are private, so code outside this class reaches these columns
     * only through the methods below.
     */
    private static final String columnName = "name";
    private static final String columnIp = "ip";
    private static final String columnPort = "port";
    private static final String columnMacAddress = "mac_address";
    private static final String columnHardwareVersion = "hw_version";
    private static final String columnSoftwareVersion = "fw_version";
    private static final String columnSoftwareType = "fw_type";
    /**
     * Stored as an integer; fromCursor reads any value above 0 as selected, while the selections
     * here match only the exact value 1.
     */
    private static final String columnIsSelected = "isSelected";
    private static final String columnApiVersion = "api_version";
    private static final String columnChangesCounter = "changes_counter";
    private static final String columnWsUrl = "ws_url";
    private static final String columnConfigurationUrl = "configuration_url";
    private static final String columnDevicesUrl = "devices_url";
    private static final String columnRoomsUrl = "rooms_url";
    private static final String columnFloorplanUrl = "floorplan_url";
    private static final String columnScenesUrl = "scenes_url";
    private static final String columnIrUrl = "ir_url";
    private static final String columnEnergyUrl = "energy_url";
    private static final String columnGiomUrl = "giom_url";
    private static final String columnTemperatureUrl = "temperature_url";
    private static final String columnActiveEnergy = "active_energy";
    private static final String columnActiveGiom = "active_giom";
    private static final String columnActiveTempSources = "temp_sources";
    private static final String columnActiveTempSchedules = "temp_schedules";
    private static final String columnWeatherData = "weatherData";
    private static final String columnElanType = "elan_type";
    private static final String columnIsAvailable = "isAvailable";
    /**
     * Splits rows into RFPM endpoints (1) and local-network endpoints (0); most list queries and
     * the CursorLoader filter on it.
     */
    private static final String columnIsRfpm = "isRfpm";
    // PROMODULE
    private static final String columnLastAuthRefresh = "lastAuthRefresh";
    private static final String columnAuthToken = "authToken";
    private static final String columnPassword = "password";
    private static final String columnUsername = "username";
    private static final String columnCurrentTime = "currentTime";
    private static final String columnTimezone = "timezone";
    private static final String columnRememberPassword = "rememberPassword";

    /**
     * Copies the cursor's current row into a new Device3 without moving the cursor, so the caller
     * must position it first. Name, ip, isSelected, port and rememberPassword are read with no
     * presence check, so every projection passed in must include them. Every other column is
     * copied only when getColumnIndex finds it, and otherwise the field keeps whatever Device3
     * sets by default.
     */
    public static Device3 fromCursor(Cursor cursor) {
        Device3 device = new Device3();
        device.name = cursor.getString(cursor.getColumnIndex(columnName));
        device.ip = cursor.getString(cursor.getColumnIndex(columnIp));
        // Any positive stored value, not only 1, becomes true here.
        device.selected = cursor.getInt(cursor.getColumnIndex(columnIsSelected)) > 0;
        device.port = cursor.getInt(cursor.getColumnIndex(columnPort));

        // The presence checks matter because projections differ: getSelectedByElanType leaves out
        // fw_version and mac_address, for example, so those two fields stay unset on its results.
        if (cursor.getColumnIndex(columnId) != -1)
            device.id = cursor.getInt(cursor.getColumnIndex(columnId));
        if (cursor.getColumnIndex(columnSoftwareVersion) != -1)
            device.fwVersion = cursor.getString(cursor.getColumnIndex(columnSoftwareVersion));
        if (cursor.getColumnIndex(columnSoftwareType) != -1)
            device.fwType = cursor.getString(cursor.getColumnIndex(columnSoftwareType));
        // No explicit projection in this class lists hw_version or api_version, so only the
        // queries with a null projection (getSelectedRfpmElan and getById) ever fill hwVersion and
        // apiVersion.
        if (cursor.getColumnIndex(columnHardwareVersion) != -1)
            device.hwVersion = cursor.getInt(cursor.getColumnIndex(columnHardwareVersion));
        if (cursor.getColumnIndex(columnMacAddress) != -1)
            device.macAddress = cursor.getString(cursor.getColumnIndex(columnMacAddress));
        if (cursor.getColumnIndex(columnApiVersion) != -1)
            device.apiVersion = cursor.getString(cursor.getColumnIndex(columnApiVersion));
        if (cursor.getColumnIndex(columnChangesCounter) != -1)
            device.changesCounter = cursor.getInt(cursor.getColumnIndex(columnChangesCounter));
        if (cursor.getColumnIndex(columnWsUrl) != -1)
            device.wsUrl = cursor.getString(cursor.getColumnIndex(columnWsUrl));
        if (cursor.getColumnIndex(columnConfigurationUrl) != -1)
            device.configurationUrl = cursor.getString(cursor.getColumnIndex(columnConfigurationUrl));
        if (cursor.getColumnIndex(columnDevicesUrl) != -1)
            device.devicesUrl = cursor.getString(cursor.getColumnIndex(columnDevicesUrl));
        if (cursor.getColumnIndex(columnRoomsUrl) != -1)
            device.roomsUrl = cursor.getString(cursor.getColumnIndex(columnRoomsUrl));
        if (cursor.getColumnIndex(columnFloorplanUrl) != -1)
            device.floorplanUrl = cursor.getString(cursor.getColumnIndex(columnFloorplanUrl));
        if (cursor.getColumnIndex(columnScenesUrl) != -1)
            device.scenesUrl = cursor.getString(cursor.getColumnIndex(columnScenesUrl));
        if (cursor.getColumnIndex(columnIrUrl) != -1)
            device.irUrl = cursor.getString(cursor.getColumnIndex(columnIrUrl));
        if (cursor.getColumnIndex(columnEnergyUrl) != -1)
            device.energyUrl = cursor.getString(cursor.getColumnIndex(columnEnergyUrl));
        if (cursor.getColumnIndex(columnGiomUrl) != -1)
            device.giomUrl = cursor.getString(cursor.getColumnIndex(columnGiomUrl));
        if (cursor.getColumnIndex(columnTemperatureUrl) != -1)
            device.temperatureUrl = cursor.getString(cursor.getColumnIndex(columnTemperatureUrl));
        if (cursor.getColumnIndex(columnActiveEnergy) != -1)
            device.activeEnergy = cursor.getInt(cursor.getColumnIndex(columnActiveEnergy));
        if (cursor.getColumnIndex(columnActiveGiom) != -1)
            device.activeGiom = cursor.getInt(cursor.getColumnIndex(columnActiveGiom));
        if (cursor.getColumnIndex(columnActiveTempSources) != -1)
            device.activeTempSources = cursor.getString(cursor.getColumnIndex(columnActiveTempSources));
        if (cursor.getColumnIndex(columnActiveTempSchedules) != -1)
            device.activeTempSchedules = cursor.getString(cursor.getColumnIndex(columnActiveTempSchedules));
        if (cursor.getColumnIndex(columnElanType) != -1)
            device.elanType = cursor.getString(cursor.getColumnIndex(columnElanType));
        if (cursor.getColumnIndex(columnIsAvailable) != -1)
            device.available = cursor.getInt(cursor.getColumnIndex(columnIsAvailable)) > 0;
        if (cursor.getColumnIndex(columnIsRfpm) != -1)
            device.rfpm = cursor.getInt(cursor.getColumnIndex(columnIsRfpm)) > 0;
        // PROMODULE
        if (cursor.getColumnIndex(columnLastAuthRefresh) != -1)
            device.lastAuthRefresh = cursor.getLong(cursor.getColumnIndex(columnLastAuthRefresh));
        if (cursor.getColumnIndex(columnAuthToken) != -1)
            device.authToken = cursor.getString(cursor.getColumnIndex(columnAuthToken));
        if (cursor.getColumnIndex(columnPassword) != -1)
            device.password = cursor.getString(cursor.getColumnIndex(columnPassword));
        if (cursor.getColumnIndex(columnUsername) != -1) {
            device.username = cursor.getString(cursor.getColumnIndex(columnUsername));
        }
        if (cursor.getColumnIndex(columnCurrentTime) != -1)
            device.currentTime = cursor.getString(cursor.getColumnIndex(columnCurrentTime));
        if (cursor.getColumnIndex(columnTimezone) != -1)
            device.timezone = cursor.getInt(cursor.getColumnIndex(columnTimezone));
        if (cursor.getColumnIndex(columnWeatherData) != -1)
            device.weatherData = cursor.getString(cursor.getColumnIndex(columnWeatherData));
        // Unlike the optional columns above, rememberPassword has no presence check, so a
        // projection without it fails here.
        device.rememberPassword = cursor.getInt(cursor.getColumnIndex(columnRememberPassword)) > 0;

        return device;
    }

    /**
     * Writes only the weatherData column on the row whose _id equals deviceID; all other columns
     * of that row are left as they are.
     */
    public static void updateWeatherData(String data, long deviceID) {
        ContentValues cv = new ContentValues();
        cv.put(columnWeatherData, data);
        Application.getResolver().update(contentUri, cv, columnId + "=" + deviceID, null);
    }

    /**
     * Returns the selected local-network rows (isSelected=1, isRfpm=0) other than promoPanel. When
     * the isPromo flag reads true, the list is replaced by getAllNonRfpm, which ignores both the
     * selection and the promoPanel name. deselectAll and clearRuntimeData build on this method, so
     * in promo mode they act on every non-RFPM row.
     */
    public static List<Device3> getSelectedElans(){
        List<Device3> result = new ArrayList<>();
        String[] projection = {columnId, columnName, columnIp, columnPort, columnIsSelected, columnChangesCounter,
                columnWsUrl, columnConfigurationUrl, columnDevicesUrl, columnRoomsUrl, columnFloorplanUrl,
                columnScenesUrl, columnIrUrl, columnEnergyUrl, columnGiomUrl, columnTemperatureUrl,
                columnActiveEnergy, columnActiveGiom, columnActiveTempSources, columnActiveTempSchedules,
                columnElanType, columnIsAvailable, columnSoftwareType, columnSoftwareVersion, columnIsRfpm,
                columnLastAuthRefresh, columnMacAddress, columnPassword, columnUsername, columnCurrentTime,
                columnTimezone, columnRememberPassword, columnWeatherData, columnAuthToken};
        // Expands to isSelected=1 AND name!='promoPanel' AND isRfpm=0.
        String where = columnIsSelected + "=1 AND " + columnName + "!='promoPanel' AND " + columnIsRfpm
                + "=0";
        // The query runs in both modes; moveToNext starts from before the first row, so the loop
        // visits every returned row and is skipped on an empty result.
        Cursor c = Application.getResolver().query(contentUri, projection, where, null, null);
        while (c.moveToNext()){
            result.add(fromCursor(c));
        }

        // in promo mode, replace the result with all non-RFPM elans
        FeatureFlags featureFlags = FeatureFlags.INSTANCE;
        // The comparison ignores case, so a flag value of TRUE also switches to promo mode; the
        // rows already read from c are then discarded.
        if (featureFlags.getValue("isPromo").equalsIgnoreCase("true")){
            result.clear();
            // getAllNonRfpm opens and closes its own cursor, and c from the first query is closed
            // just below.
            result = getAllNonRfpm();
        }


        c.close();
        return result;
    }

    /**
     * Builds a partial ContentValues in which most fields are put only when they differ from an
     * unset marker (null, 0 or -1), so an update keeps the stored value for each unset field. The
     * block from isAvailable through rememberPassword is always put, so a null authToken,
     * password, username or currentTime overwrites the stored value with NULL. The row is then
     * either inserted or updated: by _id when the device has one, otherwise, for local-network
     * devices only, by the existing ip and port match.
     */
    public static void saveElan(Device3 device) {
        ContentValues cv = new ContentValues();

        // ip
        if (device.ip != null){
            cv.put(columnIp, device.ip);
        }

        // name
        if (device.name != null){
            cv.put(columnName, device.name);
        }

        // port
        if (device.port != 0){
            // A port of 0 counts as unset, so it is never written.
            cv.put(columnPort, device.port);
        }

        // MAC address
        if (device.macAddress != null){
            cv.put(columnMacAddress, device.macAddress);
        }

        // Software version
        if (device.fwVersion != null){
            cv.put(columnSoftwareVersion, device.fwVersion);
        }

        // Software type
        if (device.fwType != null){
            cv.put(columnSoftwareType, device.fwType);
        }

        // Hardware version
        if (device.hwVersion != 0){
            // A hardware version of 0 is treated as unset and is not written.
            cv.put(columnHardwareVersion, device.hwVersion);
        }

        // is selected (only a deselection is written here)
        if (!device.selected){
            // Only false is written. A selected device saved here leaves isSelected unchanged on
            // update and takes the table default on insert; updateSelected is the method that
            // writes 1.
            cv.put(columnIsSelected, device.selected);
        }

        // API version
        if (device.apiVersion != null){
            cv.put(columnApiVersion, device.apiVersion);
        }

        // Changes counter
        if (device.changesCounter != -1){
            // -1 marks an unknown counter, while 0 is a real value and is written.
            cv.put(columnChangesCounter, device.changesCounter);
        }

        // WS URL
        if (device.wsUrl != null){
            cv.put(columnWsUrl, device.wsUrl);
        }

        // Configuration URL
        if (device.configurationUrl != null){
            cv.put(columnConfigurationUrl, device.configurationUrl);
        }

        // Devices URL
        if (device.devicesUrl != null){
            cv.put(columnDevicesUrl, device.devicesUrl);
        }

        // Rooms URL
        if (device.roomsUrl != null){
            cv.put(columnRoomsUrl, device.roomsUrl);
        }

        // Floorplan URL
        if (device.floorplanUrl != null){
            cv.put(columnFloorplanUrl, device.floorplanUrl);
        }

        // Scenes URL
        if (device.scenesUrl != null){
            cv.put(columnScenesUrl, device.scenesUrl);
        }

        // IR URL
        if (device.irUrl != null){
            cv.put(columnIrUrl, device.irUrl);
        }

        // Energy URL
        if (device.energyUrl != null){
            cv.put(columnEnergyUrl, device.energyUrl);
        }

        // GIOM URL
        if (device.giomUrl != null){
            cv.put(columnGiomUrl, device.giomUrl);
        }

        // Temperature URL
        if (device.temperatureUrl != null){
            cv.put(columnTemperatureUrl, device.temperatureUrl);
        }

        // Active energy
        if (device.activeEnergy == 0 || device.activeEnergy == 1){
            // Only 0 and 1 are stored, so any other value (for example 2 or -1) leaves the stored
            // column unchanged; activeGiom below skips 0 instead.
            cv.put(columnActiveEnergy, device.activeEnergy);
        }

        // Active GIOM
        if (device.activeGiom != 0){
            // activeGiom is written only when non-zero, so a 0 never clears a stored non-zero
            // value.
            cv.put(columnActiveGiom, device.activeGiom);
        }

        // Active Temp sources
        if (device.activeTempSources != null){
            cv.put(columnActiveTempSources, device.activeTempSources);
        }

        // Active Temp schedules
        if (device.activeTempSchedules != null){
            cv.put(columnActiveTempSchedules, device.activeTempSchedules);
        }

        // Elan type
        if (device.elanType != null){
            cv.put(columnElanType, device.elanType);
        }

        // Weather Data
        if (device.weatherData != null){
            cv.put(columnWeatherData, device.weatherData);
        }

        // is Available
        cv.put(columnIsAvailable, device.available);

        // is Rfpm?
        cv.put(columnIsRfpm, device.rfpm);

        // last refresh of token
        cv.put(columnLastAuthRefresh, device.lastAuthRefresh);

        // promoToken
        cv.put(columnAuthToken, device.authToken);

        // promoPassword
        cv.put(columnPassword, device.password);

        // promoUsername
        cv.put(columnUsername, device.username);

        // current time
        cv.put(columnCurrentTime, device.currentTime);

        // time zone
        cv.put(columnTimezone, device.timezone);

        // Remember password
        cv.put(columnRememberPassword, device.rememberPassword);

        // RFPM rows are matched only by _id: a device with id -1 is always inserted, even when a
        // row with the same ip and port exists.
        if (device.rfpm){
            // RFPM
            // insert, if the device is not stored in DB
            if (device.id > -1){
                // Any id of 0 or more counts as stored; the id is concatenated as a number into
                // the selection.
                Application.getResolver().update(contentUri, cv, columnId + "=" + device.id, null);
            } else {
                // The insert result is not read back, so device.id stays -1 after this call.
                Application.getResolver().insert(contentUri, cv);
            }
        } else {
            // LOCAL NETWORK
            // insert, if the device is not stored in DB
            if (device.id > -1) {
                // A local-network device with a known id is updated in place, even if its ip or
                // port has changed.
                Application.getResolver().update(contentUri, cv, columnId + "=" + device.id, null);
            } else if (!ElanContract.existsByIpAndPort(device.ip, String.valueOf(device.port))) {
                // With no id and no row on the same ip and port, a new row is inserted. With no id
                // but an existing ip and port match, every matching row is updated instead, which
                // keeps a duplicate from being created.
                Application.getResolver().insert(contentUri, cv);
            } else {
                // update
                Application.getResolver().update(contentUri, cv, columnIp + "=? AND "
                        + columnPort + "=?", new String[]{String.valueOf(device.ip), String.valueOf(device.port)});
            }
        }
    }

    /**
     * Updates specific device in database to be marked as available or not available on network.
     */
    public static void updateAvailability(Device3 device) {
        // Matches on ip alone, so every row with that ip gets the same flag, whatever its port or
        // RFPM flag.
        ContentValues cv = new ContentValues();
        if (device.available){
            cv.put(columnIsAvailable, 1);
        } else {
            cv.put(columnIsAvailable, 0);
        }
        Application.getResolver().update(contentUri, cv, columnIp + "=?", new String[]{String.valueOf(device.ip)});
    }

    /*

    returns device stored with the given ip and port

     */
    public static Device3 getByIpAndPort(String ip, int port) {
        // Looks up by ip and port with the port bound as text. The projection leaves out
        // mac_address, hw_version and api_version, so those fields stay unset on the result.
        Cursor c = Application.getResolver().query(contentUri, new String[]{
                columnId, columnName, columnIp, columnPort, columnIsSelected, columnChangesCounter,
                columnWsUrl, columnConfigurationUrl, columnDevicesUrl, columnRoomsUrl, columnFloorplanUrl,
                columnScenesUrl, columnIrUrl, columnEnergyUrl, columnGiomUrl, columnTemperatureUrl,
                columnActiveEnergy, columnActiveGiom, columnActiveTempSources, columnActiveTempSchedules,
                columnElanType, columnIsAvailable, columnSoftwareType, columnSoftwareVersion, columnIsRfpm,
                columnLastAuthRefresh, columnPassword, columnUsername, columnCurrentTime, columnTimezone, columnRememberPassword,
                columnWeatherData, columnAuthToken
        }, columnIp + "=? AND " + columnPort + "=?",
                new String[]{String.valueOf(ip), String.valueOf(port)}, null);

        // Stays null when the cursor is null or no row matches.
        Device3 result = null;

        if(c != null){

            try {
                // When several rows share the ip and port, only the first row in provider order is
                // returned.
                if (c.moveToFirst()) {
                    result = fromCursor(c);
                }
            } finally {
                c.close();
            }

            c.close();
        }

        return result;
    }

    /**
     * Updates specific device in database to be selected (or deselected).
     */
    public static void updateSelected(Device3 device) {
        // Writes 1 or 0 to every row matching the device's ip and port. It does not touch other
        // rows, so more than one row can be selected at once.
        ContentValues cv = new ContentValues();
        if (device.selected){
            cv.put(columnIsSelected, 1);
        } else {
            cv.put(columnIsSelected, 0);
        }
        Application.getResolver().update(contentUri, cv, columnIp + "=? AND "
                + columnPort + "=?", new String[]{String.valueOf(device.ip), String.valueOf(device.port)});
    }

    /**
     * Returns the selected RFPM device from database.
     */
    public static Device3 getSelectedRfpmElan(){
        Device3 result = null;
        // The null projection returns every column, so fromCursor fills all fields, including
        // hwVersion and apiVersion.
        Cursor c = Application.getResolver().query(contentUri, null, ElanContract.columnIsSelected + "=1 AND "
                + ElanContract.columnIsRfpm + "=1", null, null);

        if (c != null){

            try {
                // Only the first selected RFPM row is returned, even if several are selected.
                if (c.moveToFirst()){
                    result = fromCursor(c);
                }
            } finally {
                c.close();
            }
        }

        return result;
    }

    /**
     * Return ID of selected elan connection, or -1 if none is selected
     */
    public static long getSelectedId() {
        // Has no RFPM or promoPanel filter, so it returns the _id of the first selected row of any
        // kind.
        Cursor c = Application.getResolver().query(contentUri, new String[]{BaseColumns._ID}, ElanContract.columnIsSelected + "=1",
                null, null);

        try {

            if (c.moveToFirst()) {
                // Index 0 is _id because it is the only column requested.
                return c.getLong(0);
            }

        } finally {
            c.close();
        }

        return -1;
    }

    /**
     * Marks all endpoints as not selected.
     */
    public static void deselectAll() {
        // Finds its rows through getSelectedElans. Outside promo mode, selected RFPM rows and
        // promoPanel therefore stay selected; in promo mode every non-RFPM row is set to false.
        ContentValues cv = new ContentValues();
        List<Device3> devices = getSelectedElans();
        cv.put(ElanContract.columnIsSelected, false);

        for (Device3 device : devices) {
            // Each device is updated by its own _id, one resolver call per row.
            Application.getResolver().update(contentUri, cv, columnId + "=" + device.id, null);
        }
    }

    /**
     * Returns count of endpoints stored in db, without the promo panel.
     */
    public static int getCount() {
        // The aggregate expression is passed through as the projection. It excludes promoPanel but
        // counts RFPM and local rows alike. The aggregate always yields one row, which is why
        // moveToFirst is not checked.
        Cursor cursor = Application.getResolver().query(contentUri, new String[]{"count(*) AS count"}, columnName + "!='promoPanel'", null, null);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns every row with isRfpm=0, selected or not, and includes promoPanel because no name
     * filter is applied.
     */
    public static List<Device3> getAllNonRfpm() {
        List<Device3> result = new ArrayList<>();
        String[] projection = {columnId, columnName, columnIp, columnPort, columnIsSelected, columnChangesCounter,
                columnWsUrl, columnConfigurationUrl, columnDevicesUrl, columnRoomsUrl, columnFloorplanUrl,
                columnScenesUrl, columnIrUrl, columnEnergyUrl, columnGiomUrl, columnTemperatureUrl,
                columnActiveEnergy, columnActiveGiom, columnActiveTempSources, columnActiveTempSchedules,
                columnElanType, columnIsAvailable, columnSoftwareType, columnSoftwareVersion, columnIsRfpm,
                columnLastAuthRefresh, columnMacAddress, columnPassword, columnUsername, columnCurrentTime,
                columnTimezone, columnRememberPassword, columnWeatherData, columnAuthToken};
        // Expands to isRfpm=0.
        String where = columnIsRfpm
                + "=0";
        Cursor c = Application.getResolver().query(contentUri, projection, where, null, null);
        while (c.moveToNext()){
            result.add(fromCursor(c));
        }

        c.close();
        return result;
    }

    /**
     * Returns device from database by ID
     */
    public static Device3 getById(long id){
        // The null projection loads all columns, and the id is bound as a text argument; the
        // method returns null when no row has that _id.
        Cursor c = Application.getResolver().query(contentUri, null, columnId + "=?",
                new String[]{String.valueOf(id)}, null);

        try {
            if (c.moveToFirst()){
                return fromCursor(c);
            }
        } finally {
            c.close();
        }

        return null;
    }

    /**
     * Same lookup as getByIpAndPort, but restricted to rows with isRfpm=1, so a local-network row
     * on the same ip and port is never returned.
     */
    public static Device3 getRfpmByIpAndPort(String ip, int port){
        Cursor c = Application.getResolver().query(contentUri, new String[]{
                columnId, columnName, columnIp, columnPort, columnIsSelected, columnChangesCounter,
                columnWsUrl, columnConfigurationUrl, columnDevicesUrl, columnRoomsUrl, columnFloorplanUrl,
                columnScenesUrl, columnIrUrl, columnEnergyUrl, columnGiomUrl, columnTemperatureUrl,
                columnActiveEnergy, columnActiveGiom, columnActiveTempSources, columnActiveTempSchedules,
                columnElanType, columnIsAvailable, columnSoftwareType, columnSoftwareVersion, columnIsRfpm,
                columnLastAuthRefresh, columnPassword, columnUsername, columnCurrentTime, columnTimezone, columnRememberPassword,
                columnWeatherData, columnAuthToken
        }, columnIp + "=? AND " + columnPort + "=? AND " + columnIsRfpm + "=1",
                new String[]{String.valueOf(ip), String.valueOf(port)}, null);

        Device3 result = null;

        if(c != null){

            try {
                if (c.moveToFirst()) {
                    result = fromCursor(c);
                }
            } finally {
                c.close();
            }

            c.close();
        }

        return result;
    }

    /**
     * Returns Device3 from database by specified ip address
     */
    public static Device3 getByIp(String ip) {
        // Matches on ip alone and returns the first row found, whatever its port or RFPM flag.
        Cursor c = Application.getResolver().query(contentUri, new String[] {
                columnId, columnName, columnIp, columnPort, columnIsSelected, columnChangesCounter,
                columnWsUrl, columnConfigurationUrl, columnDevicesUrl, columnRoomsUrl, columnFloorplanUrl,
                columnScenesUrl, columnIrUrl, columnEnergyUrl, columnGiomUrl, columnTemperatureUrl,
                columnActiveEnergy, columnActiveGiom, columnActiveTempSources, columnActiveTempSchedules,
                columnElanType, columnIsAvailable, columnSoftwareType, columnSoftwareVersion, columnIsRfpm,
                columnLastAuthRefresh, columnPassword, columnUsername, columnCurrentTime, columnTimezone, columnRememberPassword,
                columnWeatherData, columnAuthToken}, columnIp + "=?",
                new String[]{String.valueOf(ip)}, null);

        Device3 result = null;

        if (c != null) {

            try {

                if (c.moveToFirst()) {
                    result = fromCursor(c);
                }

            } finally {
                c.close();
            }

            c.close();
        }

        return result;
    }

    /**
     * Checks if the specified device is already saved in database
     */
    public static Device3.ElanInfoSaveResult findSaveState(Device3 device){
        // Classifies the device against stored rows in two steps. An exact mac, ip and port match
        // gives saved. Otherwise, a row with the same mac and port but a different ip gives
        // updated, with that row's id and name. With neither, the state is newest and the id and
        // name stay unset. For example, a stored row with mac M, ip X and port 80 makes a device
        // with mac M, ip Y and port 80 come back as updated. A row that matches on ip and port but
        // has a different mac falls through to newest.
        Cursor c = Application.getResolver().query(contentUri, new String[]{
                        columnId, columnName
                },
                columnMacAddress + "=? AND " + columnIp + "=? AND "
                        + columnPort + "=?",
                new String[]{
                        device.macAddress, device.ip, String.valueOf(device.port)
                },
                null);

        // Created before the first query so that both return paths and the final newest case fill
        // the same object.
        Device3.ElanInfoSaveResult result = new Device3.ElanInfoSaveResult();

        try {

            if (c.moveToFirst()){
                // IDENTICAL device
                result.setState(Device3.ElanInfoSaveState.saved);
                // Index 0 is _id and index 1 is name, following the projection order.
                result.setId(c.getLong(0));
                result.setName(c.getString(1));
                return result;
            }
        } finally {
            // The finally block also runs after the early return above, so the cursor is closed on
            // both paths.
            c.close();
        }

        // check if data for specific MAC address is already present, but different ip (UPDATE)
        Cursor cUpdated = Application.getResolver().query(contentUri, new String[]{
                columnId, columnName
        },
                columnMacAddress + "=? AND " + columnIp + "!=? AND " + columnPort + "=?",
                new String[]{
                        device.macAddress, device.ip, String.valueOf(device.port)
                },
                null);

        try {
            // Rows are not filtered by RFPM here, so an RFPM row with the same mac and port can
            // also produce updated.
            if (cUpdated.moveToFirst()){
                result.setState(Device3.ElanInfoSaveState.updated);
                result.setId(cUpdated.getLong(0));
                result.setName(cUpdated.getString(1));
                return result;
            }
        } finally {
            cUpdated.close();
        }

        // result = NEWEST
        result.setState(Device3.ElanInfoSaveState.newest);
        // Reached only when neither query found a row.
        return result;
    }

    /**
     * Returns selected Elan connection using ip & port parameters
     */
    public static Device3 getSelectedByIpAndPort(String ip, int port) {
        // Like getByIpAndPort, but also requires isSelected=1, so an unselected row on the same ip
        // and port gives null.
        Cursor c = Application.getResolver().query(contentUri, new String[] {
                        columnId, columnName, columnIp, columnPort, columnIsSelected, columnChangesCounter,
                        columnWsUrl, columnConfigurationUrl, columnDevicesUrl, columnRoomsUrl, columnFloorplanUrl,
                        columnScenesUrl, columnIrUrl, columnEnergyUrl, columnGiomUrl, columnTemperatureUrl,
                        columnActiveEnergy, columnActiveGiom, columnActiveTempSources, columnActiveTempSchedules,
                        columnElanType, columnIsAvailable, columnSoftwareType, columnSoftwareVersion, columnIsRfpm,
                        columnLastAuthRefresh, columnPassword, columnUsername, columnCurrentTime, columnTimezone, columnRememberPassword,
                        columnWeatherData, columnAuthToken
                },
                columnIp + "=? AND " + columnPort + "=? AND " + columnIsSelected + "=1",
                new String[]{String.valueOf(ip), String.valueOf(port)}, null);

        Device3 result = null;

        if(c != null){

            try {
                if (c.moveToFirst()) {
                    result = fromCursor(c);
                }
            } finally {
                c.close();
            }

            c.close();
        }

        return result;
    }

    /**
     * Checks if the specified endpoint is already saved in database (RFPM devices)
     */
    public static Device3.ElanInfoSaveResult findRfpmSaveState(Device3 endpoint) {
        // Unlike findSaveState, the saved check looks only at ip and port among RFPM rows and
        // ignores the mac, so an RFPM endpoint with a new mac on a known ip and port still counts
        // as saved.
        Cursor c = Application.getResolver().query(ElanContract.contentUri, new String[]{
                        ElanContract.columnId, ElanContract.columnName
                },
                ElanContract.columnIsRfpm + "=1 AND " + ElanContract.columnIp + "=? AND "
                        + ElanContract.columnPort + "=?",
                new String[]{
                        endpoint.ip, String.valueOf(endpoint.port)
                },
                null);

        Device3.ElanInfoSaveResult result = new Device3.ElanInfoSaveResult();

        try {

            if (c.moveToFirst()) {
                // IDENTICAL device
                result.setState(Device3.ElanInfoSaveState.saved);
                result.setId(c.getLong(0));
                result.setName(c.getString(1));
                return result;
            }
        } finally {
            c.close();
        }

        // check if data for specific MAC address is already present, but different ip (UPDATE)
        if (!TextUtils.isEmpty(endpoint.macAddress)) {

            // Runs only when the endpoint has a non-empty macAddress, so an endpoint without one
            // goes straight from no ip and port match to newest.
            Cursor cUpdated = Application.getResolver().query(ElanContract.contentUri, new String[]{
                            ElanContract.columnId, ElanContract.columnName
                    },
                    ElanContract.columnIsRfpm + "=1 AND " + ElanContract.columnMacAddress + "=? AND " + ElanContract.columnIp + "!=? AND " + ElanContract.columnPort + "=?",
                    new String[]{
                            endpoint.macAddress, endpoint.ip, String.valueOf(endpoint.port)
                    },
                    null);

            try {
                if (cUpdated.moveToFirst()) {
                    result.setState(Device3.ElanInfoSaveState.updated);
                    result.setId(cUpdated.getLong(0));
                    result.setName(cUpdated.getString(1));
                    return result;
                }
            } finally {
                cUpdated.close();
            }
        }

        // result = NEWEST
        result.setState(Device3.ElanInfoSaveState.newest);
        return result;
    }



    /**
     * Sets only authToken on the row whose _id equals elanID; a null token stores NULL.
     */
    public static void updateAuthToken(String token, long elanID) {
        ContentValues cv = new ContentValues();
        cv.put(columnAuthToken, token);

        Application.getResolver().update(contentUri, cv, columnId + "=" + elanID, null);
    }

    /**
     * The null selection removes every row, RFPM rows and promoPanel included.
     */
    public static void deleteAll() {
        Application.getResolver().delete(contentUri, null, null);
    }

    public static void deleteById(long deviceId){
        // The id is concatenated as a number into the selection, so at most the row with that _id
        // is removed.
        Application.getResolver().delete(contentUri, columnId + "=" + deviceId, null);
    }

    /**
     * Removes some fields in DB with the selected endpoints' runtime data.
     */
    public static void clearRuntimeData() {

        // Nulls the derived fields for the rows returned by getSelectedElans, which covers every
        // non-RFPM row in promo mode. Identity, auth and wsUrl columns are not in the list, so
        // they survive.
        List<Device3> devices = getSelectedElans();
        ContentValues cv = new ContentValues();

        // Each putNull writes SQL NULL into that column, which differs from the unset markers
        // saveElan checks on the Device3 side.
        cv.putNull(columnChangesCounter);
        cv.putNull(columnConfigurationUrl);
        cv.putNull(columnDevicesUrl);
        cv.putNull(columnRoomsUrl);
        cv.putNull(columnFloorplanUrl);
        cv.putNull(columnScenesUrl);
        cv.putNull(columnIrUrl);
        cv.putNull(columnEnergyUrl);
        cv.putNull(columnGiomUrl);
        cv.putNull(columnTemperatureUrl);
        cv.putNull(columnActiveEnergy);
        cv.putNull(columnActiveGiom);
        cv.putNull(columnActiveTempSources);
        cv.putNull(columnActiveTempSchedules);
        cv.putNull(columnWeatherData);

        for (Device3 device : devices) {
            // Keyed by ip alone (the literal ip matches columnIp), so every row sharing a selected
            // device's ip is cleared too, whatever its port or RFPM flag.
            Application.getResolver().update(contentUri, cv, "ip=?", new String[]{String.valueOf(device.ip)});
        }

    }

    /**
     * Confirms if the specified Elan is already in database
     */
    public static boolean existsByIpAndPort(String ip, String port) {
        // Returns true when at least one row has this ip and port, whether it is an RFPM or a
        // local row; saveElan relies on it to choose between insert and update.
        Cursor c = Application.getResolver().query(contentUri, new String[]{
                columnIp
        }, columnIp + "=? AND " + columnPort + "=?", new String[]{String.valueOf(ip), String.valueOf(port)}, null);

        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * Returns ID of specified device in database, or -1 if it is not stored
     */
    public static long findId(Device3 device) {
        // Uses the same exact mac, ip and port match as the saved step of findSaveState and
        // returns the first match's _id, or -1 when none matches.
        Cursor c = Application.getResolver().query(contentUri, new String[]{
                        columnId
                },
                columnMacAddress + "=? AND " + columnIp + "=? AND "
                        + columnPort + "=?",
                new String[]{
                        device.macAddress, device.ip, String.valueOf(device.port)
                },
                null);

        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        return -1;
    }

    /**
     * Returns cursor loader for all non-RFPM endpoints except the promo panel, sorted by name.
     */
    public static CursorLoader createCursorLoader(Context context) {
        // The null projection returns every column, so each row can go straight to fromCursor.
        // Rows are limited to non-RFPM rows other than promoPanel and sorted by name in ascending
        // order.
        return new CursorLoader(context, contentUri, null, "" + ElanContract.columnName + "!='promoPanel' AND " + ElanContract.columnIsRfpm + "=0", null, "" + columnName + " ASC");
    }

    /**
     * Selected local-network rows of one elan type, excluding promoPanel. The projection leaves
     * out fw_version and mac_address, so those fields stay unset on the results.
     */
    public static List<Device3> getSelectedByElanType(String deviceType) {
        List<Device3> result = new ArrayList<>();
        String[] projection = {columnId, columnName, columnIp, columnPort, columnIsSelected, columnChangesCounter,
                columnWsUrl, columnConfigurationUrl, columnDevicesUrl, columnRoomsUrl, columnFloorplanUrl,
                columnScenesUrl, columnIrUrl, columnEnergyUrl, columnGiomUrl, columnTemperatureUrl,
                columnActiveEnergy, columnActiveGiom, columnActiveTempSources, columnActiveTempSchedules,
                columnElanType, columnIsAvailable, columnSoftwareType, columnIsRfpm,
                columnLastAuthRefresh, columnPassword, columnUsername, columnCurrentTime,
                columnTimezone, columnRememberPassword, columnWeatherData, columnAuthToken};
        // The type is bound as the only selection argument, and the other conditions are literal,
        // which keeps the argument count at one.
        String where = columnIsSelected + "=1 AND " + columnElanType + "=? " +
                "AND " + columnName + "!='promoPanel' AND " + columnIsRfpm
                + "=0";
        Cursor c = Application.getResolver().query(contentUri, projection, where, new String[]{String.valueOf(deviceType)}, null);
        while (c.moveToNext()) {
            result.add(fromCursor(c));
        }

        c.close();
        return result;
    }

    /**
     * Returns all RFPM Elan connections from db (selected, not only available)
     */
    public static List<Device3> getSelectedRfpms() {
        // Selected RFPM rows other than promoPanel. The projection leaves out username and
        // mac_address, so those stay unset on the results.
        List<Device3> result = new ArrayList<>();
        String[] projection = {columnId, columnName, columnIp, columnPort, columnIsSelected, columnChangesCounter,
                columnWsUrl, columnConfigurationUrl, columnDevicesUrl, columnRoomsUrl, columnFloorplanUrl,
                columnScenesUrl, columnIrUrl, columnEnergyUrl, columnGiomUrl, columnTemperatureUrl,
                columnActiveEnergy, columnActiveGiom, columnActiveTempSources, columnActiveTempSchedules,
                columnElanType, columnIsAvailable, columnSoftwareType, columnSoftwareVersion, columnIsRfpm,
                columnLastAuthRefresh, columnPassword, columnCurrentTime,
                columnTimezone, columnRememberPassword, columnWeatherData, columnAuthToken};
        // Expands to isSelected=1 AND name!='promoPanel' AND isRfpm=1.
        String where = columnIsSelected + "=1 AND " + columnName + "!='promoPanel' AND " + columnIsRfpm
                + "=1";
        Cursor c = Application.getResolver().query(contentUri, projection, where, null, null);
        while (c.moveToNext()) {
            result.add(fromCursor(c));
        }

        c.close();
        return result;
    }
}
