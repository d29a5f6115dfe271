/*
 * Runs cloud account, sync and device-control requests on the IntentService worker thread.
 * onHandleIntent reads a CloudMethod and its extras from each intent and calls the matching
 * method, which builds an RpcRequest, executes it and in many cases reports the outcome through
 * broadcasts whose actions are prefixed with the package name. Every request first calls
 * CloudAccountTable.getSelected() and then reads the user, password or auth key from
 * FeatureFlags.INSTANCE, and renewAuthKey writes a fresh key back there whenever the server
 * answers 401. The getDevices path is ordered: syncDevices stores the device list first, and
 * syncRooms, syncScenes and syncAutoshs then read that stored list, each pruning local rows
 * against what it collected. The public lists are scratch buffers for those sync passes and are
 * cleared at the start of each pass.
 */
package cz.dratemex.ihcmarf.network;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;

import app.prefs.Formats;
import app.prefs.ScheduleLimits;
import app.prefs.FeatureFlags;
import app.model.Device;
import app.model.DeviceInfo;
import app.model.DeviceKey;
import app.model.Room;
import app.model.Scene;
import app.model.Schedule;
import app.cloud.RpcRequest;
import app.cloud.SecondActionTask;
import app.loader.CloudAccountTable;
import app.loader.CloudDeviceContract;
import app.loader.CloudRoomContract;
import app.loader.CloudRoomDeviceContract;
import app.loader.IconRepository;
import app.loader.SceneTable;
import app.loader.ScheduleContract;
import org.apache.commons.lang3.StringUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * IntentService queues incoming intents and handles them one after another on a single worker
 * thread, so the sync methods never overlap with each other inside this service and can share the
 * list fields below.
 */
public class CloudRPCProtocol extends IntentService {

    /**
     * Filled by syncDevices with every device in the server response, then handed whole to
     * CloudDeviceContract.deleteExceptMacs, so it must hold the complete response before pruning
     * starts.
     */
    public ArrayList<DeviceInfo> cloudDevices = new ArrayList<>();
    /**
     * Collects rooms across every stored device during one syncRooms pass; pruning happens only
     * after the loop over all devices, so rooms of earlier devices stay in the list while later
     * devices are fetched.
     */
    public ArrayList<DeviceKey> cloudRooms = new ArrayList<>();
    /**
     * Filled by syncRoomDevices while syncRooms runs, and pruned against by syncRooms afterwards;
     * syncRooms clears it first, so calling syncRoomDevices on its own leaves entries behind in
     * it.
     */
    public ArrayList<Device> cloudRoomDevices = new ArrayList<>();
    /**
     * Scenes gathered from every stored device in one syncScenes pass, used for
     * SceneTable.deleteExcludingScenes at the end of that pass.
     */
    public ArrayList<Scene> cloudScenes = new ArrayList<>();
    /**
     * Schedules gathered from every stored device in one syncAutoshs pass, used for
     * ScheduleContract.deleteCloudExcept at the end of that pass.
     */
    public ArrayList<Schedule> cloudAutoshs = new ArrayList<>();

    /**
     * The name given to super names the IntentService worker thread.
     */
    public CloudRPCProtocol() {
        super("CloudRPCProtocol");
    }

    /**
     * Runs doActionSingle on the caller's thread rather than through the intent queue, and returns
     * its result: true only when the first response carries a result member.
     */
    public static boolean doActionSingleFor(CloudRPCProtocol protocol, String mac, long deviceId, long state) {
        return protocol.doActionSingle(mac, deviceId, state);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Every intent must carry this extra, because a switch on a null enum value throws
        // NullPointerException before any case is reached.
        CloudMethod method = (CloudMethod) intent.getSerializableExtra("INTENT_CLOUD_METHOD_REQUEST");
        String user;
        String password;
        String macaddress;
        int id;
        int icontype;
        String label;
        long[] actions;
        long scheduleId;
        long[] states;
        String deviceAddress;
        String token;
        int scenId;
        Schedule schedule;
        boolean success;
        switch (method) {
            case auth:
                authenticate();
                break;
            case signout:
                signOut();
                break;
            case getDevices:
                // The start broadcast goes out before any network call, while the failure
                // broadcast for this path is sent from inside syncDevices.
                sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_DOWNLOAD_START"));
                success = syncDevices();
                if (success) {
                    // Runs only after the device list was stored, and before the dependent syncs.
                    ScheduleLimits.reset();
                    // Rooms, scenes and schedules each read the device rows that syncDevices has
                    // just saved, so this order must stay: running them first would use the
                    // previous device list.
                    syncRooms();
                    syncScenes();
                    syncAutoshs();
                    // Sent whenever syncDevices succeeded, since syncRooms, syncScenes and
                    // syncAutoshs return nothing and their own failures cannot stop this
                    // broadcast.
                    sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_DOWNLOAD_SUCCESS"));
                }
                break;
            case deleteCloudDevice:
                macaddress = intent.getStringExtra("INTENT_CLOUD_METHOD_REQUEST_ACTION_MAC_ADDRESS");
                deleteDevice(macaddress);
                break;
            case createScene:
                macaddress = intent.getStringExtra("INTENT_CLOUD_METHOD_REQUEST_ACTION_MAC_ADDRESS");
                // Missing int extras read as 0, while missing string and array extras come back as
                // null and are passed on unchanged.
                id = intent.getIntExtra("INTENT_CLOUD_METHOD_REQUEST_ID", 0);
                icontype = intent.getIntExtra("INTENT_CLOUD_METHOD_REQUEST_ICON_TYPE", 0);
                label = intent.getStringExtra("INTENT_CLOUD_METHOD_REQUEST_LABEL");
                actions = intent.getLongArrayExtra("INTENT_CLOUD_METHOD_REQUEST_ACTION_ACTIONS");
                createScene(macaddress, id, icontype, label, actions);
                break;
            case editScene:
                macaddress = intent.getStringExtra("INTENT_CLOUD_METHOD_REQUEST_ACTION_MAC_ADDRESS");
                id = intent.getIntExtra("INTENT_CLOUD_METHOD_REQUEST_ID", 0);
                icontype = intent.getIntExtra("INTENT_CLOUD_METHOD_REQUEST_ICON_TYPE", 0);
                label = intent.getStringExtra("INTENT_CLOUD_METHOD_REQUEST_LABEL");
                actions = intent.getLongArrayExtra("INTENT_CLOUD_METHOD_REQUEST_ACTION_ACTIONS");
                editScene(macaddress, id, icontype, label, actions);
                break;
            case deleteScene:
                macaddress = intent.getStringExtra("INTENT_CLOUD_METHOD_REQUEST_ACTION_MAC_ADDRESS");
                scenId = intent.getIntExtra("INTENT_CLOUD_METHOD_REQUEST_ID", 0);
                deleteScene(macaddress, scenId);
                break;
            case createAutosh:
                // The schedule arrives as a Serializable extra, so the Schedule passed on is a
                // deserialized instance rather than the sender's object.
                schedule = (Schedule) intent.getSerializableExtra("INTENT_CLOUD_METHOD_REQUEST_ACTION_ITEM");
                createAutosh(schedule);
                break;
            case editAutosh:
                schedule = (Schedule) intent.getSerializableExtra("INTENT_CLOUD_METHOD_REQUEST_ACTION_ITEM");
                editAutosh(schedule);
                break;
            case deleteAutosh:
                macaddress = intent.getStringExtra("INTENT_CLOUD_METHOD_REQUEST_ACTION_MAC_ADDRESS");
                // The id is read as a long here, while deleteScene reads the same key with
                // getIntExtra.
                scheduleId = intent.getLongExtra("INTENT_CLOUD_METHOD_REQUEST_ID", 0);
                deleteAutosh(macaddress, scheduleId);
                break;
            case doActionMultiAddress:
                macaddress = intent.getStringExtra("INTENT_CLOUD_METHOD_REQUEST_ACTION_MAC_ADDRESS");
                // The same extra key carries a String here and an int in the two cases below; the
                // sender decides the type by the method it chooses.
                deviceAddress = intent.getStringExtra("INTENT_CLOUD_METHOD_REQUEST_ACTION_DEVICE_TYPE_OR_ADDRESS");
                states = intent.getLongArrayExtra("INTENT_CLOUD_METHOD_REQUEST_ACTION_ACTIONS");
                doActionMulti(macaddress, deviceAddress, states);
                break;
            case doActionSingleAddress:
                macaddress = intent.getStringExtra("INTENT_CLOUD_METHOD_REQUEST_ACTION_MAC_ADDRESS");
                // If the extra was stored under another type, Bundle returns the default 0 instead
                // of throwing.
                int address = intent.getIntExtra("INTENT_CLOUD_METHOD_REQUEST_ACTION_DEVICE_TYPE_OR_ADDRESS", 0);
                long state = intent.getLongExtra("INTENT_CLOUD_METHOD_REQUEST_ACTION_ACTIONS", 0);
                // The boolean result of doActionSingle is ignored on this path; only callers of
                // doActionSingleFor see it.
                doActionSingle(macaddress, address, state);
                break;
            case doSecondActionAfterFirstRespons:
                macaddress = intent.getStringExtra("INTENT_CLOUD_METHOD_REQUEST_ACTION_MAC_ADDRESS");
                int deviceType = intent.getIntExtra("INTENT_CLOUD_METHOD_REQUEST_ACTION_DEVICE_TYPE_OR_ADDRESS", 0);
                states = intent.getLongArrayExtra("INTENT_CLOUD_METHOD_REQUEST_ACTION_ACTIONS");
                // Hands the work to SecondActionTask and returns at once, so onHandleIntent
                // finishes before that task has run.
                runActionAsync(macaddress, deviceType, states);
                break;
            case checkAuth:
                renewAuthKey();
                break;
            case register:
                user = intent.getStringExtra("INTENT_CLOUD_REGISTRATION_MAIL");
                register(user);
                break;
            case registerFinalize:
                user = intent.getStringExtra("INTENT_CLOUD_REGISTRATION_MAIL");
                password = intent.getStringExtra("INTENT_CLOUD_REGISTRATION_PASS");
                token = intent.getStringExtra("INTENT_CLOUD_REGISTRATION_TOKEN");
                registerFinalize(user, password, token);
                break;
            case resetPassword:
                user = intent.getStringExtra("INTENT_CLOUD_REGISTRATION_MAIL");
                resetPassword(user);
                break;
            // getRooms and getRoom have no case of their own and land here, so intents carrying
            // them do nothing.
            default:
                break;
        }

    }

    /**
     * THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks instead of waiting
     * on the default serial executor; the service itself is passed to the task.
     */
    public final void runActionAsync(String macaddress, int deviceType, long[] states) {
        new SecondActionTask(this, macaddress, deviceType, states).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Logs in again with the stored user and password and stores the new key. Worked count: the
     * first failure raises count to 1, the second to 2, and the third returns because count equals
     * 2, so there are at most three login attempts in all.
     */
    public final void renewAuthKey() {
        Log.e("CloudRPCProtocol", "checkAndGetNewAuthKey()");
        int count = 0;
        while (true) {
            boolean success;
            // The websocket service is stopped before every attempt and started again only after a
            // key is stored, so after three failures it stays stopped.
            stopService(new Intent(this, CloudWebSocketService.class));
            try {
                // The return value is not used; the user and password come from FeatureFlags on
                // the next lines.
                CloudAccountTable.getSelected();
                String user = FeatureFlags.INSTANCE.getString("CLOUD_USER");
                String password = FeatureFlags.INSTANCE.getString("CLOUD_PASSWORD");
                RpcRequest rpcRequest = new RpcRequest();
                // Application.isDevlab() chooses between two string resources for the login
                // endpoint; the same choice appears in every request builder here.
                rpcRequest.setUrl(Application.getResString(Application.isDevlab() ? R.string.devlab_auth_url : R.string.cloud_auth_url));
                rpcRequest.setMethod("auth.login");
                // success starts true so that an exception or a body without result, handled
                // below, is what turns it false.
                success = true;
                rpcRequest.setType(1);
                rpcRequest.put("pwd", password);
                rpcRequest.put("user", user);
                JSONObject jSonObj = rpcRequest.execute();
                // A null response and a response without result both count as one failed attempt.
                if (jSonObj != null && jSonObj.has("result")) {
                    String cloudAuthKey = jSonObj.getString("result");
                    FeatureFlags.INSTANCE.put("CLOUD_AUTHKEY", cloudAuthKey);
                    // The stored timeout is the wall-clock time in milliseconds at the moment the
                    // key was received.
                    FeatureFlags.INSTANCE.put("CLOUD_AUTHKEY_TIMEOUT", Calendar.getInstance().getTimeInMillis());
                    FeatureFlags.INSTANCE.put("CLOUD_CONNECTED", Boolean.valueOf(true));
                    // Started only after the new key and the connected flag are stored.
                    startService(new Intent(this, CloudWebSocketService.class));
                } else {
                    success = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            // a missing key or any other failure ends after two more attempts
            if (success || count == 2) {
                return;
            }
            ++count;
        }
    }

    /**
     * Performs one login attempt with the stored credentials and reports the outcome through
     * broadcasts, unlike renewAuthKey, which retries quietly. A success stores the key, its time
     * and the connected flag, then stops and starts the websocket service so it is created anew
     * after the new key is stored.
     */
    public final void authenticate() {
        Log.e("CloudRPCProtocol", "CloudAuth");
        try {
            CloudAccountTable.getSelected();
            String user = FeatureFlags.INSTANCE.getString("CLOUD_USER");
            String password = FeatureFlags.INSTANCE.getString("CLOUD_PASSWORD");
            RpcRequest rpcRequest = new RpcRequest();
            rpcRequest.setUrl(Application.getResString(Application.isDevlab() ? R.string.devlab_auth_url : R.string.cloud_auth_url));
            rpcRequest.setMethod("auth.login");
            rpcRequest.setType(1);
            rpcRequest.put("pwd", password);
            rpcRequest.put("user", user);
            JSONObject jSonObj = rpcRequest.execute();

            if (jSonObj != null) {
                if (jSonObj.has("result")) {
                    String cloudAuthKey = jSonObj.getString("result");
                    FeatureFlags.INSTANCE.put("CLOUD_AUTHKEY", cloudAuthKey);
                    FeatureFlags.INSTANCE.put("CLOUD_AUTHKEY_TIMEOUT", Calendar.getInstance().getTimeInMillis());
                    FeatureFlags.INSTANCE.put("CLOUD_CONNECTED", Boolean.valueOf(true));
                    sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_CONN_SUCCESS"));
                    stopService(new Intent(this, CloudWebSocketService.class));
                    startService(new Intent(this, CloudWebSocketService.class));
                } else if (jSonObj.has("error")) {
                    JSONObject jSerror = jSonObj.getJSONObject("error");
                    // Only code 401 maps to bad credentials. An error object without a code makes
                    // getInt throw a JSONException, which the catch below turns into the plain
                    // failure broadcast.
                    if (jSerror.getInt("code") == 401) {
                        sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_CONN_BAD_CREDENTIALS"));
                    } else {
                        sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_CONN_FAIL"));
                    }
                } else {
                    sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_CONN_FAIL"));
                }
            } else {
                sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_CONN_FAIL"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a failure while building the request, ends as the same
            // connection-failure broadcast as a bad response.
            sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_CONN_FAIL"));
        }
    }

    /**
     * Sends a signout request with the current key and, on any non-null response, clears the key
     * and the cloud room, room-device, scene and schedule rows before marking the account
     * disconnected.
     */
    public final void signOut() {
        Log.e("CloudRPCProtocol", "Signout");
        try {
            CloudAccountTable.getSelected();
            String user = FeatureFlags.INSTANCE.getString("CLOUD_USER");
            String authKey = FeatureFlags.INSTANCE.getString("CLOUD_AUTHKEY");
            String userEncode = URLEncoder.encode(user, "UTF-8");
            // The user is URL-encoded, so an at sign in an email address becomes %40 and cannot
            // end the user part of the URL early; the same user and key pair is also passed to
            // setCredentials below.
            String url = "https://" + userEncode + ":" + authKey + "@" + Application.getResString(Application.isDevlab() ? R.string.devlab_post_url : R.string.cloud_post_url);

            RpcRequest rpcRequest = new RpcRequest();
            rpcRequest.setUrl(url);
            rpcRequest.setCredentials(userEncode + ":" + authKey);
            rpcRequest.setMethod("signout");
            rpcRequest.setType(2);
            JSONObject jSonObj = rpcRequest.execute();
            if (jSonObj != null) {
                // The key is replaced by an empty string rather than removed, so later requests
                // read an empty key.
                FeatureFlags.INSTANCE.put("CLOUD_AUTHKEY", "");
                CloudRoomContract.deleteAll();
                CloudRoomDeviceContract.deleteAll();
                SceneTable.deleteByCloud(true);
                ScheduleContract.deleteByCloudFlag(true);
                // The flag is read before it is set false, so the signout broadcast goes out only
                // when the account was marked connected.
                if (FeatureFlags.INSTANCE.getBoolean("CLOUD_CONNECTED")) {
                    sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_SIGNOUT"));
                }
                FeatureFlags.INSTANCE.put("CLOUD_CONNECTED", Boolean.valueOf(false));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On an exception the signout broadcast is sent even though the stored key and local
            // cloud rows were left as they were.
            sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_SIGNOUT"));
        }
    }

    /**
     * Asks the server to register the given address; only a response with result gives the success
     * broadcast. When an exception is thrown, no broadcast is sent at all.
     */
    public final void register(String mail) {
        try {
            RpcRequest rpcRequest = new RpcRequest();
            // The endpoint comes from the Service's own getString, using the same resource ids as
            // the Application.getResString calls in the login methods.
            rpcRequest.setUrl(getString(Application.isDevlab() ? R.string.devlab_auth_url : R.string.cloud_auth_url));
            rpcRequest.setMethod("auth.register");
            rpcRequest.setType(7);
            rpcRequest.put("email", mail);
            JSONObject jSonObj = rpcRequest.execute();
            if (jSonObj != null) {
                if (jSonObj.has("result")) {
                    Log.d("CloudRPCProtocol", "register: " + jSonObj.toString());
                    sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_REGISTRATION_RESPONSE"));
                } else {
                    sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_REGISTRATION_RESPONSE_FAILED"));
                }
            } else {
                sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_REGISTRATION_RESPONSE_FAILED"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Completes registration with the address, token and password. The finalize extra is ok or
     * fail, so receivers can tell this answer from the register and password-reset answers that
     * share the same two actions.
     */
    public final void registerFinalize(String mail, String password, String token) {
        try {
            RpcRequest rpcRequest = new RpcRequest();
            rpcRequest.setUrl(getString(Application.isDevlab() ? R.string.devlab_auth_url : R.string.cloud_auth_url));
            rpcRequest.setMethod("auth.register_finalize");
            rpcRequest.setType(7);
            rpcRequest.put("email", mail);
            rpcRequest.put("token", token);
            rpcRequest.put("password", password);
            JSONObject jSonObj = rpcRequest.execute();
            if (jSonObj != null) {
                if (jSonObj.has("result")) {
                    Log.d("CloudRPCProtocol", "finalize: " + jSonObj.toString());
                    sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_REGISTRATION_RESPONSE").putExtra("finalize", "ok"));
                } else {
                    sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_REGISTRATION_RESPONSE_FAILED").putExtra("finalize", "fail"));
                }
            } else {
                sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_REGISTRATION_RESPONSE_FAILED").putExtra("finalize", "fail"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a password reset for the address. It reuses the registration broadcast actions
     * without a finalize extra, so a receiver sees the same intents as for register.
     */
    public final void resetPassword(String mail) {
        try {
            RpcRequest rpcRequest = new RpcRequest();
            rpcRequest.setUrl(getString(Application.isDevlab() ? R.string.devlab_auth_url : R.string.cloud_auth_url));
            rpcRequest.setMethod("auth.password_reset");
            rpcRequest.setType(7);
            rpcRequest.put("email", mail);
            JSONObject jSonObj = rpcRequest.execute();
            if (jSonObj != null) {
                if (jSonObj.has("result")) {
                    Log.d("CloudRPCProtocol", "password_reset: " + jSonObj.toString());
                    sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_REGISTRATION_RESPONSE"));
                } else {
                    sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_REGISTRATION_RESPONSE_FAILED"));
                }
            } else {
                sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_REGISTRATION_RESPONSE_FAILED"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the device list, saves each device, prunes the rest and reports whether the
     * download worked. On false it has already sent the download-failed broadcast, so callers only
     * need to skip the dependent syncs.
     */
    public final boolean syncDevices() {
        // Cleared first so that leftovers from an earlier call cannot keep removed devices alive
        // in the pruning below.
        cloudDevices.clear();
        Log.e("CloudRPCProtocol", "Getting all cloudDevices");
        boolean retry = false;
        int count = 0;
        boolean success = false;

        // A 401 renews the key and repeats without counting. A null response, an error with or
        // without a code, or an exception counts one attempt, and the third counted attempt ends
        // the loop.
        while (true) {
            try {
                CloudAccountTable.getSelected();
                String user = FeatureFlags.INSTANCE.getString("CLOUD_USER");
                String authKey = FeatureFlags.INSTANCE.getString("CLOUD_AUTHKEY");
                String userEncode = URLEncoder.encode(user, "UTF-8");
                // The key is read again on every pass of the loop, so a pass after renewAuthKey
                // uses the new key.
                String url = "https://" + userEncode + ":" + authKey + "@" + Application.getResString(Application.isDevlab() ? R.string.devlab_post_url : R.string.cloud_post_url);

                RpcRequest rpcRequest = new RpcRequest();
                rpcRequest.setUrl(url);
                rpcRequest.setCredentials(userEncode + ":" + authKey);
                rpcRequest.setMethod("get_devices");
                rpcRequest.setType(3);
                JSONObject jSonObj = rpcRequest.execute();
                if (jSonObj != null) {
                    if (jSonObj.has("result")) {
                        // getString returns the result member as text, whether it was sent as a
                        // JSON string or a nested object, and the text is parsed again here.
                        JSONObject devices = new JSONObject(jSonObj.getString("result"));
                        Iterator iterator = devices.keys();
                        String deviceKey;
                        while (iterator.hasNext()) {
                            deviceKey = (String) iterator.next();
                            // Each key of the result is a device id; a key that is not a number
                            // makes parseInt throw, which the catch below counts as a failed
                            // attempt.
                            DeviceInfo cloudDevice = new DeviceInfo(devices.getJSONObject(deviceKey), Integer.parseInt(deviceKey));
                            CloudDeviceContract.save(cloudDevice);
                            cloudDevices.add(cloudDevice);
                            Log.e("CloudRPCProtocol", "Added new cloudDevice -> " + cloudDevice.mac);
                        }
                        // Pruning runs only after every key was saved, so the complete response is
                        // there to compare against.
                        CloudDeviceContract.deleteExceptMacs(cloudDevices);
                        cloudDevices.clear();
                        retry = false;
                        success = true;
                    } else if (jSonObj.has("error")) {
                        String strError = jSonObj.getString("error");
                        JSONObject jSerror = new JSONObject(strError);
                        if (jSerror.has("code")) {
                            if (jSerror.getInt("code") == 401) {
                                renewAuthKey();
                                retry = true;
                                success = false;
                            }
                        } else {
                            retry = false;
                            success = false;
                        }
                    }
                } else {
                    retry = false;
                    success = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            // Worked count: failures at count 0 and 1 raise the count, and the third failure
            // breaks because count is 2; while retry is true the loop never breaks, even at count
            // 2.
            if ((success || count == 2) && !retry) {
                break;
            }
            if (!retry) {
                ++count;
            }
        }
        if (success) {
            return true;
        }
        // Sent only after all attempts are used up; onHandleIntent then skips the room, scene and
        // schedule syncs.
        sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_DOWNLOAD_FAILED"));
        return false;
    }

    /**
     * Fetches the rooms of every stored cloud device and, through syncRoomDevices, the devices of
     * each room. The collected rooms and room devices are then passed to deleteExceptServerIds, and
     * INTENT_CLOUD_ROOM_UPDATE is broadcast without the package prefix.
     */
    public final void syncRooms() {
        // Both lists are cleared here, since syncRoomDevices only adds to cloudRoomDevices.
        cloudRooms.clear();
        cloudRoomDevices.clear();
        Log.e("CloudRPCProtocol", "Getting all cloudRooms");
        // Reads the device rows stored by syncDevices, not the cloudDevices list, which is already
        // empty at this point.
        List<DeviceInfo> list = CloudDeviceContract.getAll();
        for (DeviceInfo cloudDevice : list) {
            // count and retry are per device, so a device that keeps failing still lets the loop
            // move on to the next one.
            int count = 0;
            boolean retry;
            do {
                // retry is reset at the top of each pass, so an exception or a null response ends
                // the attempts for this device without a retry.
                retry = false;
                try {
                    CloudAccountTable.getSelected();
                    String user = FeatureFlags.INSTANCE.getString("CLOUD_USER");
                    String authKey = FeatureFlags.INSTANCE.getString("CLOUD_AUTHKEY");
                    String userEncode = URLEncoder.encode(user, "UTF-8");
                    String url = "https://" + userEncode + ":" + authKey + "@" + Application.getResString(Application.isDevlab() ? R.string.devlab_post_url : R.string.cloud_post_url);

                    RpcRequest rpcRequest = new RpcRequest();
                    rpcRequest.setUrl(url);
                    rpcRequest.setCredentials(userEncode + ":" + authKey);
                    rpcRequest.setMethod("get_rooms");
                    rpcRequest.setType(4);
                    rpcRequest.put("mac", cloudDevice.mac);
                    JSONObject jSonObj = rpcRequest.execute();
                    if (jSonObj != null) {
                        if (jSonObj.has("result")) {
                            JSONObject systemRooms = new JSONObject(jSonObj.getString("result"));
                            Iterator iterator = systemRooms.keys();
                            int itCount = 0;
                            while (iterator.hasNext()) {
                                String deviceKey = (String) iterator.next();
                                // An entry is skipped only when its value is the text version and
                                // itCount equals the number of keys minus one; the skip does not
                                // raise itCount.
                                if (systemRooms.getString(deviceKey).equals("version") && itCount == systemRooms.length() - 1) continue;
                                // The key is the numeric room id and the value is passed as the
                                // room's text; the device's mac ties the room to its device.
                                DeviceKey cloudRoom = new DeviceKey(systemRooms.getString(deviceKey), Integer.parseInt(deviceKey), cloudDevice.mac);
                                CloudRoomContract.save(cloudRoom);
                                cloudRooms.add(cloudRoom);
                                Log.e("CloudRPCProtocol", "Added new cloudRoom -> " + cloudRoom.host);
                                // The devices of each room are fetched at once, before the next
                                // room key is read, so a slow room delays the rest of this device.
                                syncRoomDevices(cloudRoom);
                                ++itCount;
                            }
                        } else if (jSonObj.has("error")) {
                            String strError = jSonObj.getString("error");
                            JSONObject jSerror = new JSONObject(strError);
                            if (jSerror.has("code")) {
                                if (jSerror.getInt("code") == 401) {
                                    renewAuthKey();
                                    retry = true;
                                }
                            } else if (++count < 2) {
                                retry = true;
                            }
                        } else if (++count < 2) {
                            retry = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (retry);
        }
        // Rooms and room devices are pruned only after every device was visited, so a device whose
        // request failed loses its rows if none of them were collected.
        CloudRoomContract.deleteExceptServerIds(cloudRooms);
        cloudRooms.clear();
        CloudRoomDeviceContract.deleteExceptServerIds(cloudRoomDevices);
        cloudRoomDevices.clear();
        // Unlike most broadcasts here, this action has no package prefix, so receivers must
        // register the bare action name.
        sendBroadcast(new Intent("INTENT_CLOUD_ROOM_UPDATE"));
    }

    /**
     * Fetches the devices of one room and adds them to cloudRoomDevices, which syncRooms prunes
     * against afterwards. A 401 repeats without counting; anything else counts, with at most three
     * counted attempts. A null response counts as well, because retry keeps its previous value.
     */
    public final void syncRoomDevices(DeviceKey cloudRoom) {
        Log.e("CloudRPCProtocol", "Getting all cloudRoomDevices");
        boolean success = false;
        boolean retry = false;
        int count = 0;

        while (true) {
            try {
                CloudAccountTable.getSelected();
                String user = FeatureFlags.INSTANCE.getString("CLOUD_USER");
                String authKey = FeatureFlags.INSTANCE.getString("CLOUD_AUTHKEY");
                String userEncode = URLEncoder.encode(user, "UTF-8");
                String url = "https://" + userEncode + ":" + authKey + "@" + Application.getResString(Application.isDevlab() ? R.string.devlab_post_url : R.string.cloud_post_url);

                RpcRequest rpcRequest = new RpcRequest();
                rpcRequest.setUrl(url);
                rpcRequest.setCredentials(userEncode + ":" + authKey);
                rpcRequest.setMethod("get_room");
                rpcRequest.setType(5);
                // The host and serial fields of the DeviceKey built in syncRooms supply the room
                // and mac parameters.
                rpcRequest.put("room", cloudRoom.host);
                rpcRequest.put("mac", cloudRoom.serial);
                JSONObject jSonObj = rpcRequest.execute();
                if (jSonObj != null) {
                    if (jSonObj.has("result")) {
                        JSONObject jSresult = new JSONObject(jSonObj.getString("result"));
                        Iterator iterator = jSresult.keys();
                        String key;
                        JSONObject devices;
                        while (iterator.hasNext()) {
                            key = (String) iterator.next();
                            // room_type is not a function kind; it sets the room's state through
                            // Room.RoomType.fromLabel and saves the room again, so the room row is
                            // written twice in one sync.
                            if (key.equalsIgnoreCase("room_type")) {
                                cloudRoom.state = Room.RoomType.fromLabel(jSresult.getString("room_type"));
                                CloudRoomContract.save(cloudRoom);
                                continue;
                            }

                            // every other key names a function kind holding its devices
                            devices = jSresult.getJSONObject(key);
                            Iterator iterator2 = devices.keys();
                            while (iterator2.hasNext()) {
                                String deviceKey = (String) iterator2.next();
                                Device.FunctionKind functionKind = Device.FunctionKind.fromLabel(key);
                                // The device id comes from the inner key and the room is passed
                                // along, so each saved device carries its room.
                                Device device = new Device(functionKind, Integer.parseInt(deviceKey), devices.getJSONObject(deviceKey), cloudRoom);
                                // buildActions runs before the device is saved and added to the
                                // list.
                                device.buildActions();

                                CloudRoomDeviceContract.save(device);
                                cloudRoomDevices.add(device);
                                Log.e("CloudRPCProtocol", "Added new cloudRoomDevice -> " + device.name);
                            }
                        }
                        success = true;
                        retry = false;
                    } else if (jSonObj.has("error")) {
                        String strError = jSonObj.getString("error");
                        JSONObject jSerror = new JSONObject(strError);
                        if (jSerror.has("code")) {
                            if (jSerror.getInt("code") == 401) {
                                renewAuthKey();
                                success = false;
                                retry = true;
                            }
                        } else {
                            success = false;
                            retry = false;
                        }
                    } else {
                        success = false;
                        retry = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            // Same counting as syncDevices: three counted attempts at most, and a 401 pass never
            // ends the loop.
            if ((success || count == 2) && !retry) {
                return;
            }
            if (!retry) {
                ++count;
            }
        }
    }

    /**
     * Saves every string of the sceneTypes array resource through IconRepository.save. syncScenes
     * and syncAutoshs both call it, so a full getDevices run saves the list twice.
     */
    public final void loadSceneTypes() {
        Log.d(CloudRPCProtocol.class.toString(),"SceneTypes");
        for (String s : Application.getInstance().getResources().getStringArray(R.array.sceneTypes)) {
            IconRepository.save(s);
            Log.d(CloudRPCProtocol.class.toString(), s);
        }
    }

    /**
     * Fetches the scenes of every stored device, saves them, records per device whether scenes may
     * be edited, then prunes scenes missing from the collected list and sends an unprefixed scene
     * update broadcast.
     */
    public final void syncScenes() {
        cloudScenes.clear();
        Log.e("CloudRPCProtocol", "Getting all cloudScenes");
        loadSceneTypes();
        List<DeviceInfo> systemDevices = CloudDeviceContract.getAll();
        for (DeviceInfo cloudDevice : systemDevices) {
            // count and retry are per device, as in syncRooms.
            int count = 0;
            boolean retry;
            do {
                retry = false;
                try {
                    CloudAccountTable.getSelected();
                    String user = FeatureFlags.INSTANCE.getString("CLOUD_USER");
                    String authKey = FeatureFlags.INSTANCE.getString("CLOUD_AUTHKEY");
                    String userEncode = URLEncoder.encode(user, "UTF-8");
                    String url = "https://" + userEncode + ":" + authKey + "@" + Application.getResString(Application.isDevlab() ? R.string.devlab_post_url : R.string.cloud_post_url);

                    RpcRequest rpcRequest = new RpcRequest();
                    rpcRequest.setUrl(url);
                    rpcRequest.setCredentials(userEncode + ":" + authKey);
                    rpcRequest.setMethod("get_scenes");
                    rpcRequest.setType(4);
                    rpcRequest.put("mac", cloudDevice.mac);
                    JSONObject jSonObj = rpcRequest.execute();
                    if (jSonObj != null) {
                        if (jSonObj.has("result")) {
                            JSONObject systemScenes = new JSONObject(jSonObj.getString("result"));
                            Iterator iterator = systemScenes.keys();
                            while (iterator.hasNext()) {
                                String deviceKey = (String) iterator.next();
                                // Every key except version is a scene id, parsed with parseInt; a
                                // non-numeric key throws and ends the attempts for this device.
                                if (!deviceKey.equalsIgnoreCase("version")) {
                                    Scene scene = new Scene(systemScenes.getJSONObject(deviceKey), Integer.parseInt(deviceKey), cloudDevice.mac);
                                    SceneTable.saveScene(scene);
                                    cloudScenes.add(scene);
                                    Log.e("CloudRPCProtocol", "Added new cloudScene -> " + scene.label);
                                    continue;
                                } else if (deviceKey.equalsIgnoreCase("version")) {
                                    // compareVersions is given the reported version and a fixed
                                    // threshold; a result of 0 or 1 marks the device as able to
                                    // edit scenes and -1 marks it unable, while any other result
                                    // leaves the stored flag unchanged.
                                    int status = Formats.compareVersions(systemScenes.getString(deviceKey), "01.04.00.00");
                                    if (status == 0 || status == 1) {
                                        cloudDevice.canEditScene = true;
                                        CloudDeviceContract.updateCanEditScene(cloudDevice);
                                    } else if (status == -1) {
                                        cloudDevice.canEditScene = false;
                                        CloudDeviceContract.updateCanEditScene(cloudDevice);
                                    }
                                } else {
                                    cloudDevice.canEditScene = true;
                                    CloudDeviceContract.updateCanEditScene(cloudDevice);
                                }
                            }
                            SceneTable.getMaxSceneId(cloudDevice.mac);
                        } else if (jSonObj.has("error")) {
                            // Any error response marks the device as able to edit scenes, and the
                            // flag is saved before the error code is examined.
                            cloudDevice.canEditScene = true;
                            CloudDeviceContract.updateCanEditScene(cloudDevice);
                            String strError = jSonObj.getString("error");
                            JSONObject jSerror = new JSONObject(strError);
                            if (jSerror.has("code")) {
                                if (jSerror.getInt("code") == 401) {
                                    renewAuthKey();
                                    retry = true;
                                }
                            } else if (++count < 2) {
                                retry = true;
                            }
                        }
                    } else if (++count < 2) {
                        retry = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (retry);
        }
        // Pruning waits until every device was visited, so the collected list covers all devices.
        SceneTable.deleteExcludingScenes(cloudScenes);
        cloudScenes.clear();
        sendBroadcast(new Intent("INTENT_CLOUD_SCENE_UPDATE"));
    }

    /**
     * Fetches the schedules of every stored device, saves them, updates the scene-edit flag from
     * the version key, then prunes schedules missing from the collected list and reloads the
     * stored schedules. Unlike the other sync methods, it sends no broadcast at the end.
     */
    public final void syncAutoshs() {
        cloudAutoshs.clear();
        Log.e("CloudRPCProtocol", "Getting all autosh");
        // Runs the same scene-type loading as syncScenes, so the icon list is saved again.
        loadSceneTypes();
        List<DeviceInfo> systemDevices = CloudDeviceContract.getAll();
        for (DeviceInfo cloudDevice : systemDevices) {
            int count = 0;
            boolean retry;
            do {
                retry = false;
                try {
                    CloudAccountTable.getSelected();
                    String user = FeatureFlags.INSTANCE.getString("CLOUD_USER");
                    String authKey = FeatureFlags.INSTANCE.getString("CLOUD_AUTHKEY");
                    String userEncode = URLEncoder.encode(user, "UTF-8");
                    String url = "https://" + userEncode + ":" + authKey + "@" + Application.getResString(Application.isDevlab() ? R.string.devlab_post_url : R.string.cloud_post_url);

                    RpcRequest rpcRequest = new RpcRequest();
                    rpcRequest.setUrl(url);
                    rpcRequest.setCredentials(userEncode + ":" + authKey);
                    rpcRequest.setMethod("get_autosh");
                    rpcRequest.setType(0);
                    rpcRequest.put("mac", cloudDevice.mac);
                    JSONObject jSonObj = rpcRequest.execute();
                    if (jSonObj != null) {
                        if (jSonObj.has("result")) {
                            JSONObject autoshs = new JSONObject(jSonObj.getString("result"));
                            Iterator iterator = autoshs.keys();
                            while (iterator.hasNext()) {
                                String deviceKey = (String)iterator.next();
                                if (deviceKey.equalsIgnoreCase("version")) {
                                    if (deviceKey.equalsIgnoreCase("version")) {
                                        // Same threshold rule as syncScenes: 0 or 1 marks the
                                        // device as able to edit scenes, -1 marks it unable, other
                                        // results leave the flag as it was.
                                        int status = Formats.compareVersions(autoshs.getString(deviceKey), "01.04.00.00");
                                        if (status != 0 && status != 1) {
                                            if (status == -1) {
                                                cloudDevice.canEditScene = false;
                                                CloudDeviceContract.updateCanEditScene(cloudDevice);
                                            }
                                        } else {
                                            cloudDevice.canEditScene = true;
                                            CloudDeviceContract.updateCanEditScene(cloudDevice);
                                        }
                                    } else {
                                        cloudDevice.canEditScene = true;
                                        CloudDeviceContract.updateCanEditScene(cloudDevice);
                                    }
                                } else {
                                    // The key is the schedule id and the device's mac is attached,
                                    // so schedules of different devices with the same id stay
                                    // apart.
                                    Schedule schedule = new Schedule(autoshs.getJSONObject(deviceKey), Integer.parseInt(deviceKey), cloudDevice.mac);
                                    // save receives the raw JSON object as well as the Schedule
                                    // built from it.
                                    ScheduleContract.save(autoshs.getJSONObject(deviceKey), schedule);
                                    cloudAutoshs.add(schedule);
                                    Log.e("CloudRPCProtocol", "Added new autosh -> " + schedule.label);
                                }
                            }
                        } else if (jSonObj.has("error")) {
                            cloudDevice.canEditScene = true;
                            CloudDeviceContract.updateCanEditScene(cloudDevice);
                            String strError = jSonObj.getString("error");
                            JSONObject jSerror = new JSONObject(strError);
                            if (jSerror.has("code")) {
                                if (jSerror.getInt("code") == 401) {
                                    renewAuthKey();
                                    retry = true;
                                }
                            } else if (++count < 2) {
                                retry = true;
                            }
                        }
                    } else if (++count < 2) {
                        retry = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (retry);
        }
        // The order matters: rows are pruned first, loadAll then reads the pruned table, and the
        // list is cleared last.
        ScheduleContract.deleteCloudExcept(cloudAutoshs);
        ScheduleContract.loadAll();
        cloudAutoshs.clear();
    }

    /**
     * Deletes a device on the server and, only after a result member comes back, removes its local
     * device, room, room-device and cloud scene rows for that mac. A 401 renews the key and calls
     * itself again; other errors and null responses change nothing and send no broadcast.
     */
    public final void deleteDevice(String mac) {
        Log.e("CloudRPCProtocol", "Delete cloudDevice");
        try {
            CloudAccountTable.getSelected();
            String user = FeatureFlags.INSTANCE.getString("CLOUD_USER");
            String authKey = FeatureFlags.INSTANCE.getString("CLOUD_AUTHKEY");
            String userEncode = URLEncoder.encode(user, "UTF-8");
            String url = "https://" + userEncode + ":" + authKey + "@" + Application.getResString(Application.isDevlab() ? R.string.devlab_post_url : R.string.cloud_post_url);

            RpcRequest rpcRequest = new RpcRequest();
            rpcRequest.setUrl(url);
            rpcRequest.setCredentials(userEncode + ":" + authKey);
            rpcRequest.setMethod("delete_device");
            rpcRequest.setType(3);
            rpcRequest.put("mac", mac);
            JSONObject jSonObj = rpcRequest.execute();
            if (jSonObj != null) {
                if (jSonObj.has("result")) {
                    Log.d("CloudRPCProtocol", "delete success");
                    // The local rows are removed one table at a time in this order, with no
                    // broadcast to tell listeners.
                    CloudDeviceContract.deleteByMac(mac);
                    CloudRoomContract.deleteByMac(mac);
                    CloudRoomDeviceContract.deleteByMac(mac);
                    SceneTable.deleteCloudByElanMac(mac);
                } else if (jSonObj.has("error")) {
                    String strError = jSonObj.getString("error");
                    JSONObject jSerror = new JSONObject(strError);
                    if (jSerror.has("code") && jSerror.getInt("code") == 401) {
                        renewAuthKey();
                        deleteDevice(mac);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a scene on the server. Any non-null response without an error member counts as
     * success, even without result. A 401 renews the key and repeats the call; a null response or
     * an exception sends no broadcast.
     */
    public final void createScene(String macaddress, int id, int icontype, String label, long[] actions) {
        try {
            CloudAccountTable.getSelected();
            String user = FeatureFlags.INSTANCE.getString("CLOUD_USER");
            String authKey = FeatureFlags.INSTANCE.getString("CLOUD_AUTHKEY");
            String userEncode = URLEncoder.encode(user, "UTF-8");
            String url = "https://" + userEncode + ":" + authKey + "@" + Application.getResString(Application.isDevlab() ? R.string.devlab_post_url : R.string.cloud_post_url);

            RpcRequest rpcRequest = new RpcRequest();
            rpcRequest.setUrl(url);
            rpcRequest.setCredentials(userEncode + ":" + authKey);
            rpcRequest.setMethod("create_scene");
            rpcRequest.setType(0);
            rpcRequest.put("mac", macaddress);
            rpcRequest.put("scene_id", id);
            rpcRequest.put("icon_type", icontype);
            rpcRequest.put("label", label);
            // The action array is passed to the request as is; a null array from a missing extra
            // is passed as null.
            rpcRequest.put("dev_val_list", actions);

            JSONObject jSonObj = rpcRequest.execute();
            if (jSonObj != null) {
                if (jSonObj.has("error")) {
                    String strError = jSonObj.getString("error");
                    JSONObject jSerror = new JSONObject(strError);
                    if (jSerror.has("code")) {
                        if (jSerror.getInt("code") == 401) {
                            renewAuthKey();
                            createScene(macaddress, id, icontype, label, actions);
                        } else {
                            sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_SCENE_SAVE_FAILED"));
                        }
                    } else {
                        sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_SCENE_SAVE_FAILED"));
                    }
                } else {
                    sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_SCENE_SAVE_SUCCESS"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request and outcome handling as createScene, differing only in the method name sent to
     * the server.
     */
    public final void editScene(String macaddress, int id, int icontype, String label, long[] actions) {
        try {
            CloudAccountTable.getSelected();
            String user = FeatureFlags.INSTANCE.getString("CLOUD_USER");
            String authKey = FeatureFlags.INSTANCE.getString("CLOUD_AUTHKEY");
            String userEncode = URLEncoder.encode(user, "UTF-8");
            String url = "https://" + userEncode + ":" + authKey + "@" + Application.getResString(Application.isDevlab() ? R.string.devlab_post_url : R.string.cloud_post_url);

            RpcRequest rpcRequest = new RpcRequest();
            rpcRequest.setUrl(url);
            rpcRequest.setCredentials(userEncode + ":" + authKey);
            rpcRequest.setMethod("edit_scene");
            rpcRequest.setType(0);
            rpcRequest.put("mac", macaddress);
            rpcRequest.put("scene_id", id);
            rpcRequest.put("icon_type", icontype);
            rpcRequest.put("label", label);
            rpcRequest.put("dev_val_list", actions);

            JSONObject jSonObj = rpcRequest.execute();
            if (jSonObj != null) {
                if (jSonObj.has("error")) {
                    String strError = jSonObj.getString("error");
                    JSONObject jSerror = new JSONObject(strError);
                    if (jSerror.has("code")) {
                        if (jSerror.getInt("code") == 401) {
                            renewAuthKey();
                            editScene(macaddress, id, icontype, label, actions);
                        } else {
                            sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_SCENE_SAVE_FAILED"));
                        }
                    } else {
                        sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_SCENE_SAVE_FAILED"));
                    }
                } else {
                    sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_SCENE_SAVE_SUCCESS"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a schedule on the server from a Schedule. A non-numeric or null autoshId is sent as
     * id 0; for example "12" becomes 12 and "abc" becomes 0. A digit string too long for a long
     * makes parseLong throw, which the catch logs with no broadcast.
     */
    public final void createAutosh(Schedule schedule) {
        try {
            CloudAccountTable.getSelected();
            String user = FeatureFlags.INSTANCE.getString("CLOUD_USER");
            String authKey = FeatureFlags.INSTANCE.getString("CLOUD_AUTHKEY");
            String userEncode = URLEncoder.encode(user, "UTF-8");
            String url = "https://" + userEncode + ":" + authKey + "@" + Application.getResString(Application.isDevlab() ? R.string.devlab_post_url : R.string.cloud_post_url);

            RpcRequest rpcRequest = new RpcRequest();
            rpcRequest.setUrl(url);
            rpcRequest.setCredentials(userEncode + ":" + authKey);
            rpcRequest.setMethod("create_autosh");
            rpcRequest.setType(0);

            long id;
            if (StringUtils.isNumeric(schedule.autoshId)) {
                id = Long.parseLong(schedule.autoshId);
            } else {
                id = 0;
            }
            rpcRequest.put("mac", schedule.macAddress);
            rpcRequest.put("schedule_id", id);
            // The wire value is the enum ordinal plus one, so the first Schedule type constant is
            // sent as 1 and reordering the enum changes what the server receives.
            rpcRequest.put("schedule_type", schedule.type.ordinal() + 1);
            rpcRequest.put("label", schedule.label);

            // The three code lists are taken from the Schedule at call time and sent under the
            // modes, durations and devices keys.
            rpcRequest.put("modes", schedule.getLevelCodes());
            rpcRequest.put("durations", schedule.getDayCodes());
            rpcRequest.put("devices", schedule.getChannelCodes());

            JSONObject jSonObj = rpcRequest.execute();
            if (jSonObj != null) {
                if (jSonObj.has("error")) {
                    String strError = jSonObj.getString("error");
                    JSONObject jSerror = new JSONObject(strError);
                    if (jSerror.has("code")) {
                        if (jSerror.getInt("code") == 401) {
                            renewAuthKey();
                            // The repeated call builds the request again, so it reads the new key
                            // that renewAuthKey has just stored.
                            createAutosh(schedule);
                        } else {
                            sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_SCHEDULE_SAVE_FAILED"));
                        }
                    } else {
                        sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_SCHEDULE_SAVE_FAILED"));
                    }
                } else {
                    sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_SCHEDULE_SAVE_SUCCESS"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request and outcome handling as createAutosh, differing only in the method name sent to
     * the server.
     */
    public final void editAutosh(Schedule schedule) {
        try {
            CloudAccountTable.getSelected();
            String user = FeatureFlags.INSTANCE.getString("CLOUD_USER");
            String authKey = FeatureFlags.INSTANCE.getString("CLOUD_AUTHKEY");
            String userEncode = URLEncoder.encode(user, "UTF-8");
            String url = "https://" + userEncode + ":" + authKey + "@" + Application.getResString(Application.isDevlab() ? R.string.devlab_post_url : R.string.cloud_post_url);

            RpcRequest rpcRequest = new RpcRequest();
            rpcRequest.setUrl(url);
            rpcRequest.setCredentials(userEncode + ":" + authKey);
            rpcRequest.setMethod("edit_autosh");
            rpcRequest.setType(0);

            long id;
            if (StringUtils.isNumeric(schedule.autoshId)) {
                id = Long.parseLong(schedule.autoshId);
            } else {
                id = 0;
            }
            rpcRequest.put("mac", schedule.macAddress);
            rpcRequest.put("schedule_id", id);
            rpcRequest.put("schedule_type", schedule.type.ordinal() + 1);
            rpcRequest.put("label", schedule.label);

            rpcRequest.put("modes", schedule.getLevelCodes());
            rpcRequest.put("durations", schedule.getDayCodes());
            rpcRequest.put("devices", schedule.getChannelCodes());

            JSONObject jSonObj = rpcRequest.execute();
            if (jSonObj != null) {
                if (jSonObj.has("error")) {
                    String strError = jSonObj.getString("error");
                    JSONObject jSerror = new JSONObject(strError);
                    if (jSerror.has("code")) {
                        if (jSerror.getInt("code") == 401) {
                            renewAuthKey();
                            editAutosh(schedule);
                        } else {
                            sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_SCHEDULE_SAVE_FAILED"));
                        }
                    } else {
                        sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_SCHEDULE_SAVE_FAILED"));
                    }
                } else {
                    sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_SCHEDULE_SAVE_SUCCESS"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a scene on the server and then removes its local row, matched by the scene id and
     * the eLAN's mac. A 401 renews the key and repeats the call.
     */
    public final void deleteScene(String mac, int scenId) {
        Log.e("CloudRPCProtocol", "Delete cloudScene");
        try {
            CloudAccountTable.getSelected();
            String user = FeatureFlags.INSTANCE.getString("CLOUD_USER");
            String authKey = FeatureFlags.INSTANCE.getString("CLOUD_AUTHKEY");
            String userEncode = URLEncoder.encode(user, "UTF-8");
            String url = "https://" + userEncode + ":" + authKey + "@" + Application.getResString(Application.isDevlab() ? R.string.devlab_post_url : R.string.cloud_post_url);

            RpcRequest rpcRequest = new RpcRequest();
            rpcRequest.setUrl(url);
            rpcRequest.setCredentials(userEncode + ":" + authKey);
            rpcRequest.setMethod("delete_scene");
            rpcRequest.setType(0);
            rpcRequest.put("mac", mac);
            rpcRequest.put("scene_id", scenId);
            JSONObject jSonObj = rpcRequest.execute();
            if (jSonObj != null) {
                if (jSonObj.has("result")) {
                    Log.d("CloudRPCProtocol", "delete success");
                    // The local scene row is removed only after a result member comes back; other
                    // errors leave it in place with no broadcast.
                    SceneTable.deleteBySceneIdAndElanMac(scenId, mac);
                } else if (jSonObj.has("error")) {
                    String strError = jSonObj.getString("error");
                    JSONObject jSerror = new JSONObject(strError);
                    if (jSerror.has("code") && jSerror.getInt("code") == 401) {
                        renewAuthKey();
                        deleteScene(mac, scenId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a schedule on the server by its id. No local schedule row is touched here, and apart
     * from a 401, which renews the key and repeats the call, no outcome is reported.
     */
    public final void deleteAutosh(String mac, long scenId) {
        Log.e("CloudRPCProtocol", "Delete cloudAutosh");
        try {
            CloudAccountTable.getSelected();
            String user = FeatureFlags.INSTANCE.getString("CLOUD_USER");
            String authKey = FeatureFlags.INSTANCE.getString("CLOUD_AUTHKEY");
            String userEncode = URLEncoder.encode(user, "UTF-8");
            String url = "https://" + userEncode + ":" + authKey + "@" + Application.getResString(Application.isDevlab() ? R.string.devlab_post_url : R.string.cloud_post_url);

            RpcRequest rpcRequest = new RpcRequest();
            rpcRequest.setUrl(url);
            rpcRequest.setCredentials(userEncode + ":" + authKey);
            rpcRequest.setMethod("delete_autosh");
            rpcRequest.setType(0);
            rpcRequest.put("mac", mac);
            // The id parameter is sent under schedule_id.
            rpcRequest.put("schedule_id", scenId);
            JSONObject jSonObj = rpcRequest.execute();
            if (jSonObj != null) {
                if (jSonObj.has("result")) {
                    Log.d("CloudRPCProtocol", "delete success");
                } else if (jSonObj.has("error")) {
                    String strError = jSonObj.getString("error");
                    JSONObject jSerror = new JSONObject(strError);
                    if (jSerror.has("code") && jSerror.getInt("code") == 401) {
                        renewAuthKey();
                        deleteAutosh(mac, scenId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one do_action request with an array of states for a device given as a string. Only a
     * 401 is acted on, by renewing the key and repeating; success, other errors and exceptions are
     * not reported to anyone.
     */
    public final void doActionMulti(String mac, String deviceId, long[] states) {
        try {
            CloudAccountTable.getSelected();
            String user = FeatureFlags.INSTANCE.getString("CLOUD_USER");
            String authKey = FeatureFlags.INSTANCE.getString("CLOUD_AUTHKEY");
            String userEncode = URLEncoder.encode(user, "UTF-8");
            String url = "https://" + userEncode + ":" + authKey + "@" +  Application.getResString(Application.isDevlab() ? R.string.devlab_post_url : R.string.cloud_post_url);

            RpcRequest rpcRequest = new RpcRequest();
            rpcRequest.setUrl(url);
            rpcRequest.setCredentials(userEncode + ":" + authKey);
            rpcRequest.setMethod("do_action");
            rpcRequest.setType(6);
            // states is put as a whole array, whereas doActionSingle puts a single long under the
            // same key.
            rpcRequest.put("state", states);
            rpcRequest.put("dev_id", deviceId);
            rpcRequest.put("mac", mac);
            JSONObject jSonObj = rpcRequest.execute();
            if (jSonObj != null && jSonObj.has("error")) {
                JSONObject jSObj = new JSONObject(jSonObj.getString("error"));
                if (jSObj.has("code") && jSObj.getInt("code") == 401) {
                    renewAuthKey();
                    doActionMulti(mac, deviceId, states);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one state for one device and returns true only when the first response carries a
     * result member; null responses, other errors and exceptions return false. A 401 renews the
     * key and sends the request again before this call returns.
     */
    public final boolean doActionSingle(String mac, long deviceId, long state) {
        try {
            CloudAccountTable.getSelected();
            String user = FeatureFlags.INSTANCE.getString("CLOUD_USER");
            String authKey = FeatureFlags.INSTANCE.getString("CLOUD_AUTHKEY");
            String userEncode = URLEncoder.encode(user, "UTF-8");
            String url = "https://" + userEncode + ":" + authKey + "@" +  Application.getResString(Application.isDevlab() ? R.string.devlab_post_url : R.string.cloud_post_url);

            RpcRequest rpcRequest = new RpcRequest();
            rpcRequest.setUrl(url);
            rpcRequest.setCredentials(userEncode + ":" + authKey);
            rpcRequest.setMethod("do_action");
            rpcRequest.setType(6);
            rpcRequest.put("state", state);
            rpcRequest.put("dev_id", deviceId);
            rpcRequest.put("mac", mac);
            JSONObject jSonObj = rpcRequest.execute();
            if (jSonObj != null) {
                if (jSonObj.has("error")) {
                    String strError = jSonObj.getString("error");
                    JSONObject jSerror = new JSONObject(strError);
                    if (jSerror.has("code") && jSerror.getInt("code") == 401) {
                        renewAuthKey();
                        doActionSingle(mac, deviceId, state);
                    }
                } else if (jSonObj.has("result")) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sent as the Serializable INTENT_CLOUD_METHOD_REQUEST extra. A constant without a case in
     * onHandleIntent falls to the default branch and does nothing, as getRooms and getRoom do now.
     */
    public enum CloudMethod {
        auth,
        signout,
        getDevices,
        getRooms,
        getRoom,
        doActionMultiAddress,
        doActionSingleAddress,
        doSecondActionAfterFirstRespons,
        checkAuth,
        register,
        registerFinalize,
        resetPassword,
        deleteCloudDevice,
        createScene,
        editScene,
        deleteScene,
        createAutosh,
        editAutosh,
        deleteAutosh,
    }
}
