/*
 * Runs as a background intent service that talks to one or more home-automation controllers over
 * HTTP. It pulls their configuration, devices, rooms, scenes, temperature data, schedules and
 * weather into the local tables. onHandleIntent sets the static currentConnection and hostAddress
 * for each selected connection and dispatches on the intent's request type; each loader then calls
 * requestJson, which returns either the parsed body or an object holding a "result" key. Loaders
 * share one retry pattern: error code 3 triggers a fresh login and another attempt, any code other
 * than 404 sets unauthorized, and exceptions count as failed attempts. ID lists kept in fields
 * collect keys across connections, so stale rows are pruned only during the last connection's
 * pass, and progress and failures reach the UI as broadcasts.
 */
package cz.dratemex.ihcmarf.network;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.widget.ActivityWidget;

import app.prefs.FeatureFlags;
import app.prefs.FirmwareConstants;
import app.prefs.Formats;
import app.prefs.ScheduleLimits;
import app.model.Channel;
import app.model.Device2;
import app.model.Device3;
import app.model.Place;
import app.model.Room;
import app.model.Scene;
import app.model.Schedule;
import app.model.Thermostat;
import app.model.ThermostatProgram;
import app.model.Zone;
import app.cloud.CommandSender;
import app.cloud.FirmwareUtils;
import app.loader.ChannelTable;
import app.loader.CursorMapper;
import app.loader.DeviceListAdapter;
import app.loader.DeviceTable;
import app.loader.ElanContract;
import app.loader.IconRepository;
import app.loader.PlaceTable;
import app.loader.ProductTypeTable;
import app.loader.RoomTypeTable;
import app.loader.SceneTable;
import app.loader.ScheduleContract;
import app.loader.ScheduleLoader;
import app.loader.TempScheduleTable;
import app.loader.TemperatureSourceTable;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * State is split between static fields, which the static requestJson also reads, and instance
 * fields that carry ID accumulators and status flags from one connection pass to the next within
 * an onHandleIntent run.
 */
public class RequestService extends IntentService {

    /**
     * Holds the current connection's "ip:port" without a scheme; for ip "host" and port 8080 it
     * reads "host:8080". loadWeather, loadAutomats, the states case and the Room, Scene and
     * Device2 constructors take it as given, so it must be set before any of them run.
     */
    public static String hostAddress = "";

    /*
        Currently selected Connection. Setup at beginning of onHandleIntent()
     */
    public static Device3 currentConnection;
    /**
     * Filled from ElanContract.getSelectedElans() at the start of each onHandleIntent; its size
     * decides which pass counts as the last one for pruning stale rows.
     */
    public static List<Device3> connections;
    /**
     * Index of the connection handled in the current pass; each reconciling loader compares it
     * with connections.size() - 1 and prunes and clears its ID list only when they match.
     */
    public int currentIndex = 0;

    /*
        Temporary variables for keeping information
     */
    public ArrayList<String> deviceIds = new ArrayList<>();
    /**
     * Each of these lists gathers keys over all passes of one run. With two connections whose
     * devices are A,B and C, deviceIds holds A,B,C when the second pass prunes the table, so
     * neither connection's rows are removed by the other's pass.
     */
    public ArrayList<String> deviceTypes = new ArrayList<>();
    public ArrayList<String> sceneTypes = new ArrayList<>();
    public ArrayList<String> roomIds = new ArrayList<>();
    public ArrayList<String> roomTypes = new ArrayList<>();
    public ArrayList<String> pendingIds = new ArrayList<>();
    public ArrayList<String> productTypes = new ArrayList<>();
    public ArrayList<String> sceneIds = new ArrayList<>();
    public ArrayList<String> automatIds = new ArrayList<>();
    public ArrayList<String> scheduleIds = new ArrayList<>();
    public ArrayList<String> sourceIds = new ArrayList<>();

    /*
        Boolean value indicating if incoming configuration has changed from current
     */
    public boolean configChanged = false;

    /*
        Set when the eLAN answers with an error other than an expired session or 404
     */
    public boolean unauthorized = false;

    /*
        True when an installation error has already been broadcast
     */
    public boolean installError = false;

    /*
     * Variables for promo mode, we are either in promo mode or not
     */
    public boolean promoMode = false;

    /**
     * Carried in the "requestType" extra; onHandleIntent switches on it, and types other than
     * install, weather and getAll are handled for the first connection only.
     */
    public enum RequestType {
        install,
        configuration,
        device,
        devices,
        irDevice,
        states,
        stateRoom,
        energy,
        checkErrors,
        automat,
        weather,
        getAll,
        testPing
    }

    /**
     * Used only to timestamp messages passed to Application.logError, in day.month.year
     * hours:minutes:seconds form with the default locale.
     */
    public DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());

    /**
     * Delegates to Formats.compareVersions; callers treat a negative result as the first version
     * being older than the second, in line with their log messages.
     */
    public static int compareVersions(String s1, String s2) {
        return Formats.compareVersions(s1, s2);
    }


    /**
     * The name given to the superclass labels the worker thread on which onHandleIntent runs.
     */
    public RequestService() {
        super("RequestService");
    }


    /**
     * Compare currently received counter (if it exists) to already known one (Device3.configCounter)
     *
     * Return true if the counter is equal or the request failed
     */
    public final boolean checkConfigCounter() {
        try {
            // Unlike fetchConfigCounter, a changed counter is written only to the "config_counter"
            // flag and configChanged, not to currentConnection.changesCounter, so
            // checkInstallation still sees the difference afterwards and takes its
            // changed-configuration path.
            JSONObject json = requestJson(currentConnection.configurationUrl);
            // An error object from requestJson carries "result", so a rejected request skips the
            // comparison and falls through to return true, as does any exception.
            if (!json.has("result")) {
                int counter = json.getInt("configuration changes counter");
                if (counter != currentConnection.changesCounter) {
                    Log.e(getClass().toString(), "compareCounterIsEqual");
                    FeatureFlags.INSTANCE.put("config_counter", counter);
                    configChanged = true;
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Application.logError(dateFormat.format(new Date()) + "\tcompareCounterIsEqual(): " + e);
        }
        return true;
    }


    /**
     * Downloads configuration files of eLAN
     * Saves the links in the currently selected Device
     *
     * @return True on success
     */
    public final boolean downloadConfig()
    {
        boolean success = false;
        boolean error = false;

        // Base API URL built from the stored ip and port. Its JSON lists the endpoint URLs;
        // notifications, configuration, devices, rooms, floorplans and scenes are required,
        // because getString throws when one is missing and the attempt then counts as failed.
        String hostConfig = "http://" + currentConnection.ip + ":" + currentConnection.port + "/api";

        // Reset so the flag reflects only this call; the install case reads it right after to tell
        // a rejected device from a network failure.
        unauthorized = false;

        int errorCount = 0;
        Device3 device = currentConnection;
        // Retries happen only after a session refresh: error becomes true on code 3 alone, and
        // errorCount++ < 2 allows at most three attempts. A first attempt that throws leaves error
        // false and ends the loop at once.
        do {
            try {
                JSONObject json = RequestService.requestJson(hostConfig);

                if (!json.has("result")) {
                    device.wsUrl = json.getString("notifications");
                    device.configurationUrl = json.getString("configuration");
                    device.devicesUrl = json.getString("devices");
                    device.roomsUrl = json.getString("rooms");
                    device.floorplanUrl = json.getString("floorplans");
                    device.scenesUrl = json.getString("scenes");

                    // Optional endpoints are written only when listed, so otherwise the device
                    // object keeps whatever values it already had.
                    if (json.has("ir")) {
                        device.irUrl = json.getString("ir");
                    }

                    if (json.has("energy")) {
                        device.energyUrl = json.getString("energy");
                    }

                    if (json.has("giom")) {
                        device.giomUrl = json.getString("giom");
                    }

                    if (json.has("temperature")) {
                        device.temperatureUrl = json.getString("temperature");
                    }

                    if (json.has("automat")) {
                        FeatureFlags.INSTANCE.put("AUTOMAT_URL", json.getString("automat") + "/schedules");
                    }

                    // Energy metering is enabled only when activeEnergy is exactly 1, and its URL
                    // is built from the base API URL rather than taken from the "energy" entry.
                    if (device.activeEnergy == 1) {
                        FeatureFlags.INSTANCE.put("ENERGY_METERING", hostConfig + "/energy/energy");
                        FeatureFlags.INSTANCE.put(getString(R.string.energyKey), true);
                    } else {
                        FeatureFlags.INSTANCE.put(getString(R.string.energyKey), false);
                    }

                    // Save to database
                    ElanContract.saveElan(device);

                    CommandSender.INSTANCE.refresh();
                    success = true;
                    error = false;
                } else {
                    // Code 3 in the error body marks an expired session: a new token is fetched
                    // and stored, and error = true keeps the loop running.
                    if (getErrorCode(json) == 3) {
                        //refresh session and repeat
                        currentConnection.authToken = login(currentConnection);
                        ElanContract.updateAuthToken(currentConnection.authToken, currentConnection.id);
                        success = false;
                        error = true;
                    } else if (getErrorCode(json) != 404) {
                        // Any code other than 3 and 404 marks the device unauthorized; success is
                        // set so the loop stops and no installation error is broadcast, leaving
                        // the caller to check unauthorized itself.
                        unauthorized = true;
                        success = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Application.logError(dateFormat.format(new Date()) + "\tdownloadConfig(): " + e);

                success = false;
            }
        } while (error && !success && errorCount++ < 2);

        //install error, when not successfully loaded and not unauthorized
        if (!success && !unauthorized && !installError) {
            // installError guards the broadcast, so INSTALLATION_ERROR goes out at most once until
            // onHandleIntent or fetchConfigCounter clears the flag.
            installError = true;
            Intent i = new Intent(getPackageName() + "INSTALLATION_ERROR");
            sendBroadcast(i);
        }

        return success;
    }


    /**
     * Downloads basic information from API
     * Information about firmware version, Api version, IR or RF
     *
     * @return True on success
     */
    public final boolean downloadInfo() {
        boolean success = false;

        String hostConfig = "http://" + currentConnection.ip + ":" + currentConnection.port + "/api";

        unauthorized = false;

        // Allows two attempts: the loop breaks on success or once errorCount has reached 1.
        int errorCount = 0;

        do {
            try {
                JSONObject json = requestJson(hostConfig);
                if (!json.has("result")) {

                    // When the version fields are nested in an "info" object, reading continues
                    // from it, so "API version" below is also read from that object.
                    if (json.has("info")) {
                        json = json.getJSONObject("info");
                    }

                    Device3 device = currentConnection;

                    // The first firmware name whose "<name> version" key is present decides
                    // elanType and fwType, and the break stops the search; when none matches, the
                    // firmware fields keep their old values.
                    for (String firmware : FirmwareConstants.FIRMWARE_NAMES) {
                        if (json.has(firmware + " version")) {
                            if (firmware.equals("ELAN-IR")) {
                                device.elanType = "ir";
                            } else {
                                device.elanType = "rf";
                            }

                            String newVersion = json.getString(firmware + " version");
                            // The stored value is looked up by the firmware type saved on an
                            // earlier run, since device.fwType is only reassigned further down.
                            String currentVersion = FirmwareUtils.getStoredValue(device.fwType, getApplicationContext());

                            int compareResult = Formats.compareVersions(newVersion, currentVersion);

                            // A negative comparison means the reported version is older than the
                            // stored one, so an update is flagged; a missing stored value or an
                            // empty reported version always clears the flag.
                            if (compareResult < 0 && currentVersion != null && !newVersion.equals("")) {
                                /*
                                 * if result is negative - newer firmware available
                                 */
                                Log.d(getClass().toString(), "New version available");
                                FeatureFlags.INSTANCE.put("pref_update_available", true);
                            } else {
                                FeatureFlags.INSTANCE.put("pref_update_available", false);
                            }

                            FeatureFlags.INSTANCE.put("FW_VERSION", newVersion);

                            device.fwVersion = newVersion;
                            currentConnection.fwVersion = newVersion;

                            String firmwareType = "";
                            // Non-IR devices get the "-BLACK" suffix unless NO_BLACK_SUFFIX is
                            // set; for firmware name N an RF device ends up with type N-BLACK
                            // while IR keeps N. The FW_TYPE flag holds only the suffix.
                            if ((!FirmwareConstants.NO_BLACK_SUFFIX) && !device.elanType.equals("ir")) {
                                firmwareType = "-BLACK";
                            }

                            device.fwType = firmware + firmwareType;

                            FeatureFlags.INSTANCE.put("FW_TYPE", firmwareType);

                            break;
                        }
                    }

                    // A response without "API version" makes getString throw, so the attempt
                    // counts as failed even though the firmware fields were already set on the
                    // device.
                    device.apiVersion = json.getString("API version");

                    // send intent for checking new firmware version
                    if (RequestService.compareVersions(currentConnection.fwVersion, "2.9.068") < 0) {
                        // Reached for firmware below 2.9.068: the old-API broadcast is sent only
                        // for RF devices with a known firmware version, so an older IR device gets
                        // neither broadcast.
                        if (currentConnection.elanType.equals("rf") && !TextUtils.isEmpty(currentConnection.fwVersion)) {
                            Intent i = new Intent(getPackageName() + "intent_elan_api_old");
                            sendBroadcast(i);
                        }
                    } else {
                        Intent i = new Intent(getPackageName() + "intent_elan_api_not_old");
                        sendBroadcast(i);
                    }

                    // Save to database
                    ElanContract.saveElan(device);

                    // The same API version string is stored as a flag after the device row is
                    // saved.
                    FeatureFlags.INSTANCE.put("API_VERSION", json.getString("API version"));

                    success = true;
                } else {
                    if (getErrorCode(json) == 3) {
                        //refresh session and repeat
                        currentConnection.authToken = login(currentConnection);
                        ElanContract.updateAuthToken(currentConnection.authToken, currentConnection.id);
                        success = false;
                    } else if (getErrorCode(json) != 404) {
                        unauthorized = true;
                        success = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Application.logError(dateFormat.format(new Date()) + "\tdownloadInfo(): " + e);
                success = false;
            }

            // Unauthorized also ends the loop, because success is set on that branch.
            if (success || errorCount == 1) {
                break;
            }
            ++errorCount;
        } while (true);

        //install error, when not successfully loaded and not unauthorized
        if (!success && !unauthorized && !installError) {
            installError = true;
            Intent i = new Intent(getPackageName() + "INSTALLATION_ERROR");
            sendBroadcast(i);
        }
        return success;
    }


    /**
     * Reloads everything for the current connection. loadDevices itself reloads scenes and rooms
     * once devices are stored, so rooms get their device links even though loadRooms already ran
     * here. The type URLs come from flags written by checkInstallation, while the type loaders
     * read their labels from resources.
     */
    public final void loadAll() {
        loadScenes();
        loadRooms();
        loadDevices(false);

        loadFloorplans(currentConnection.floorplanUrl);
        loadDeviceTypes(FeatureFlags.INSTANCE.getString("DEVICE_TYPES_URL"));
        loadProductTypes(FeatureFlags.INSTANCE.getString("PRODUCT_TYPES_URL"));
        loadSceneTypes();
        loadRoomTypes(FeatureFlags.INSTANCE.getString("ROOM_TYPES_URL"));

        // Temperature sources, temperature schedules and automats are loaded only for non-IR
        // connections; a null type skips them as well.
        if (currentConnection.elanType != null && !currentConnection.elanType.equalsIgnoreCase("ir")) {
            loadSources(FeatureFlags.INSTANCE.getString("TEMP_SOURCES"));
            loadSchedules(FeatureFlags.INSTANCE.getString("TEMP_SCHEDULES"));

            // AUTOMAT_URL is written by downloadConfig only when the API lists an automat
            // endpoint; loadAutomats(null) then builds its own URL from hostAddress.
            if (!FeatureFlags.INSTANCE.getString("AUTOMAT_URL").isEmpty()) {
                loadAutomats(null);
            }
        }
    }

    /**
     * Configuration counter request
     * Stores the current configuration counter of the eLAN
     */
    public final void fetchConfigCounter() {
        boolean success = false;
        // Both flags are cleared here, so a later installation failure can broadcast
        // INSTALLATION_ERROR again.
        unauthorized = false;
        installError = false;

        // Up to three attempts, ending on success or when tryCount reaches 2.
        int tryCount = 0;
        do {
            Device3 device = currentConnection;

            try {
                JSONObject json = RequestService.requestJson(device.configurationUrl);
                if (!json.has("result")) {
                    int cCounter = json.getInt("configuration changes counter");
                    // Unlike checkConfigCounter, the new counter is stored on the device and
                    // saved, so a checkInstallation that follows sees no change and takes its
                    // plain reload path.
                    device.changesCounter = cCounter;
                    ElanContract.saveElan(device);

                    FeatureFlags.INSTANCE.put("config_counter", cCounter);

                    success = true;
                } else {
                    if (getErrorCode(json) == 3) {
                        //refresh session and repeat
                        currentConnection.authToken = login(currentConnection);
                        ElanContract.updateAuthToken(currentConnection.authToken, currentConnection.id);
                        success = false;
                    } else if (getErrorCode(json) != 404) {
                        unauthorized = true;
                        success = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Application.logError(dateFormat.format(new Date()) + "\tgetConfigCounter(): " + e);

                success = false;
            }
            if (success || tryCount == 2) {
                break;
            }
            ++tryCount;
        } while (true);
    }




    /*
     * Getting list of rooms
     * Response contains url for each room
     * For IR eLANs an IR room is created first with all IR devices in it
     * Each room is then loaded with loadRoom(url, key)
     */
    public final void loadRooms() {
        boolean success = false;

        int errorCount = 0;

        do {
            // Up to three attempts, ending on success, unauthorized or when errorCount reaches 2.
            Log.e(RequestService.class.toString(), "Getting room");
            try {
                JSONObject json = requestJson(currentConnection.roomsUrl);

                if (!json.has("result")) {
                    Iterator<String> iter = json.keys();

                    /*
                     * IR part, make room object and so on
                     */
                    if (currentConnection.elanType != null && currentConnection.elanType.equals("ir")) {
                        // For IR connections a synthetic room keyed by the connection name is
                        // saved first, with a fixed living-room type and the "ir" prefix, and its
                        // zones are rebuilt from every stored device whose product type is "IR".
                        Room room = new Room();
                        room.houseId = currentConnection.name;
                        room.label = "IR " + getString(R.string.roomTitle);
                        room.ownerId = RequestService.hostAddress;

                        room.type = Room.RoomType.living_room;
                        room.imageUrl = "null";
                        room.rfPrefix = "ir";

                        CursorMapper.save(room);

                        // The synthetic key joins roomIds so the final pruning keeps this room.
                        roomIds.add(currentConnection.name);

                        // Zones and places of the room are cleared before re-adding, so the loop
                        // below leaves exactly one zone per IR device, each with null coordinates.
                        ScheduleLoader.deleteByRoom(room.houseId);
                        PlaceTable.deleteByRoom(room.houseId);

                        for (Device2 device : DeviceTable.getAll(this.getContentResolver())) {
                            if (device.productType.equals("IR")) {
                                ScheduleLoader.saveZone(new Zone(
                                        null,
                                        room.houseId,
                                        device.uid));
                            }
                        }
                    }//END IR PART

                    // Each key is a room id whose entry carries a "url"; loadRoom fetches and
                    // stores it, and the key is recorded for pruning even when that fetch failed,
                    // since loadRoom swallows its own errors.
                    while (iter.hasNext()) {
                        String key = iter.next();

                        JSONObject rJson = json.getJSONObject(key);
                        loadRoom(rJson.getString("url"), key);

                        roomIds.add(key);
                    }
                    // Pruning runs only on the last connection's pass. With rooms A,B from the
                    // first connection and C from the second, roomIds holds A,B,C at index 1 and
                    // every other stored room is deleted; when configChanged is set, every stored
                    // room id is added first, so nothing is deleted.
                    if ((currentIndex == connections.size() - 1)) {
                        if (configChanged) {
                            for (Room e : CursorMapper.getAll()) {
                                if (!roomIds.contains(e.houseId)) {
                                    roomIds.add(e.houseId);
                                }
                            }
                        }
                        CursorMapper.deleteExcludingIds(roomIds);
                        roomIds.clear();
                    }
                    success = true;
                } else {
                    if (getErrorCode(json) == 3) {
                        //refresh session and repeat
                        currentConnection.authToken = login(currentConnection);
                        ElanContract.updateAuthToken(currentConnection.authToken, currentConnection.id);
                        success = false;
                    } else if (getErrorCode(json) != 404) {
                        unauthorized = true;
                        success = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Application.logError(dateFormat.format(new Date()) + "\tgetRooms(): " + e);

                success = false;
            }

            if (success || errorCount == 2) {
                break;
            }
            ++errorCount;
        } while (true);
    }


    /**
     * Saves scene types from resources
     */
    public final void loadSceneTypes() {
        Log.d(RequestService.class.toString(), "SceneTypes");
        Resources resources = Application.getContext().getResources();

        // Every resource label is saved and collected; on the last pass the table is replaced by
        // the collected list, extended with all stored labels when configChanged is set.
        for (String s : resources.getStringArray(R.array.sceneTypes)) {
            IconRepository.save(s);
            sceneTypes.add(s);

            Log.d(RequestService.class.toString(), s);
        }

        if (currentIndex == connections.size() - 1) {
            if (configChanged) {
                for (String label : IconRepository.getAll()) {
                    if (!sceneTypes.contains(label))
                        sceneTypes.add(label);
                }
            }
            IconRepository.replaceAll(sceneTypes);
            sceneTypes.clear();
        }
    }


    /**
     * Getting list of scenes
     * Response contains url for each scene
     * Each scene is then loaded with loadScene(url, key)
     */
    public final void loadScenes() {
        boolean success = false;

        int errorCount = 0;

        do {
            try {
                JSONObject json = RequestService.requestJson(currentConnection.scenesUrl);

                if (!json.has("result")) {

                    Iterator<String> iter = json.keys();

                    while (iter.hasNext()) {
                        String key = iter.next();

                        // Here each key maps directly to the scene's URL string, unlike rooms and
                        // devices, whose entries are objects holding a "url" field.
                        String sURL = json.getString(key);
                        loadScene(sURL, key);

                        sceneIds.add(key);
                    }

                    if (currentIndex == connections.size() - 1) {
                        if (configChanged) {
                            // Only scenes from listByCloud(false) are added back when
                            // configChanged is set, and the pruning call receives the scene keys
                            // as server ids.
                            for (Scene e : SceneTable.listByCloud(false)) {
                                if (!sceneIds.contains(e.key)) {
                                    sceneIds.add(e.key);
                                }
                            }
                        }
                        SceneTable.deleteExcludingServerIds(sceneIds);
                        sceneIds.clear();
                    }

                    success = true;
                } else {
                    if (getErrorCode(json) == 3) {
                        //refresh session and repeat
                        currentConnection.authToken = login(currentConnection);
                        ElanContract.updateAuthToken(currentConnection.authToken, currentConnection.id);
                        success = false;
                    } else if (getErrorCode(json) != 404) {
                        unauthorized = true;
                        success = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Application.logError(dateFormat.format(new Date()) + "\tgetScenes(): " + e);

                success = false;
            }

            if (success || errorCount == 2) {
                break;
            }
            ++errorCount;
        } while (true);
    }


    /**
     * Loads temperature sources and schedules
     */
    public final void loadTemperatures() {
        boolean success = false;

        int errorCount = 0;

        do {
            // The request runs only when the connection has a temperature URL.
            if (currentConnection.temperatureUrl != null) {
                try {
                    // Request
                    JSONObject json = requestJson(currentConnection.temperatureUrl);

                    // Processing result
                    if (!json.has("result")) {

                        // Get sources
                        loadSources(json.getString("sources"));

                        // Get schedules
                        loadSchedules(json.getString("schedules"));

                        // The sources and schedules URLs are stored only after both loads, so
                        // loadAll can reuse them; if the response lacks either key, getString
                        // throws and the flags keep their previous values.
                        FeatureFlags.INSTANCE.put("TEMP_SOURCES", json.getString("sources"));
                        FeatureFlags.INSTANCE.put("TEMP_SCHEDULES", json.getString("schedules"));

                        success = true;
                    } else {
                        if (getErrorCode(json) == 3) {
                            //refresh session and repeat
                            currentConnection.authToken = login(currentConnection);
                            ElanContract.updateAuthToken(currentConnection.authToken, currentConnection.id);
                            success = false;
                        } else if (getErrorCode(json) != 404) {
                            unauthorized = true;
                            success = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Application.logError(dateFormat.format(new Date()) + "\tgetTemperatures(): " + e);

                    success = false;
                }
            }
            if (success || errorCount == 2) {
                break;
            }
            ++errorCount;

        } while (true);
    }



    /*
     * Getting state information of one device
     */
    public final void loadStates(String itemUrl) {
        boolean success = false;

        // Check if device is ir
        if (currentConnection.elanType.equalsIgnoreCase("ir")) {
            // States are never requested for IR connections.
            return;
        }

        int errorCount = 0;

        do {
            try {
                int index = itemUrl.lastIndexOf("/");
                String serverId = itemUrl.substring(index + 1);

                // Request for state
                JSONObject json = RequestService.requestJson(itemUrl + "/state");

                if (!json.has("result")) {
                    // The stored row is updated from the state JSON before the device is read back
                    // below, so the follow-up checks see the new state.
                    DeviceTable.updateStateFromJson(json, serverId);

                    success = true;

                    Log.e(getClass().toString(), itemUrl + "/state - COMPLETE");


                    // Thermometers, temperature regulation areas and HeatCoolArea products pass
                    // the raw state JSON to Application.updateDeviceState; a device with
                    // inProgress set also triggers a widget update broadcast.
                    Device2 device = DeviceTable.getByServerId(serverId);
                    if (device != null) {

                        if (device.type == Device2.DeviceKind.thermometer
                                || device.type == Device2.DeviceKind.temperatureRegulationArea) {
                            Application.updateDeviceState(currentConnection, device, json.toString());
                        }

                        if (device.productType.equalsIgnoreCase("HeatCoolArea")) {
                            Application.updateDeviceState(currentConnection, device, json.toString());

                            if (json.has("temperature") && json.get("temperature") != null) {
                                Object temperature = json.get("temperature");

                                if (temperature != JSONObject.NULL) {
                                }
                            }
                        }

                        if (device.inProgress) {
                            Intent i = new Intent(this, ActivityWidget.class).setAction(ActivityWidget.ACTION_UPDATE);
                            sendBroadcast(i);
                        }
                    }
                } else {
                    if (getErrorCode(json) == 3) {
                        //refresh session and repeat
                        currentConnection.authToken = login(currentConnection);
                        ElanContract.updateAuthToken(currentConnection.authToken, currentConnection.id);
                        success = false;
                    } else if (getErrorCode(json) != 404) {
                        unauthorized = true;
                        success = true;
                    }

                    // Logged for every error object, including the unauthorized case that ends the
                    // loop.
                    Log.e(getClass().toString(), itemUrl + "/state - FAILED");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Application.logError(dateFormat.format(new Date()) + "\tgetStates(): " + e);
                Log.e(RequestService.class.toString(), itemUrl + "/state - FAILED");
                success = false;
            }

            if (success || errorCount == 2) {
                break;
            }
            ++errorCount;
        } while (true);
    }


    /**
     * Logs in again with the current connection's credentials and persists the returned cookie;
     * login returns an empty string on failure, and that then replaces the stored token.
     */
    public final void refreshSession() {
        Device3 device = currentConnection;
        device.authToken = login(device);

        ElanContract.updateAuthToken(device.authToken, device.id);
    }

    /**
     * Tries to contact eLAN API through http
     *
     * @return True unless the request fails or returns error code 0
     */
    public final boolean pingElan() {
        String hostConfig = "http://" + currentConnection.ip + ":" + currentConnection.port + "/api";
        boolean online = false;

        try {
            JSONObject json = requestJson(hostConfig);

            // Only an error whose code is 0 counts as offline; any other error object, such as one
            // with code 3, still marks the connection available. A null result from requestJson
            // also ends in the catch.
            if (json.has("result") && getErrorCode(json) == 0) {
                throw new Exception();
            }

            // Availability is written in both outcomes, so a failed ping persists available =
            // false as well.
            currentConnection.available = true;
            ElanContract.updateAvailability(currentConnection);
            online = true;
        } catch (Exception e) {
            e.printStackTrace();
            Application.logError(dateFormat.format(new Date()) + "\tping(): " + e);

            currentConnection.available = false;
            ElanContract.updateAvailability(currentConnection);
        }

        return online;
    }

    /**
     * Handles one intent per call on the service's worker thread. Each pass sets currentIndex,
     * hostAddress and currentConnection, runs the install pre-checks and then switches on the
     * request type. Breaks inside the switch end only the switch, while the breaks placed before
     * it leave the whole loop.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        try {
            // Without the selected list nothing can be processed, so a failure here ends the call
            // with no broadcast at all.
            connections = ElanContract.getSelectedElans();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Cleared once per intent; checkConfigCounter or checkInstallation may set it during a
        // pass, and it then stays set for later passes, widening the pruning lists so stored rows
        // are kept.
        configChanged = false;

        // The promo flag is stored as the string "true" by the install case and compared ignoring
        // case; in promo mode the loop makes a single pass whatever the list size.
        if (FeatureFlags.INSTANCE.getString("isPromo").equalsIgnoreCase("true")) {
            promoMode = true;
        } else {
            promoMode = false;
        }

        // ============== PROGRAM FLOW ARCHITECTURE ==============//
        for (int i = 0; i < (promoMode ? 1 : connections.size()); i++) {

            // Setting up current connection parameters
            currentIndex = i;

            // Built from the connection of this pass; loaders that assemble URLs themselves read
            // it instead of the connection object.
            hostAddress = connections.get(i).ip + ":" + connections.get(i).port;
            hostAddress = connections.get(i).ip + ":" + connections.get(i).port;

            currentConnection = connections.get(i);
            if (configChanged) {
                configChanged = true;
            }
            // Promo mode uses the first entry of ElanContract.getAllNonRfpm(); only when that list
            // is empty is a promo device built from string resources and saved.
            if (promoMode) {
                if (i == 1) {
                    break;
                }
                if (ElanContract.getAllNonRfpm().size() > 0) {
                    currentConnection = ElanContract.getAllNonRfpm().get(0);
                } else {
                    hostAddress = Application.getStringRes(Application.isSppDevice() ? R.string.promoSPPElanIP : R.string.promoElanIP);
                    Device3 promoDevice = new Device3();

                    promoDevice.name = "promoPanel";
                    promoDevice.elanType = "rf";

                    // The address resource is split at its last colon, so "host:8080" gives ip
                    // "host" and port 8080; a value without a colon makes substring throw, ending
                    // the call.
                    promoDevice.ip = hostAddress.substring(0, hostAddress.lastIndexOf(":"));
                    promoDevice.port = Integer.parseInt(hostAddress.substring(hostAddress.lastIndexOf(":") + 1, hostAddress.length()));

                    promoDevice.promo = true;

                    promoDevice.username = getString(Application.isSppDevice() ? R.string.promoSPPElanIPUsername : R.string.promoElanIPUsername);
                    promoDevice.password = getString(Application.isSppDevice() ? R.string.promoSPPElanIPPassword : R.string.promoElanIPPassword);

                    // keepData set to true makes the non-promo install path skip the per-IP
                    // deletion for this device.
                    promoDevice.keepData = true;

                    ElanContract.saveElan(promoDevice);
                    currentConnection = promoDevice;
                }
            } else if ((RequestType) intent.getSerializableExtra("requestType") != RequestType.install
                    && (RequestType) intent.getSerializableExtra("requestType") != RequestType.weather
                    && (RequestType) intent.getSerializableExtra("requestType") != RequestType.getAll) {
                // Request types other than install, weather and getAll are handled for the first
                // connection only; the second pass leaves the loop here.
                if (i > 0)
                    break;
            }

            // Cleared per connection so each one can report its own installation error.
            installError = false;

            // when installing from the eLAN list, refresh the session and then ping
            if ((RequestType) intent.getSerializableExtra("requestType") == RequestType.install &&
                    intent.hasExtra("fromElanList")) {

                // Install started from the connection list sends INSTALLATION_BEGIN here,
                // refreshes the session and pings; a failed ping broadcasts INSTALLATION_ERROR and
                // leaves the loop, so later connections are not installed.
                Intent start = new Intent(getPackageName() + "INSTALLATION_BEGIN");
                sendBroadcast(start);

                refreshSession();
                if (!pingElan()) {
                    installError = true;
                    Intent errorIntent = new Intent(getPackageName() + "INSTALLATION_ERROR");
                    sendBroadcast(errorIntent);
                    break;
                }
            } else if ((RequestType) intent.getSerializableExtra("requestType") == RequestType.install && Application.isLocalMode()) {
                refreshSession();
                if (!pingElan()) {
                    installError = true;
                    Intent errorIntent = new Intent(getPackageName() + "INSTALLATION_ERROR");
                    sendBroadcast(errorIntent);
                    break;
                }
            }

            try {
                // A missing requestType extra makes the switch throw a NullPointerException when
                // it reads the enum, which the catch below logs.
                switch ((RequestType) intent.getSerializableExtra("requestType")) {

                    // ---------------------------------------------------------------------------------------
                    // -----------------------------------  INSTALLATION ------------------------------------
                    // ---------------------------------------------------------------------------------------
                    case install:

                        // Promo install wipes every local table and all flags unless in local
                        // mode, then stores isPromo; clearAll runs before the put, so the promo
                        // flag survives it.
                        if (promoMode) {
                            if (i == 1) {
                                break;

                            } else {

                                if (!Application.isLocalMode()) {
                                    ScheduleLoader.deleteAll();
                                    PlaceTable.deleteAll();
                                    CursorMapper.deleteAll();
                                    DeviceTable.deleteAll();
                                    SceneTable.deleteByCloud(false);
                                    ChannelTable.deleteAll();
                                    RoomTypeTable.deleteAll();
                                    DeviceListAdapter.deleteAll();
                                    ProductTypeTable.deleteAll();
                                    TemperatureSourceTable.deleteAll();
                                    TempScheduleTable.deleteAll();
                                    ScheduleContract.deleteByCloudFlag(false);
                                    FeatureFlags.INSTANCE.clearAll();
                                }

                                FeatureFlags.INSTANCE.put("isPromo", "true");
                            }
                        } else if (!currentConnection.keepData) {
                            // Outside promo mode, a connection without keepData loses all rows
                            // tied to its IP: zones of its rooms first, while the rooms can still
                            // be listed, then rooms, devices, scenes, temperature sources and
                            // schedules, and automat schedules.
                            for (Room e : CursorMapper.getAll()) {
                                if (e.ownerId.equals(currentConnection.ip))
                                    ScheduleLoader.deleteByRoom(e.houseId);
                            }
                            CursorMapper.deleteByElanIp(currentConnection.ip);
                            DeviceTable.deleteByElanIp(currentConnection.ip);
                            SceneTable.deleteByElanIp(currentConnection.ip);
                            TemperatureSourceTable.deleteByElanIp(currentConnection.ip);
                            TempScheduleTable.deleteByElanIp(currentConnection.ip);
                            ScheduleContract.deleteByElanIp(currentConnection.ip);
                        }

                        // Get api version, firmware and ir radio type check
                        downloadInfo();
                        // downloadInfo fills apiVersion and fwVersion used here; if it failed, the
                        // values already on the device are compared instead.
                        int compare = compareVersions(currentConnection.apiVersion, "0.4");
                        int compareSPP = compareVersions(currentConnection.fwVersion, "2.9.068");

                        // Only results 0 and 1 count as a supported API. The full install runs
                        // when no configuration URL is known yet or checkConfigCounter reports a
                        // changed counter; otherwise nothing is reloaded for this connection.
                        if (compare == 0 || compare == 1) {

                            if (currentConnection.configurationUrl == null || !checkConfigCounter()) {
                                // if not started from the eLAN list
                                if (!intent.hasExtra("fromElanList") && !installError) {
                                    Intent start = new Intent(getPackageName() + "INSTALLATION_BEGIN");
                                    sendBroadcast(start);
                                }

                                // downloadConfig also returns true when unauthorized, so the flag
                                // is checked next; checkInstallation then reloads all data and may
                                // itself set unauthorized.
                                if (downloadConfig()) {
                                    if (!unauthorized) {
                                        checkInstallation();
                                        if (!unauthorized) {

                                            if (!installError) {
                                                Intent finished = new Intent(getPackageName() + "INSTALLATION_SUCCESFULL");
                                                sendBroadcast(finished);
                                            }
                                            Log.d(getClass().toString(), "API VERSIONS OK -> INTENT_CONNECTED_TO_ELAN");

                                            Intent intentConnected = new Intent(getPackageName() + "intent_connected");
                                            sendBroadcast(intentConnected);

                                        } else {
                                            Log.d(getClass().toString(), "UNAUTHORIZED");
                                            Intent broadcastIntent = new Intent(getPackageName() + "UNAUTHORIZED_DEVICE");
                                            sendBroadcast(broadcastIntent);
                                            // These breaks leave only the switch, so the firmware
                                            // broadcasts below are skipped and the loop continues
                                            // with the next connection.
                                            break;
                                        }
                                    } else { //unauthorized==true
                                        Log.d(getClass().toString(), "UNAUTHORIZED");
                                        Intent broadcastIntent = new Intent(getPackageName() + "UNAUTHORIZED_DEVICE");
                                        sendBroadcast(broadcastIntent);
                                        break;
                                    }
                                } else {
                                    if (unauthorized) {
                                        Log.d(getClass().toString(), "UNAUTHORIZED");
                                        Intent broadcastIntent = new Intent(getPackageName() + "UNAUTHORIZED_DEVICE");
                                        sendBroadcast(broadcastIntent);
                                    } else if (!installError) {
                                        installError = true;
                                        Intent broadcastIntent = new Intent(getPackageName() + "INSTALLATION_ERROR");
                                        sendBroadcast(broadcastIntent);
                                    }
                                    break;
                                }
                            }
                        } else if (compare < 0) { //elan api is older
                            // Older API: only RF devices with a known firmware version get the
                            // broadcast; IR devices get none.
                            Log.d(getClass().toString(), "ELAN API IS OLDER THAN APP API -> INTENT_ELAN_API_OLD");
                            if (currentConnection.elanType.equals("rf") && !TextUtils.isEmpty(currentConnection.fwVersion)) {
                                Intent broadcastIntent = new Intent(getPackageName() + "intent_elan_api_old");
                                sendBroadcast(broadcastIntent);
                            }
                        } else { //app api is older
                            // Newer API than the app supports: the same RF-only rule applies to
                            // this broadcast.
                            Log.d(getClass().toString(), "APP API IS OLDER THAN ELAN API -> INTENT_APP_API_OLD");
                            if (currentConnection.elanType.equals("rf") && !TextUtils.isEmpty(currentConnection.fwVersion)) {
                                Intent broadcastIntent = new Intent(getPackageName() + "intent_app_api_old");
                                sendBroadcast(broadcastIntent);
                            }
                        }

                        // Send intent for checking new firmware version
                        if (compareSPP < 0) {
                            // Unlike downloadInfo, this path sends the old-firmware broadcast for
                            // RF devices even when fwVersion is empty.
                            if (currentConnection.elanType.equals("rf")) {
                                Intent broadcastIntent = new Intent(getPackageName() + "intent_elan_api_old");
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent(getPackageName() + "intent_elan_api_not_old");
                            sendBroadcast(broadcastIntent);
                        }

                        break;
                    // ---------------------------------------------------------------------------------------
                    // -----------------------------------  CONFIGURATION ------------------------------------
                    // ---------------------------------------------------------------------------------------
                    case configuration:
                        // The URL extra names the changed resource; without it everything is
                        // reloaded.
                        String configUrl = intent.getStringExtra("url");

                        Intent loadingBeginCloud = new Intent("LOADING_BEGIN");
                        sendBroadcast(loadingBeginCloud);

                        if (configUrl != null) {
                            // Moving i to the last index ends the loop after this pass;
                            // currentIndex keeps the value set at the top of the pass.
                            i = connections.size() - 1;

                            hostAddress = configUrl.substring(7, configUrl.lastIndexOf("/api"));
                            if (hostAddress.contains(":")) {
                                currentConnection = ElanContract.getByIp(hostAddress.substring(0, hostAddress.lastIndexOf(":")));
                            } else {
                                currentConnection = ElanContract.getByIp(hostAddress);
                            }

                            // The connection that CommandSender finds for the URL is the one used,
                            // and hostAddress is rebuilt from its ip and port.
                            currentConnection = CommandSender.findConnection(configUrl);
                            hostAddress = currentConnection.ip + ":" + currentConnection.port;

                            Log.e(getClass().toString(), configUrl);

                            // The counter is fetched both before and after the reload, so the
                            // device ends up holding the server's current value.
                            fetchConfigCounter();

                            // Branch order matters: "/api/temperature/sources" is tested before
                            // the bare "/sources" form, and a URL containing
                            // "/api/automat/schedules/" with an alias loads just that automat.
                            // Equality tests compare against type URLs stored by
                            // checkInstallation, and a URL matching nothing reloads everything
                            // unless it contains "/api/ir".
                            if (configUrl.contains("/api/devices")) {
                                loadDevices(false);
                            } else if (configUrl.contains("/api/rooms")) {
                                loadRooms();
                            } else if (configUrl.equals(FeatureFlags.INSTANCE.getString("FLOORPLAN_URL"))) {
                                loadFloorplans(configUrl);
                            } else if (configUrl.contains("/api/scenes")) {
                                loadScenes();
                                Intent widgetUpdate = new Intent(Application.getContext(), ActivityWidget.class).setAction(ActivityWidget.ACTION_UPDATE);
                                sendBroadcast(widgetUpdate);
                            } else if (configUrl.equals(FeatureFlags.INSTANCE.getString("DEVICE_TYPES_URL"))) {
                                loadDeviceTypes(configUrl);
                                loadSceneTypes();
                            } else if (configUrl.equals(FeatureFlags.INSTANCE.getString("PRODUCT_TYPES_URL"))) {
                                loadProductTypes(configUrl);
                            } else if (configUrl.equals(FeatureFlags.INSTANCE.getString("ROOM_TYPES_URL"))) {
                                loadRoomTypes(configUrl);
                            } else if (configUrl.contains("/api/temperature/sources")) {
                                loadSources(configUrl);
                            } else if (configUrl.contains("/sources")) {
                                loadSources(configUrl.substring(0, configUrl.lastIndexOf("/sources")) + "/temperature/sources");
                            } else if (configUrl.contains("/api/temperature/schedules")) {
                                loadSchedules(configUrl);
                            } else if (configUrl.contains("/api/schedules")) {
                                loadSchedules(configUrl.substring(0, configUrl.lastIndexOf("/schedules")) + "/temperature/schedules");
                            } else if (configUrl.contains("/api/automat/schedules")) {
                                if (configUrl.contains("/api/automat/schedules/")) {
                                    // The alias is the text after the last slash, for example
                                    // "abc" in ".../api/automat/schedules/abc".
                                    loadSingleAutomat(configUrl, configUrl.substring(configUrl.lastIndexOf("/") + 1, configUrl.length()));
                                } else {
                                    loadAutomats(configUrl);
                                }
                            } else if (configUrl.contains("/api/configuration/firmware")) {
                                downloadInfo();
                            } else if (configUrl.contains("/api/weather")) {
                                loadWeather();
                            } else if (!configUrl.contains("/api/ir")) {
                                loadAll();
                            }
                        } else {
                            loadAll();
                        }

                        fetchConfigCounter();

                        break;
                    // ---------------------------------------------------------------------------------------
                    // -----------------------------------  ALL ------------------------------------
                    // ---------------------------------------------------------------------------------------
                    case getAll:
                        Intent loadingBegin = new Intent("LOADING_BEGIN");
                        sendBroadcast(loadingBegin);

                        // fetchConfigCounter stores the current counter first, so
                        // checkInstallation normally sees no change and takes its plain
                        // loadDevices(true) path.
                        fetchConfigCounter();
                        checkInstallation();

                        Intent widgetIntent = new Intent(Application.getContext(), ActivityWidget.class).setAction(ActivityWidget.ACTION_UPDATE);
                        sendBroadcast(widgetIntent);
                        break;
                    // ---------------------------------------------------------------------------------------
                    // -----------------------------------  DEVICE ------------------------------------
                    // ---------------------------------------------------------------------------------------
                    case device:
                        // The URL names one changed device; without it this type does nothing for
                        // the intent.
                        String deviceUrl = intent.getStringExtra("url");

                        if (deviceUrl != null) {
                            i = connections.size() - 1;

                            hostAddress = deviceUrl.substring(7, deviceUrl.lastIndexOf("/api"));
                            if (hostAddress.contains(":")) {
                                currentConnection = ElanContract.getByIp(hostAddress.substring(0, hostAddress.lastIndexOf(":")));
                            } else {
                                currentConnection = ElanContract.getByIp(hostAddress);
                            }

                            currentConnection = CommandSender.findConnection(deviceUrl);
                            hostAddress = currentConnection.ip + ":" + currentConnection.port;

                            // The full device record is reloaded only while the configuration-menu
                            // flag is set; otherwise only the state is refreshed.
                            if (FeatureFlags.INSTANCE.getBoolean(getString(R.string.isInConfigurationMenu))) {
                                loadDevice(deviceUrl);
                                Intent widgetIntent2 = new Intent(Application.getContext(), ActivityWidget.class).setAction(ActivityWidget.ACTION_UPDATE);
                                sendBroadcast(widgetIntent2);
                            }

                            loadStates(deviceUrl);
                            i = connections.size() - 1;
                        }
                        break;
                    // ---------------------------------------------------------------------------------------
                    // -----------------------------------  DEVICES ------------------------------------
                    // ---------------------------------------------------------------------------------------
                    case devices:
                        // loadDevices also reloads scenes, rooms, temperature data, the type
                        // tables, limits and automats after the devices.
                        loadDevices(false);
                        break;
                    case irDevice:
                        loadDevices(true);
                        break;

                    // ---------------------------------------------------------------------------------------
                    // -----------------------------------  AUTOMAT ------------------------------------
                    // ---------------------------------------------------------------------------------------
                    case automat:
                        // null makes loadAutomats build its URL from hostAddress.
                        loadAutomats(null);
                        break;

                    // Weather is the one type excluded from the loadingFinished broadcasts below.
                    case weather:
                        loadWeather();
                        break;

                    case stateRoom:
                        // Room states are loaded only on the first pass; the connection switches
                        // to the one matching the first entry, and each entry is handed to
                        // loadStates as its URL.
                        if (i == 0) {
                            if (intent.hasExtra("roomId")) {
                                Log.e(getClass().toString(), "Getting room devices");
                                String[] array = ScheduleLoader.getRoomDeviceIds(intent.getStringExtra("roomId"));
                                if (array.length > 0) {

                                    if (CommandSender.findConnection(array[0]) != null)
                                        currentConnection = CommandSender.findConnection(array[0]);
                                }

                                for (String id : array) {
                                    loadStates(id);
                                }
                            }
                        }
                        break;
                    case states:
                        // The device URL prefix uses hostAddress of this pass; each server id from
                        // the "devices" extra is looked up locally, and only stored devices get
                        // their state loaded.
                        String prefix = "http://" + RequestService.hostAddress + "/api/devices/";
                        if (CommandSender.findConnection(prefix) != null)
                            currentConnection = CommandSender.findConnection(prefix);
                        // The start and finish broadcasts are on by default and are skipped only
                        // when "notif" is false.
                        if (intent.getBooleanExtra("notif", true)) {
                            Intent notif = new Intent("statesStart");
                            sendBroadcast(notif);
                        }

                        Device2[] push = DeviceTable.getByServerIds(getContentResolver(), intent.getStringArrayExtra("devices"));

                        for (Device2 device : push) {
                            loadStates(prefix + device.deviceId);
                        }
                        if (intent.getBooleanExtra("notif", true)) {
                            Intent notif = new Intent("statesFinished");
                            sendBroadcast(notif);
                        }
                        break;

                    case testPing:
                        pingElan();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();

                Application.logError(dateFormat.format(new Date()) + "\tmainHandle: " + e);
                // After an exception, loadingFinished is sent unless the request was for weather
                // or an installation error was reported.
                if ((RequestType) intent.getSerializableExtra("requestType") != RequestType.weather && !installError) {
                    Intent loading_finished_intent = new Intent("loadingFinished");
                    sendBroadcast(loading_finished_intent);
                }
            } finally {
                // For each pass, loadingFinished is sent unless the request was weather, the
                // device was unauthorized or an installation error went out, so the UI receives
                // either this or one of those signals.
                if ((RequestType) intent.getSerializableExtra("requestType") != RequestType.weather && !unauthorized && !installError) {
                    Intent loading_finished_intent = new Intent("loadingFinished");
                    sendBroadcast(loading_finished_intent);
                }
            }
        }
    }


    /*
     * Loads the configuration of the current eLAN
     * When its counter differs from the known one, the new configuration urls are stored
     * Devices are reloaded in both cases
     */
    public final void checkInstallation() {
        boolean success = false;
        unauthorized = false;

        int errorCount = 0; // to prevent infinite cycle

        do {
            Device3 device = currentConnection;
            try {
                JSONObject jsp = requestJson(device.configurationUrl);

                // For an error object, code 3 refreshes the session; when unauthorized stays
                // false, the getInt below throws on the error object and the catch counts the
                // attempt as failed, which produces the retry.
                if (jsp.has("result")) {
                    if (getErrorCode(jsp) == 3) {
                        //refresh session and repeat
                        currentConnection.authToken = login(currentConnection);
                        ElanContract.updateAuthToken(currentConnection.authToken, currentConnection.id);
                        success = false;
                    } else if (getErrorCode(jsp) != 404) {
                        unauthorized = true;
                        success = true;
                    }
                }
                if (!unauthorized) {
                    int counter = jsp.getInt("configuration changes counter");
                    // A changed counter means a new configuration: the type, limits and firmware
                    // URLs are stored as flags, the counter is saved on the device, everything is
                    // reloaded, WebSocketService is stopped and Application is notified outside
                    // promo mode.
                    if (counter != currentConnection.changesCounter) {
                        Log.e(getClass().toString(), "installCheckAfterCounterIsDifferent");
                        configChanged = true;

                        FeatureFlags.INSTANCE.put("config_counter", counter);

                        device.changesCounter = counter;

                        FeatureFlags.INSTANCE.put("DEVICE_TYPES_URL", jsp.getString("device types"));
                        FeatureFlags.INSTANCE.put("PRODUCT_TYPES_URL", jsp.getString("product types"));

                        // Without a "limits" entry LIMITS_URL is stored as an empty string.
                        if (jsp.has("limits")) {
                            FeatureFlags.INSTANCE.put("LIMITS_URL", jsp.getString("limits"));
                        } else {
                            FeatureFlags.INSTANCE.put("LIMITS_URL", "");
                        }

                        FeatureFlags.INSTANCE.put("ROOM_TYPES_URL", jsp.getString("room types"));

                        if (jsp.has("firmware")) {
                            FeatureFlags.INSTANCE.put("FIRMWARE_URL", jsp.getString("firmware"));
                        }

                        ElanContract.saveElan(device);

                        loadDevices(true);

                        stopService(new Intent(this, WebSocketService.class));

                        if (!promoMode) {
                            Application.onConnectionChanged();
                        }
                    } else {
                        // An unchanged counter still reloads all data through loadDevices.
                        loadDevices(true);
                    }
                    success = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Application.logError(dateFormat.format(new Date()) + "\tcheckInstall(): " + e);
                success = false;
            }
            // Up to three attempts; unauthorized also ends the loop because success is set on that
            // branch.
            if (success || errorCount == 2) {
                break;
            }
            ++errorCount;
        } while (true);
        //install error, when not successfully loaded and not unauthorized
        if (!success && !unauthorized && !installError) {
            // Only raised when no attempt succeeded and the device was not unauthorized, and at
            // most once per installError reset.
            installError = true;

            Intent i = new Intent(getPackageName() + "INSTALLATION_ERROR");
            sendBroadcast(i);
        }
    }


    /*
     * Parses data for one room
     * (Room is saved into database as separate object)
     * Saves coordinates of the room's devices and scenes
     */
    public final void loadRoom(String url, String key) {
        boolean success = false;

        int errorCount = 0;

        do {
            try {
                JSONObject json = requestJson(url);

                if (!json.has("result")) {
                    // The room is built from the response, its key, hostAddress as owner and the
                    // connection's MAC address.
                    Room room = new Room(json, key, RequestService.hostAddress, currentConnection.macAddress);
                    CursorMapper.save(room);

                    // Existing zones and places of the room are removed so the response fully
                    // replaces them.
                    ScheduleLoader.deleteByRoom(room.houseId);
                    PlaceTable.deleteByRoom(room.houseId);

                    if (json.has("devices")) {
                        JSONObject deviceJson = json.getJSONObject("devices");
                        Iterator<String> deviceIter = deviceJson.keys();

                        while (deviceIter.hasNext()) {
                            String deviceKey = deviceIter.next();
                            JSONObject currentDevice = deviceJson.getJSONObject(deviceKey);

                            // Link thermometers and heating to the room
                            Device2 deviceDashboard = DeviceTable.getByServerId(deviceKey);
                            // Devices not yet stored locally are skipped, so a room loaded before
                            // its devices gets no zones for them; loadDevices calls loadRooms
                            // after storing devices.
                            if (deviceDashboard == null)
                                continue;
                            // Thermometer and heating devices are additionally linked to the room.
                            if (deviceDashboard.type == Device2.DeviceKind.thermometer || deviceDashboard.type == Device2.DeviceKind.heating)
                                CursorMapper.linkDevice(deviceDashboard.uid, room.houseId);

                            // Add coordinates
                            ScheduleLoader.saveZone(new Zone(
                                    currentDevice.isNull("coordinates") ? null : currentDevice.getJSONArray("coordinates"),
                                    room.houseId,
                                    deviceDashboard.uid));

                        }
                    }

                    // Scene entries work the same way, but their places are keyed by the stored
                    // scene's updatedAt value.
                    if (json.has("scenes")) {
                        JSONObject sceneJson = json.getJSONObject("scenes");
                        Iterator<String> sceneIter = sceneJson.keys();

                        while (sceneIter.hasNext()) {
                            String sceneKey = sceneIter.next();
                            JSONObject currentScene = sceneJson.getJSONObject(sceneKey);

                            Scene sceneDashboard = SceneTable.getByServerId(sceneKey);
                            if (sceneDashboard == null)
                                continue;

                            PlaceTable.saveElan(new Place(
                                    currentScene.isNull("coordinates") ? null : currentScene.getJSONArray("coordinates"),
                                    room.houseId,
                                    sceneDashboard.updatedAt));
                        }
                    }
                    success = true;
                } else {
                    if (getErrorCode(json) == 3) {
                        //refresh session and repeat
                        currentConnection.authToken = login(currentConnection);
                        ElanContract.updateAuthToken(currentConnection.authToken, currentConnection.id);
                        success = false;
                    } else if (getErrorCode(json) != 404) {
                        unauthorized = true;
                        success = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Application.logError(dateFormat.format(new Date()) + "\tgetRoom(): " + e);

                success = false;
            }

            if (success || errorCount == 2) {
                break;
            }
            ++errorCount;
        } while (true);
    }

    /**
     * Loads new limits
     *
     * @param urlLimits is url of limits (e.g. /api/configuration/limits)
     *                  <p>
     *                  If url is empty, keeps current
     */
    public final void loadLimits(String urlLimits) {
        // An empty or null URL keeps the current limits untouched.
        if (TextUtils.isEmpty(urlLimits)) {
            return;
        }

        boolean success = false;

        int errorCount = 0;

        do {
            try {
                JSONObject json = RequestService.requestJson(urlLimits);
                if (!json.has("result")) {
                    // Old limits are cleared only after a non-error response, so a failed request
                    // keeps the previous ones.
                    ScheduleLimits.clearLimits();
                    ScheduleLimits.parseLimits(json);
                    success = true;
                } else {
                    if (getErrorCode(json) == 3) {
                        //refresh session and repeat
                        currentConnection.authToken = login(currentConnection);
                        ElanContract.updateAuthToken(currentConnection.authToken, currentConnection.id);
                        success = false;
                    } else if (getErrorCode(json) != 404) {
                        unauthorized = true;
                        success = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Application.logError(dateFormat.format(new Date()) + "\tgetLimits(): " + e);
                success = false;
            }

            if (success || errorCount == 2) {
                break;
            }
            ++errorCount;
        } while (true);
    }

    /**
     * Saves room types from resources
     */
    public final void loadRoomTypes(String json2) {
        Log.d(RequestService.class.toString(), "RoomTypes");
        Resources resources = Application.getContext().getResources();

        // Same pattern as scene types: each resource label is saved and collected, and the last
        // pass replaces the table with the collected list.
        for (String s : resources.getStringArray(R.array.roomTypes)) {
            RoomTypeTable.save(s);
            roomTypes.add(s);

            Log.d(RequestService.class.toString(), s);
        }
        if (currentIndex == connections.size() - 1) {
            if (configChanged) {
                for (String label : RoomTypeTable.getAll()) {
                    if (!roomTypes.contains(label)) roomTypes.add(label);
                }
            }
            RoomTypeTable.replaceAll(roomTypes);
            roomTypes.clear();
        }
    }

    /**
     * Downloads available temperature sources
     */
    public final void loadSources(String sourcesURL) {

        // Just get base url
        sourcesURL = sourcesURL.substring(0, sourcesURL.lastIndexOf("/api/temperature/sources") + 24);

        boolean success = false;

        int errorCount = 0;

        do {
            try {

                // Request
                JSONObject jsonSources = requestJson(sourcesURL);

                // Processing result
                if (!jsonSources.has("result")) {

                    Iterator<String> iter = jsonSources.keys();

                    while (iter.hasNext()) {
                        String key = iter.next();
                        // Each key maps to the source's own URL, loaded by loadSource; the key is
                        // recorded for pruning regardless of that load's outcome.
                        String sURL = jsonSources.getString(key);
                        loadSource(sURL, key);

                        sourceIds.add(key);
                    }

                    if ((currentIndex == connections.size() - 1)) {
                        if (configChanged) {
                            // Pruning follows the room pattern, matching stored sources by their
                            // serial.
                            for (Thermostat e : TemperatureSourceTable.getAll()) {
                                if (!sourceIds.contains(e.serial)) {
                                    sourceIds.add(e.serial);
                                }
                            }
                        }
                        TemperatureSourceTable.deleteExcludingIds(sourceIds);
                        sourceIds.clear();
                    }
                    success = true;
                } else {
                    if (getErrorCode(jsonSources) == 3) {
                        //refresh session and repeat
                        currentConnection.authToken = login(currentConnection);
                        ElanContract.updateAuthToken(currentConnection.authToken, currentConnection.id);
                        success = false;
                    } else if (getErrorCode(jsonSources) != 404) {
                        unauthorized = true;
                        success = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Application.logError(dateFormat.format(new Date()) + "\tgetSources(): " + e);

                success = false;
            }
            if (success || errorCount == 2) {
                break;
            }
            ++errorCount;
        } while (true);
    }

    /**
     * Downloads a temperature source
     *
     * @param sourceURL - url od source
     * @param key       - key of source
     */
    public final void loadSource(String sourceURL, String key) {
        boolean success = false;

        int errorCount = 0;

        do {
            try {

                // Request
                JSONObject jsonSource = requestJson(sourceURL);

                // Process result
                if (!jsonSource.has("result")) {

                    sourceURL = sourceURL.substring(7, sourceURL.lastIndexOf("/api/temperature/sources"));

                    if (!sourceURL.contains(":")) {
                        Device3 device = ElanContract.getByIp(sourceURL);
                        sourceURL += ":" + device.port;

                    }

                    // The source is saved with that host string and the current connection's MAC
                    // address.
                    TemperatureSourceTable.save(jsonSource, key, sourceURL, currentConnection.macAddress);
                    success = true;
                } else {
                    if (getErrorCode(jsonSource) == 3) {
                        //refresh session and repeat
                        currentConnection.authToken = login(currentConnection);
                        ElanContract.updateAuthToken(currentConnection.authToken, currentConnection.id);
                        success = false;
                    } else if (getErrorCode(jsonSource) != 404) {
                        unauthorized = true;
                        success = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Application.logError(dateFormat.format(new Date()) + "\tgetSource(): " + e);

                success = false;
            }
            if (success || errorCount == 2) {
                break;
            }
            ++errorCount;
        } while (true);
    }

    /**
     * Downloads all schedules
     */
    public final void loadSchedules(String url) {

        // Just temperature path
        url = url.substring(0, url.lastIndexOf("/api/temperature/schedules") + 26);

        // 26 is the length of "/api/temperature/schedules", so the cut above keeps the URL up to
        // the end of that path.
        boolean success = false;

        int errorCount = 0;

        do {
            try {
                // Request
                JSONObject jsonSchedules = requestJson(url);

                // Process result
                if (!jsonSchedules.has("result")) {

                    Iterator<String> iter = jsonSchedules.keys();

                    while (iter.hasNext()) {
                        String key = iter.next();
                        // Each key maps to the schedule's own URL, loaded by loadSchedule.
                        String sURL = jsonSchedules.getString(key);
                        loadSchedule(sURL, key);

                        scheduleIds.add(key);
                    }

                    if ((currentIndex == connections.size() - 1)) {
                        if (configChanged) {
                            // Pruning matches stored temperature schedules by their code.
                            for (ThermostatProgram e : TempScheduleTable.getAll()) {
                                if (!scheduleIds.contains(e.code)) {
                                    scheduleIds.add(e.code);
                                }
                            }
                        }

                        TempScheduleTable.deleteExcludingServerIds(scheduleIds);
                        scheduleIds.clear();
                    }
                    success = true;
                } else {
                    if (getErrorCode(jsonSchedules) == 3) {
                        //refresh session and repeat
                        currentConnection.authToken = login(currentConnection);
                        ElanContract.updateAuthToken(currentConnection.authToken, currentConnection.id);
                        success = false;
                    } else if (getErrorCode(jsonSchedules) != 404) {
                        unauthorized = true;
                        success = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Application.logError(dateFormat.format(new Date()) + "\tgetSchedules(): " + e);
                success = false;
            }
            if (success || errorCount == 2) {
                break;
            }
            ++errorCount;
        } while (true);
    }


    /**
     * Loads weather
     */
    public final void loadWeather() {
        boolean success = false;

        int errorCount = 0;

        do {
            // Built from hostAddress on every attempt, so it targets the connection of the current
            // pass.
            String weatherUrl = "http://" + RequestService.hostAddress + "/api/weather";

            try {
                JSONObject json = requestJson(weatherUrl);

                if (!json.has("result")) {
                    // A response with an "invalid" key is neither stored nor announced, yet still
                    // ends the retries as a success.
                    if (!json.has("invalid")) {
                        // The weather JSON is kept both in the WEATHER_API flag and on the
                        // connection row.
                        FeatureFlags.INSTANCE.put("WEATHER_API", json.toString());
                        currentConnection.weatherData = json.toString();
                        ElanContract.updateWeatherData(
                                currentConnection.weatherData,
                                currentConnection.id);

                        Intent loading_finished = new Intent(getPackageName() + "LOADING_WEATHER_FINISHED");
                        sendBroadcast(loading_finished);
                    }

                    success = true;

                } else {
                    if (getErrorCode(json) == 3) {
                        //refresh session and repeat
                        currentConnection.authToken = login(currentConnection);
                        ElanContract.updateAuthToken(currentConnection.authToken, currentConnection.id);
                        success = false;
                    } else if (getErrorCode(json) != 404) {
                        unauthorized = true;
                        success = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Application.logError(dateFormat.format(new Date()) + "\tgetWeather(): " + e);
                success = false;
            }
            if (success || errorCount == 2) {
                break;
            }
            ++errorCount;
        } while (true);
    }


    /**
     * Loads single automat by url
     *
     * @param automatUrl is url of the single downloaded automat
     * @param alias      is automat alias of downloaded automat
     */
    public final void loadSingleAutomat(String automatUrl, String alias) {
        boolean success = false;

        int errorCount = 0;

        // Process of getting one schedule
        do {
            try {
                // Request
                JSONObject json = requestJson(automatUrl);
                if (!json.has("result")) {
                    automatUrl = automatUrl.substring(7, automatUrl.lastIndexOf("/api/automat/schedules"));
                    if (!automatUrl.contains(":")) {
                        Device3 device = ElanContract.getByIp(automatUrl);
                        automatUrl += ":" + device.port;
                    }

                    // Save into database
                    ScheduleContract.deleteByServerId(alias);
                    // Deleting the alias's row first lets this insert replace it instead of adding
                    // another.
                    ScheduleContract.insertLocal(json, alias, automatUrl, currentConnection.macAddress);

                    success = true;
                } else {
                    if (getErrorCode(json) == 3) {
                        currentConnection.authToken = login(currentConnection);
                        ElanContract.updateAuthToken(currentConnection.authToken, currentConnection.id);
                        success = false;
                    } else if (getErrorCode(json) != 404) {
                        unauthorized = true;
                        success = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Application.logError(dateFormat.format(new Date()) + "\tgetSingleAutomat(): " + e);
                success = false;
            }
            if (success || errorCount == 2) {
                break;
            }
            ++errorCount;
        } while (true);
    }


    /**
     * Performs a GET with 10-second connect and read timeouts and returns the parsed body for
     * status codes 200 to 399. Any other status returns an object with "result" set to "error",
     * the "status" code, the "message" if present and the parsed error body under "errorResponse";
     * an exception returns that object as built so far. null is returned when no known connection
     * matches the URL.
     */
    public static JSONObject requestJson(String urlPath) {
        JSONObject response = null;
        JSONObject parsedResponse;
        HttpURLConnection urlConnection = null;

        // find connection for this path
        Device3 connection = CommandSender.findConnection(urlPath);
        if (connection == null) {
            return null;
        }

        try {
            // The error object is built before the request, so every failure path can return it.
            response = new JSONObject().put("result", "error");

            URL url = new URL(urlPath);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setReadTimeout(10000 /* milliseconds */);
            urlConnection.setConnectTimeout(10000 /* milliseconds */);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);

            if (!TextUtils.isEmpty(connection.authToken)) {
                urlConnection.setRequestProperty("Cookie", currentConnection.authToken);
            }

            // If reading the status throws ProtocolException, the code stays 0 and the error
            // branch handles the response.
            int responseCode = 0;
            String responseMessage = "";
            try {
                responseCode = urlConnection.getResponseCode();
                responseMessage = urlConnection.getResponseMessage();
            } catch (ProtocolException e1) {
                e1.printStackTrace();
                Log.d(RequestService.class.toString(), "mBaseUrl: " + urlPath);
            }

            Log.d(RequestService.class.toString(), "response code: " + responseCode);

            response.put("status", responseCode);

            if (!TextUtils.isEmpty(responseMessage)) {
                response.put("message", responseMessage);
            }

            // SUCCESS
            if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                // A success body that is not a JSON object makes the cast throw, and the catch
                // then returns the error object with its status.
                InputStream inputStream = urlConnection.getInputStream();

                if (inputStream != null) {
                    String result = Formats.readStream(inputStream, false);
                    parsedResponse = (JSONObject) new JSONTokener(result).nextValue();

                    inputStream.close();
                } else {
                    parsedResponse = response;
                }

                if (inputStream != null) {
                    inputStream.close();
                }
            }

            // ERROR
            else {
                InputStream errorStream = urlConnection.getErrorStream();
                String result = Formats.readStream(errorStream, true);

                // The error body must parse as a JSON object too; getErrorCode later reads
                // error.code from it.
                response.put("errorResponse", (JSONObject) new JSONTokener(result).nextValue());

                if (errorStream != null) {
                    errorStream.close();
                }
                parsedResponse = response;
            }

            urlConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            return response;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        Log.d(RequestService.class.toString(), "response: " + parsedResponse.toString());

        return parsedResponse;
    }


    /**
     * Saves device types from resources
     */
    public final void loadDeviceTypes(String url) {
        Log.d(RequestService.class.toString(), "DeviceTypes");
        Resources resources = Application.getContext().getResources();
        // The IR list is used only when elanType equals "ir" exactly; null or any other value
        // selects the RF list.
        for (String s : resources.getStringArray("ir".equals(currentConnection.elanType) ?
                R.array.irDeviceTypes : R.array.rfDeviceTypes)) {
            DeviceListAdapter.save(s);
            deviceTypes.add(s);

            Log.d(RequestService.class.toString(), s);
        }

        if (currentIndex == connections.size() - 1) {

            if (configChanged) {
                for (String label : DeviceListAdapter.getAll()) {
                    if (!deviceTypes.contains(label)) deviceTypes.add(label);
                }
            }
            DeviceListAdapter.replaceAll(deviceTypes);
            deviceTypes.clear();
        }
    }

    /**
     * Saves product types from resources and the stored ones
     */
    public final void loadProductTypes(String url) {
        Log.d(RequestService.class.toString(), "ProductTypes");
        Resources resources = Application.getContext().getResources();

        String[] rfProducts = resources.getStringArray(R.array.productTypes);
        // Stored product types are collected first, so the replacement on the last pass keeps them
        // even when configChanged is false.
        String[] deviceProductTypes = ProductTypeTable.getAll();

        for (String productType : deviceProductTypes) {
            if (!productTypes.contains(productType))
                productTypes.add(productType);
        }

        for (int i = 0; i < rfProducts.length; i++) {
            // The "IR" label from resources is never saved or collected here.
            if (!rfProducts[i].equals("IR")) {
                ProductTypeTable.save(rfProducts[i]);
                Log.d(RequestService.class.toString(), rfProducts[i]);
                if (!productTypes.contains(rfProducts[i]))
                    productTypes.add(rfProducts[i]);
            }
        }

        if (currentIndex == connections.size() - 1) {
            if (configChanged) {
                for (String label : ProductTypeTable.getAll()) {
                    if (!productTypes.contains(label))
                        productTypes.add(label);
                }
            }
            ProductTypeTable.replaceAll(productTypes);
            productTypes.clear();
        }
    }

    public final void loadFloorplans(String url) {
        // An empty or null URL leaves the stored floorplans untouched.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        try {
            // A single attempt with no session refresh; each key becomes a Channel titled with the
            // key, whose code is the key's string value, and earlier floors are not removed.
            JSONObject json = requestJson(url);

            // Only process a successful response
            if (!json.has("result")) {
                ArrayList<String> availableFloors = new ArrayList<String>();
                Iterator<String> iter = json.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    Channel floorplan = new Channel();
                    floorplan.title = key;
                    floorplan.code = json.getString(key);

                    ChannelTable.save(floorplan);

                    availableFloors.add(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Application.logError(dateFormat.format(new Date()) + "\tgetFloorplans(): " + e);
        }
    }


    public final void loadDevice(String url) {
        boolean success = false;

        int errorCount = 0;

        do {
            try {
                JSONObject json = requestJson(url);

                if (!json.has("result")) {
                    // hostAddress and the connection's MAC address are stored with the device.
                    Device2 device = new Device2(json, hostAddress, currentConnection.macAddress);

                    // Keep the widget flag of the stored device
                    Device2 dbDevice = DeviceTable.getByServerId(device.deviceId);
                    // inProgress is copied from the stored record so saving the new one keeps it;
                    // loadStates reads it to decide on a widget update.
                    if (dbDevice != null) {
                        device.inProgress = dbDevice.inProgress;
                    }

                    // Save to database
                    DeviceTable.save(device);

                    success = true;
                } else {
                    if (getErrorCode(json) == 3) {
                        currentConnection.authToken = login(currentConnection);
                        ElanContract.updateAuthToken(currentConnection.authToken, currentConnection.id);
                        success = false;
                    } else if (getErrorCode(json) != 404) {
                        unauthorized = true;
                        success = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Application.logError(dateFormat.format(new Date()) + "\tgetDevice(): " + e);
                success = false;
            }
            if (success || errorCount == 2) {
                break;
            }
            ++errorCount;
        } while (true);
    }


    /**
     * Downloads all devices with their states,
     * then the scenes, rooms and the rest of the configuration
     */
    public final void loadDevices(boolean IRupdate) {
        boolean success = false;

        int errorCount = 0;

        do {
            Log.e(RequestService.class.toString(), "Loading devices");

            try {
                JSONObject json = requestJson(currentConnection.devicesUrl);
                if (!json.has("result")) {
                    Iterator<String> iter = json.keys();

                    while (iter.hasNext()) {
                        String key = iter.next();

                        JSONObject djson = json.getJSONObject(key);

                        // Each device costs two requests, its record and then its state, so a new
                        // device is stored before its state is written.
                        loadDevice(djson.getString("url"));
                        loadStates(djson.getString("url"));

                        deviceIds.add(key);
                    }

                    // Pruning follows the room pattern: at the last pass all device ids seen in
                    // this run survive, plus every stored id when configChanged is set.
                    if ((currentIndex == connections.size() - 1)) {
                        if (configChanged) {
                            for (Device2 e : DeviceTable.getAll(getContentResolver())) {
                                if (!deviceIds.contains(e.deviceId)) {
                                    deviceIds.add(e.deviceId);
                                }
                            }
                        }
                        DeviceTable.deleteExceptServerIds(deviceIds);
                        deviceIds.clear();
                    }
                    success = true;
                } else {
                    if (getErrorCode(json) == 3) {
                        //refresh session and repeat
                        currentConnection.authToken = login(currentConnection);
                        ElanContract.updateAuthToken(currentConnection.authToken, currentConnection.id);
                        success = false;
                    } else if (getErrorCode(json) != 404) {
                        unauthorized = true;
                        success = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Application.logError(dateFormat.format(new Date()) + "\tgetDevices(): " + e);

                success = false;
            }

            if (success || errorCount == 2) {
                break;
            }
            ++errorCount;
        } while (true);

        // After the devices come the dependent loads: scenes, rooms, temperature data for non-IR
        // connections, floorplans, the type tables, limits and automats. INSTALLATION_END is
        // broadcast afterwards even when the device request failed.
        loadScenes();

        loadRooms();

        if (currentConnection.elanType != null && !currentConnection.elanType.equalsIgnoreCase("ir")) {
            loadTemperatures();
        }

        loadFloorplans(currentConnection.floorplanUrl);
        loadProductTypes(FeatureFlags.INSTANCE.getString("PRODUCT_TYPES_URL"));
        loadSceneTypes();
        loadDeviceTypes(FeatureFlags.INSTANCE.getString("DEVICE_TYPES_URL"));
        loadRoomTypes(FeatureFlags.INSTANCE.getString("ROOM_TYPES_URL"));
        loadLimits(currentConnection.configurationUrl + "/limits");

        if (currentConnection.elanType != null && !currentConnection.elanType.equalsIgnoreCase("ir")) {
            if (!FeatureFlags.INSTANCE.getString("AUTOMAT_URL").isEmpty()) {
                loadAutomats(null);
            }
        }

        Intent intent = new Intent(getPackageName() + "INSTALLATION_END");
        sendBroadcast(intent);
    }


    /*
     * Downloads one scene
     * Saves information about scene into local database
     */
    public final void loadScene(String url, final String key) {
        boolean success = false;

        int errorCount = 0;

        do {
            try {
                JSONObject json = requestJson(url);

                if (!json.has("result")) {
                    // The scene is built from the response with hostAddress and the connection's
                    // MAC address and then saved.
                    Scene scene = new Scene(json, hostAddress, currentConnection.macAddress);

                    SceneTable.saveScene(scene);

                    success = true;
                } else {
                    if (getErrorCode(json) == 3) {
                        //refresh session and repeat
                        currentConnection.authToken = login(currentConnection);
                        ElanContract.updateAuthToken(currentConnection.authToken, currentConnection.id);
                        success = false;
                    } else if (getErrorCode(json) != 404) {
                        unauthorized = true;
                        success = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Application.logError(dateFormat.format(new Date()) + "\tgetScene(): " + e);

                success = false;
            }
            if (success || errorCount == 2) {
                break;
            }
            ++errorCount;
        } while (true);
    }

    /**
     * Downloads a temperature schedule
     *
     * @param scheduleURL - url of schedule
     * @param key         - key of schedule
     */
    public final void loadSchedule(String scheduleURL, String key) {
        boolean success = false;

        int errorCount = 0;

        do {
            try {

                // Request
                JSONObject jsonSchedules = requestJson(scheduleURL);

                // Process result
                if (!jsonSchedules.has("result")) {

                    // Only an absolute URL is cut down to its host part; a URL already in host
                    // form goes straight to the port check, where a missing port comes from the
                    // stored connection for that IP.
                    if (scheduleURL.contains("http://")) {
                        scheduleURL = scheduleURL.substring(7, scheduleURL.lastIndexOf("/api/temperature/schedules"));
                    }

                    if (!scheduleURL.contains(":")) {
                        Device3 device = ElanContract.getByIp(scheduleURL);
                        scheduleURL += ":" + device.port;
                    }

                    // Saved with the host string and the current connection's MAC address.
                    TempScheduleTable.save(jsonSchedules, key, scheduleURL, currentConnection.macAddress);

                    success = true;
                } else {
                    if (getErrorCode(jsonSchedules) == 3) {
                        //refresh session and repeat
                        currentConnection.authToken = login(currentConnection);
                        ElanContract.updateAuthToken(currentConnection.authToken, currentConnection.id);
                        success = false;
                    } else if (getErrorCode(jsonSchedules) != 404) {
                        unauthorized = true;
                        success = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Application.logError(dateFormat.format(new Date()) + "\tgetSchedule(): " + e);

                success = false;
            }
            if (success || errorCount == 2) {
                break;
            }
            ++errorCount;
        } while (true);
    }


    /**
     * Loads all automats
     *
     * @param automatUrl is url of automats (e.g. /api/automat/schedules)
     */
    public final void loadAutomats(String automatUrl) {
        boolean success = false;

        int errorCount = 0;

        do {
            // The default URL is built on the first pass only, since automatUrl is no longer null
            // afterwards.
            if (automatUrl == null) {
                automatUrl = "http://" + RequestService.hostAddress + "/api/automat/schedules";
            }

            try {
                JSONObject json = RequestService.requestJson(automatUrl);
                if (!json.has("result")) {
                    Iterator<String> iter = json.keys();

                    while (iter.hasNext()) {
                        String alias = iter.next();

                        // Each alias is loaded from the collection URL plus "/" plus the alias and
                        // recorded for pruning whether or not that load worked.
                        loadSingleAutomat(automatUrl + "/" + alias, alias);

                        automatIds.add(alias);
                    }

                    if ((currentIndex == connections.size() - 1)) {
                        if (configChanged) {
                            // Pruning matches stored automat schedules by autoshId and removes
                            // only local ones not in the list.
                            for (Schedule e : ScheduleContract.loadAll()) {
                                if (!automatIds.contains(e.autoshId)) {
                                    automatIds.add(e.autoshId);
                                }
                            }
                        }
                        ScheduleContract.deleteLocalExcept(automatIds);
                        automatIds.clear();
                    }

                    success = true;
                } else {
                    if (getErrorCode(json) == 3) {
                        //refresh session and repeat
                        currentConnection.authToken = login(currentConnection);
                        ElanContract.updateAuthToken(currentConnection.authToken, currentConnection.id);
                        success = false;
                    } else if (getErrorCode(json) != 404) {
                        unauthorized = true;
                        success = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Application.logError(dateFormat.format(new Date()) + "\tgetAutomat(): " + e);
                success = false;
            }
            if (success || errorCount == 2) {
                break;
            }
            ++errorCount;
        } while (true);
    }


    /**
     * Reads the numeric code from errorResponse.error.code as the server sent it; when that object
     * is absent or malformed the result is 404, which callers treat as neither an expired session
     * nor unauthorized, so the attempt is simply retried.
     */
    public final int getErrorCode(JSONObject json) {
        try {
            if (json.has("errorResponse")) {
                JSONObject errorJson = json.getJSONObject("errorResponse");
                JSONObject error = errorJson.getJSONObject("error");
                int code = error.getInt("code");
                return code;
            } else if (json.has("status")) {
                if (json.getInt("status") == HttpURLConnection.HTTP_FORBIDDEN || json.getInt("status") == HttpURLConnection.HTTP_NOT_FOUND) {
                    return 404;
                } else {
                    return 404;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 404;
    }


    /**
     * Posts form fields name and key to /login and returns the first Set-Cookie value, or an empty
     * string when none arrives. The password passes through Formats.encode twice before being
     * sent. Up to three attempts are made, but only a timeout leads to another.
     */
    public static String login(Device3 connection) {
        String uri = "http://" + connection.ip + ":" + connection.port + "/login";

        String strPwd = Formats.encode(connection.password);
        strPwd = Formats.encode(strPwd);

        String urlParameters = "name=" + connection.username + "&key=" + strPwd;
        // Stays empty unless a successful response carries Set-Cookie, so callers may end up
        // storing an empty token.
        String deviceCookie = "";
        boolean error;

        Log.d("RequestService.java", "eLAN LOGIN - START " + uri);

        for (int i = 0; i < 3; i++) {
            error = true;

            try {
                URL url = new URL(uri);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setReadTimeout(7000 /* milliseconds */);
                urlConnection.setConnectTimeout(7000 /* milliseconds */);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // An existing token is sent along as the cookie.
                if (!TextUtils.isEmpty(connection.authToken)) {
                    urlConnection.setRequestProperty("Cookie", connection.authToken);
                }

                OutputStream writeStream = urlConnection.getOutputStream();

                BufferedWriter output = new BufferedWriter(new OutputStreamWriter(writeStream, "UTF-8"));

                output.write(urlParameters);
                output.flush();
                output.close();
                writeStream.close();

                int responseCode = urlConnection.getResponseCode();

                Log.d(RequestService.class.toString(), "response code: " + responseCode);

                // Only the first Set-Cookie value is kept; a 2xx or 3xx answer without it still
                // ends the attempts.
                if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Log.d("RequestService.java", "eLAN LOGIN " + uri + " SUCCESS STATUS CODE " + responseCode);

                    Map<String, List<String>> headers = urlConnection.getHeaderFields();
                    if (headers != null) {
                        if (headers.containsKey("Set-Cookie")) {
                            deviceCookie = headers.get("Set-Cookie").get(0);
                        }
                    }
                }
                // Any completed exchange, whatever its status, counts as no error and stops the
                // retries.
                error = false;
            } catch (Exception e) {
                e.printStackTrace();

                Log.d("RequestService.java", "eLAN LOGIN " + uri + " ERROR " + e.getMessage());

                // Timeouts, recognised by type or by "timed out" in the message, are retried;
                // other exceptions end the loop.
                if (e instanceof SocketTimeoutException) {
                    error = true;
                } else {
                    String message = e.getMessage();
                    error = message.contains("timed out");
                }
            }

            if (!error) {
                break;
            } else {
                Log.d("RequestService.java", "eLAN LOGIN " + uri + " REPEAT=" + i);
            }
        }

        // notify that connection has changed
        if (!TextUtils.isEmpty(deviceCookie)) {
            // Application is told of a changed connection only when a cookie came back.
            Application.onConnectionChanged();
        }

        Log.d("RequestService.java", "eLAN LOGIN - END " + uri);

        return deviceCookie;
    }

}
