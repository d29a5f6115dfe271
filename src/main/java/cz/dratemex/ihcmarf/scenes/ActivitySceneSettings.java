/*
 * Edits one scene in SceneSettingsFragment and saves it either to its eLAN or to the cloud.
 * saveScene posts a JSON scene over HTTP, and on success onResponse has RequestService reload the
 * eLAN's scenes; saveCloudScene packs address/value pairs and hands them to CloudRPCProtocol. Each
 * save path first calls startSaving, which shows a wait dialog, registers failedReceiver and arms
 * a 15 s timeout that calls run. An HTTP error, the failure broadcast and the timeout all end in
 * failedReceiver, and onSceneAddFailed takes back the timeout, the flags and the save receivers.
 * The saving flag, set through setSaving, decides whether the timeout still counts as a failure.
 */
package cz.dratemex.ihcmarf.scenes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.CloudRPCProtocol;
import cz.dratemex.ihcmarf.network.RequestService;

import app.cloud.CommandSender;
import app.model.Device;
import app.model.Device2;
import app.model.DeviceChannel;
import app.model.DeviceCommand;
import app.model.Scene;
import app.prefs.CloudRequestController;
import app.smarthome.core.ui.BaseActivity;
import app.ui.control.AddSceneFailedReceiver;
import app.ui.control.SceneSaveReceiver;
import app.ui.control.SceneSettingsFragment;
import app.ui.control.SettingsStateReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes or edits one scene in SceneSettingsFragment and saves it to its eLAN (POST of the scene to
 * /api/scenes, then a reload of the eLAN's scenes) or, for a cloud scene, through CloudRPCProtocol.
 */
public class ActivitySceneSettings extends BaseActivity implements Response.Listener<JSONObject>, Response.ErrorListener, Runnable {

    public SceneSettingsFragment fragment;
    public Scene scene;
    /**
     * Flat pairs of channel index and value from the last cloud save, in that order; cleared at
     * the start of each cloud save.
     */
    public List<Long> selectedIds = new ArrayList<>();
    public boolean fromGuide = false;
    /**
     * Set to false by startSaving; run reports a failure only while it is still false when the
     * timeout fires.
     */
    public boolean saving = false;
    /**
     * Set only by a cloud save and cleared again by onSceneAddFailed.
     */
    public boolean cloudSynced = false;
    public boolean sceneLoaded = false;
    /**
     * Made when the activity object is created, so the timeout runs on the main thread.
     */
    public Handler timeoutHandler = new Handler();
    /**
     * All three receivers get this activity; saveReceiver and failedReceiver are registered only
     * once a save starts, stateReceiver while the activity is resumed.
     */
    public BroadcastReceiver saveReceiver = new SceneSaveReceiver(this),
            failedReceiver = new AddSceneFailedReceiver(this),
            stateReceiver = new SettingsStateReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.initActivity(this);
        setContentView(R.layout.activity_scene_settings);
        setLeftControlText(R.string.back);
        fromGuide = getIntent().getBooleanExtra("fromGuide", false);
        // The scene extra is absent when the list's add button opens this screen, and the fragment
        // then gets a null scene.
        fragment = SceneSettingsFragment.newInstance((Scene) getIntent().getSerializableExtra("scene"), getIntent().getStringArrayExtra("devices"));
        getSupportFragmentManager().beginTransaction().replace(R.id.sceneSettingsContent, fragment).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same receiver is registered for both actions; the one unregister call in onPause
        // ends both.
        registerReceiver(stateReceiver, new IntentFilter("loadingFinished"));
        registerReceiver(stateReceiver, new IntentFilter(getPackageName() + "INTENT_CLOUD_DOWNLOAD_SUCCESS"));
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterAll(stateReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pending timeout is removed, so run can't fire on a destroyed activity.
        timeoutHandler.removeCallbacks(this);
        // stateReceiver was already unregistered in onPause; unregisterAll logs and skips the
        // exception that this raises.
        unregisterReceivers();
    }

    @Override
    public void onClick(View v) {
        // Leaving by the back control closes the screen with nothing saved.
        if (v.getId() == R.id.controlBoxLeft) {
            finish();
        }
    }

    public static void setSaving(ActivitySceneSettings activity, boolean saving) {
        activity.saving = saving;
    }

    public static Scene getScene(ActivitySceneSettings activity) {
        return activity.scene;
    }

    public static List<Long> getSelectedIds(ActivitySceneSettings activity) {
        return activity.selectedIds;
    }

    public static Context getContext(ActivitySceneSettings activity) {
        return activity;
    }

    public static boolean isCloudSynced(ActivitySceneSettings activity) {
        return activity.cloudSynced;
    }

    public static boolean isSceneLoaded(ActivitySceneSettings activity) {
        return activity.sceneLoaded;
    }

    /**
     * A scene needs a name, and the eLAN (or for a cloud scene the cloud device) it is saved to.
     */
    public boolean isInputValid() {
        Scene scene = fragment.getScene();
        // A null, empty or blank label such as "   " fails with the name error.
        if (TextUtils.isEmpty(scene.label) || scene.label.trim().isEmpty()) {
            Toast.makeText(this, R.string.nameError, Toast.LENGTH_SHORT).show();
            return false;
        }
        // A cloud scene needs a source (the cloud device it goes to), and an eLAN scene needs a
        // group, the host that both save URLs are built on.
        if (scene.isCloud ? scene.source == null : scene.group == null) {
            Toast.makeText(this, R.string.pleaseSelectElan, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Sends the scene to its eLAN: each selected device with the values of its actions; an action
     * without a value (a one-shot command such as "roll up") goes in only when it is chosen.
     */
    public void saveScene() {
        scene = fragment.getScene();
        try {
            JSONObject json = new JSONObject();
            // The id is sent only for a scene that already has a key, so a new scene is posted
            // without one.
            if (scene.key != null) json.put("id", scene.key);
            json.put("label", scene.label);
            if (scene.icon != null) json.put("icon_type", scene.icon.ordinal());
            JSONArray actions = new JSONArray();
            for (Device2 device : fragment.getSelectedDevices()) {
                // A device with nothing selected is skipped; one whose entries are all skipped
                // still goes in with an empty object.
                if (device == null || device.selectedItems == null) {
                    continue;
                }
                JSONObject values = new JSONObject();
                for (SceneSettingsFragment.ActionGroup group : device.selectedItems) {
                    for (SceneSettingsFragment.ActionEntry entry : group.entries) {
                        // Entries never given a value are left out.
                        if (entry.value == null) {
                            continue;
                        }
                        if (entry.action.paramType == DeviceCommand.ParamType.noParam) {
                            // A one-shot action chosen as true goes in with a JSON null value;
                            // false leaves it out.
                            if (Boolean.TRUE.equals(entry.value) || "true".equals(entry.value)) {
                                values.put(entry.action.name, JSONObject.NULL);
                            }
                        } else {
                            values.put(entry.action.name, entry.value);
                        }
                    }
                }
                // Each device becomes one object keyed by its id: device "12" with a chosen
                // one-shot action and a level of 50 gives {"12": {"<action>": null, "<level>":
                // 50}}.
                actions.put(new JSONObject().put(device.deviceId, values));
            }
            json.put("actions", actions);

            // Started before the request goes out, so the timeout and failedReceiver are already
            // in place when an answer arrives.
            startSaving();
            CommandSender.INSTANCE.sendRequest(Request.Method.POST, json, "http://" + scene.group + "/api/scenes", this, this, null);
        } catch (JSONException e) {
            // A JSON error is only logged: no request is sent and no wait dialog is shown.
            Log.e(ActivitySceneSettings.class.toString(), e.getMessage(), e);
        }
    }

    /**
     * Sends the scene to the cloud as (address, value) pairs of the selected cloud devices' actions;
     * a new scene goes with id 0, and the cloud names its id in its answer.
     */
    public void saveCloudScene() {
        scene = fragment.getScene();
        selectedIds.clear();
        for (Device device : fragment.getSelectedSceneActions()) {
            if (device == null || device.commands == null) {
                continue;
            }
            for (SceneSettingsFragment.ActionGroup group : device.commands) {
                for (SceneSettingsFragment.ActionEntry entry : group.entries) {
                    // String.valueOf accepts both Boolean.TRUE and the string "true" as a chosen
                    // one-shot action.
                    if (entry.value == null || (entry.action.paramType == DeviceCommand.ParamType.noParam && !"true".equals(String.valueOf(entry.value)))) {
                        continue;
                    }
                    DeviceChannel address = device.addressForAction(entry.action);
                    long value = device.valueForAction(entry.action, numericValue(entry.value));
                    // An action with no channel, or one whose value comes back as -1, is dropped
                    // without an error.
                    if (address != null && value != -1) {
                        selectedIds.add((long) address.index);
                        // Pairs are appended flat: index 3 set to 1 and index 7 set to 2150 give
                        // [3, 1, 7, 2150].
                        selectedIds.add(value);
                    }
                }
            }
        }
        long[] actions = new long[selectedIds.size()];
        for (int i = 0; i < actions.length; i++) {
            actions[i] = selectedIds.get(i);
        }

        boolean edit = scene.key != null;
        int id = edit ? scene.sceneId : 0;
        // A new scene gets a local key of label, a semicolon and source, such as "Evening;"
        // followed by the cloud device's address.
        if (!edit) scene.key = scene.label + ";" + scene.source;
        // Defaulted so the icon ordinal below never meets a null icon.
        if (scene.icon == null) scene.icon = Scene.SceneIcon.notDefined;
        cloudSynced = true;
        startSaving();
        // Success may come under the plain action name or the package-prefixed one, so both are
        // registered.
        registerReceiver(saveReceiver, new IntentFilter("INTENT_CLOUD_SCENE_SAVE_SUCCESS"));
        registerReceiver(saveReceiver, new IntentFilter(getPackageName() + "INTENT_CLOUD_SCENE_SAVE_SUCCESS"));
        startService(new Intent(this, CloudRPCProtocol.class)
                .putExtra("INTENT_CLOUD_METHOD_REQUEST", edit ? CloudRPCProtocol.CloudMethod.editScene : CloudRPCProtocol.CloudMethod.createScene)
                .putExtra("INTENT_CLOUD_METHOD_REQUEST_ACTION_MAC_ADDRESS", scene.source)
                .putExtra("INTENT_CLOUD_METHOD_REQUEST_ID", id)
                .putExtra("INTENT_CLOUD_METHOD_REQUEST_ICON_TYPE", scene.icon.ordinal())
                .putExtra("INTENT_CLOUD_METHOD_REQUEST_LABEL", scene.label)
                .putExtra("INTENT_CLOUD_METHOD_REQUEST_ACTION_ACTIONS", actions));
    }

    // A value as the cloud frames take it: 1/0 for a switch, a correction in hundredths
    public static int numericValue(Object value) {
        // Worked values: "true" gives 1, "false" gives 0, "21.5" gives 2150, "-0.25" gives -25 and
        // "3" gives 3; any other text throws NumberFormatException.
        String text = String.valueOf(value);
        if (text.equals("true") || text.equals("false")) {
            return Boolean.parseBoolean(text) ? 1 : 0;
        }
        if (text.contains(".")) {
            // Math.round returns a long here; the cast keeps only values that fit in an int.
            return (int) Math.round(Double.parseDouble(text) * 100);
        }
        return Integer.parseInt(text);
    }

    public final void startSaving() {
        saving = false;
        sceneLoaded = true;
        CloudRequestController.INSTANCE.restartSession(R.string.waitPls, getSupportFragmentManager(), "waitDialog");
        // onErrorResponse broadcasts the package-prefixed name, so registering both names catches
        // failures from either source.
        registerReceiver(failedReceiver, new IntentFilter("INTENT_CLOUD_SCENE_SAVE_FAILED"));
        registerReceiver(failedReceiver, new IntentFilter(getPackageName() + "INTENT_CLOUD_SCENE_SAVE_FAILED"));
        // After 15000 ms run checks whether the save has been acknowledged yet.
        timeoutHandler.postDelayed(this, 15000);
    }

    /**
     * The eLAN took the scene: its scenes are loaded again, and the save ends when that is done.
     */
    @Override
    public void onResponse(JSONObject response) {
        // The save counts as done only after the reload finishes, which is signalled by the
        // loadingFinished broadcast.
        registerReceiver(saveReceiver, new IntentFilter("loadingFinished"));
        startService(new Intent(this, RequestService.class)
                .putExtra("requestType", RequestService.RequestType.configuration)
                .putExtra("url", "http://" + scene.group + "/api/scenes"));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Sent as a broadcast rather than handled here, so HTTP errors reach failedReceiver along
        // the same path as other failures.
        sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_SCENE_SAVE_FAILED"));
    }

    // No answer to the save in time counts as a failed save
    @Override
    public void run() {
        if (!saving) {
            // failedReceiver is called directly with a null intent, so it takes the same path as a
            // broadcast failure.
            failedReceiver.onReceive(this, null);
        }
    }

    public void onSceneAddFailed() {
        // The timeout is taken back first, so a failure that has already been reported is not
        // reported again by run.
        timeoutHandler.removeCallbacks(this);
        cloudSynced = false;
        sceneLoaded = false;
        // stateReceiver stays registered, since it belongs to the resumed screen rather than to
        // one save.
        unregisterAll(saveReceiver, failedReceiver);
    }

    public void reloadData() {
        // Restarting loader 0 makes the fragment query its data again instead of reusing its
        // cached cursor.
        fragment.getLoaderManager().restartLoader(0, null, fragment);
    }

    public void unregisterReceivers() {
        unregisterAll(saveReceiver, failedReceiver, stateReceiver);
    }

    // each receiver separately, so one that was never registered does not keep the others registered
    public final void unregisterAll(BroadcastReceiver... receivers) {
        for (BroadcastReceiver receiver : receivers) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
                Log.e(ActivitySceneSettings.class.toString(), e.getMessage(), e);
            }
        }
    }
}
