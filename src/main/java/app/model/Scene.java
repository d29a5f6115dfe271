/*
 * Builds scenes from two JSON shapes. The first is a local form with id, label and named action
 * objects, read through parseActions and parseAction. The second is a cloud form with label,
 * optional address, scene_id, type and an add_val array of packed numbers. For the cloud form,
 * buildActions pairs each address with a packed value, finds the device and channel, and
 * describeChannel uses the decode helpers to turn the value into a readable key and value. The
 * static handlers turn cloud save and delete replies into broadcasts, and SceneIcon maps icon
 * indexes and keys.
 */
package app.model;

import android.content.Intent;

import app.loader.SceneTable;
import app.prefs.Formats;
import cz.dratemex.ihcmarf.common.Application;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Scene implements Serializable {
    public String label;
    public EmptyRecord[] addresses;
    /**
     * Holds the JSON id for local scenes, or label;source for cloud scenes.
     */
    public String key;
    public int address;
    public String group;
    public String source;
    /**
     * Stays -1 for scenes built by the local constructor.
     */
    public int sceneId = -1;
    /**
     * False for the local constructor and true for the cloud constructor.
     */
    public boolean isCloud = false;
    public int defaultId;
    public ActionSet[] actions;
    public SceneIcon icon;
    public boolean selected;
    public long updatedAt;

    /**
     * Requires id, label and actions. icon_type is used directly as an index into
     * SceneIcon.values(), so it must be between 0 and 11.
     */
    public Scene(JSONObject object, String addr, String source) throws JSONException {
        this.key = object.getString("id");
        this.label = object.getString("label");
        this.group = addr;
        this.source = source;
        this.actions = this.parseActions(object.getJSONArray("actions"));
        this.selected = false;
        this.isCloud = false;
        this.icon = SceneIcon.notDefined;
        if (object.has("icon_type")) {
            this.icon = SceneIcon.values()[object.getInt("icon_type")];
        }
    }

    /**
     * A missing result is treated as failure. On success, scene_id must be present or getInt
     * throws JSONException.
     */
    public static void handleSceneSaved(JSONObject jsonObject) throws JSONException {
        boolean result =  jsonObject.has("result") ? jsonObject.getBoolean("result") : false;
        if (result) {
            int scene_id = jsonObject.getInt("scene_id");
            Application.getInstance().sendBroadcast(new Intent("INTENT_CLOUD_SCENE_SAVE_SUCCESS")
                    .putExtra("SCENE_ALTER_SCENE_ID", scene_id)
            );
        } else {
            Application.getInstance().sendBroadcast(new Intent("INTENT_CLOUD_SCENE_SAVE_FAILED"));
        }
    }

    /**
     * On failure, only err_code 254 or 255 produces a broadcast; any other code sends nothing, and
     * a missing err_code throws JSONException.
     */
    public static void handleSceneDeleted(JSONObject jsonObject) throws JSONException {
        boolean result =  jsonObject.has("result") ? jsonObject.getBoolean("result") : false;
        if (result) {
            String mac = jsonObject.getString("mac");
            int scene_id = jsonObject.getInt("scene_id");
            // Rows are removed before the success broadcast, so listeners that reload the table no
            // longer see the scene.
            SceneTable.deleteBySceneIdAndElanMac(scene_id, mac);
            Application.getInstance().sendBroadcast(new Intent("SCENE_DELETE_SUCCESS"));
        } else {
            if (jsonObject.getInt("err_code") == 254)
                Application.getInstance().sendBroadcast(new Intent("SCENE_DELETE_NOT_EXISTS"));
            if (jsonObject.getInt("err_code") == 255)
                Application.getInstance().sendBroadcast(new Intent("SCENE_DELETE_FAIL"));
        }

    }

    /**
     * Each array element must be an object whose first key names the action and maps to an object
     * of settings. For example, [{"light":{"on":"true"}}] yields an ActionSet named light with
     * keys ["on"] and values ["true"]. An empty element object makes keys().next() throw
     * NoSuchElementException.
     */
    public final ActionSet[] parseActions(JSONArray array) throws JSONException {
        ActionSet[] actionSets = new ActionSet[array.length()];
        for (int s = 0, ss = array.length(); s < ss; s++) {
            JSONObject object = array.getJSONObject(s);
            String actionName = object.keys().next();
            actionSets[s] = this.parseAction(actionName, object.getJSONObject(actionName));
        }
        return actionSets;
    }

    /**
     * Both arrays are sized to the object's key count and filled in the iterator's order, so k[i]
     * and v[i] always belong together.
     */
    public final ActionSet parseAction(String actionName, JSONObject object) throws JSONException {
        Iterator<String> iterator = object.keys();
        String[] v = new String[object.length()];
        String[] k = new String[object.length()];

        int i = 0;
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = object.getString(key);
            k[i] = key;
            v[i] = value;
            i++;
        }
        return new ActionSet(k, v, actionName);
    }


    /**
     * Returns byte 1 of the packed response. describeChannel compares it with 0 to 3 to choose
     * which reading to present.
     */
    public static int decodeStatus(long response){
        BitFrame frame = new BitFrame();
        frame.setValue(response);
        return (int) BitFrame.getByte(frame, 1);
    }

    /**
     * For delayed types, the first byte's bits are zeroed and the rest of the frame is read as one
     * number. For other types a single flag bit is returned: bit 7 of the third byte in automat
     * mode, otherwise bit 7 of the fourth byte.
     */
    public static int decodeValue(long response, boolean isAutomat, DeviceChannel.ChannelType channelType){
        BitFrame frame = new BitFrame();
        frame.setValue(response);
        long result;
        switch (channelType){
            case delayed_off:
            case delayed_on: Arrays.fill(frame.firstByte, 0L);
                result = BitFrame.toLong(frame);
                break;
            default: result = (isAutomat ? frame.thirdByte[7]  :frame.fourthByte[7]);
        }
        return (int) result;
    }

    /**
     * For colour, white balance, increase and decrease, the first byte is zeroed and the remaining
     * frame is read as one number. Otherwise automat takes precedence over demo: it reads
     * thirdByte bit 7, demo reads secondByte bit 7, and the plain case reads byte 4.
     */
    public static int decodeLevel(long response, boolean isAutomat, boolean isDemo, DeviceChannel.ChannelType channelType){
        BitFrame frame = new BitFrame();
        frame.setValue(response);
        long result;
        switch (channelType){
            case red:
            case green:
            case blue:
            case whiteBalance:
            case increase:
            case decrease: Arrays.fill(frame.firstByte, 0L);
                result = BitFrame.toLong(frame);
                break;
            default: result = (isAutomat ? frame.thirdByte[7] : (isDemo ? frame.secondByte[7]
                    : BitFrame.getByte(frame, 4)));

        }
        return (int) result;
    }

    /**
     * rollUp always reads fourthByte bit 7 and ignores both flags. For other types automat wins,
     * then demo reads byte 2, and the plain case reads fourthByte bit 7.
     */
    public static int decodeRollValue(long response, boolean isAutomat, boolean isDemo, DeviceChannel.ChannelType channelType){
        BitFrame frame = new BitFrame();
        frame.setValue(response);
        long result;
        switch (channelType){
            case rollUp: result = frame.fourthByte[7];
                break;
            default: result = (isAutomat ? frame.thirdByte[7] : (isDemo ? BitFrame.getByte(frame, 2)
                    : frame.fourthByte[7]));

        }
        return (int) result;
    }

    /**
     * Only temperature and correction convert the whole frame through Formats.convertTemperature.
     * Every other type, listed or not, yields byte 4.
     */
    public static int decodeReading(long response, DeviceChannel.ChannelType type) {
        BitFrame frame = new BitFrame();
        frame.setValue(response);
        long result;
        switch (type){
            case temperature:
            case correction:
                result = Formats.convertTemperature(BitFrame.toLong(frame), false);
                break;
            case control:
            case mode:
            case power:
            case state: result = BitFrame.getByte(frame, 4);
                break;
            default: result = BitFrame.getByte(frame, 4);
        }
        return (int) result;
    }

    /**
     * Each sensor type reads one flag bit. Battery reads firstByte bit 7 only when firstByte bit 0
     * is 1, and otherwise reports 1.
     */
    public static int decodeSensorValue(long response, DeviceChannel2.ChannelType type, DeviceChannel.ChannelType channelType) {
        BitFrame frame = new BitFrame();
        frame.setValue(response);
        long result;
        switch (type){
            case alarm: result = (int) frame.fourthByte[6];
                break;
            case disarm: result = (int) frame.thirdByte[7];
                break;
            case tamper: result = (int) frame.secondByte[7];
                break;
            case battery: if(frame.firstByte[0] == 1)
                result = (int)frame.firstByte[7];
                else result = 1;
                break;
            default: result = (int) frame.fourthByte[7];
        }
        return (int) result;
    }

    /**
     * Constructors select an icon by ordinal, so the order of these constants must match the
     * numbering in stored data.
     */
    public enum SceneIcon {
        notDefined("notDefined"),
        holiday("holiday"),
        house("house"),
        film("film"),
        summer("summer"),
        night("night"),
        rest("rest"),
        party("party"),
        romantic("romantic"),
        light("light"),
        shutters("shutters"),
        winter("winter");
        public String key;

        SceneIcon(String key) {
            this.key = key;
        }

        /**
         * Matches either the key as given or with underscores replaced by spaces, so "holiday" and
         * any underscore spelling of a spaced key both resolve.
         */
        public static SceneIcon fromKey(String key) {
            String _key = key.replace("_", " ");
            for(SceneIcon scene : values()) {
                if (scene.key.equals(key) || scene.key.equals(_key))
                    return scene;
            }
            // With no match, the unknown key is written into the notDefined constant itself. Enum
            // constants are single shared instances, so that key then shows wherever notDefined is
            // used.
            return notDefined.setKey(key);
        }

        /**
         * Changes the key on the shared constant rather than on a copy, and returns the constant
         * for chaining.
         */
        public SceneIcon setKey(String key) {
            this.key = key;
            return this;
        }

    }

    /**
     * For example, with {"label":"Night","scene_id":7}, id 3 and source S, this sets sceneId 7,
     * address 7, defaultId 3 and key "Night;S". Without add_val, actions stays null.
     */
    public Scene(JSONObject scene, int id, String source) throws JSONException {

        this.defaultId = id;
        label = scene.getString("label");
        if (scene.has("address")) this.address = scene.getInt("address");
        else this.address = defaultId;
        icon = SceneIcon.notDefined;
        // source must be assigned before buildActions runs, because device lookup uses it.
        this.source = source;
        if (scene.has("scene_id")) this.sceneId = scene.getInt("scene_id");
        else sceneId = id;
        // Replaces the defaultId fallback assigned above now that sceneId is known, so a scene
        // without an address takes its scene_id.
        if (!scene.has("address")) this.address = sceneId;
        key = label + ";" + this.source;

        if (scene.has("type")) {
            // Out-of-range type values leave the icon as notDefined instead of throwing.
            if (scene.getInt("type") < SceneIcon.values().length)
                this.icon = SceneIcon.values()[scene.getInt("type")];
        }
        if (scene.has("add_val")) {
            JSONArray add_val = scene.getJSONArray("add_val");
            long[] temp = new long[add_val.length()];
            for (int j = 0; j < add_val.length(); j++) {
                temp[j] = add_val.getLong(j);
            }
            actions = buildActions(temp);
        }
        this.selected = false;
        this.isCloud = true;
    }

    public Scene() {

    }

    /**
     * Reads add_val as address and value pairs. For example, [12, v1, 40, v2] gives two pairs, and
     * a trailing odd element is ignored because the loop runs length / 2 times. Pairs whose device
     * is not found produce no ActionSet.
     */
    public ActionSet[] buildActions(long[] add_val) {
        List<ActionSet> list = new ArrayList<>();
        // Shared cursor that advances by two on every pass, once for the address and once for its
        // value.
        int i = 0;
        // add_val holds (address, value) pairs
        for (int j = 0; j < add_val.length / 2; j++) {
            String key[] = new String[1];
            String value[] = new String[1];
            int addr = (int) add_val[i++];
            long temp = add_val[i++];
            Device device = Device.findByAddress(source, addr);
            if (device != null) {
                for (DeviceChannel address : device.addresses) {
                    // The pair's address is matched against each channel's index within the
                    // device.
                    if (address.index == addr) {
                        String[] item = describeChannel(address, temp);
                        key[0] = item[0];
                        value[0] = item[1];
                        break;
                    }
                }
                // Added even when no channel matched, in which case the key and value entries
                // remain null.
                list.add(new ActionSet(key, value, device.name));
            }

        }

        ActionSet[] sets = new ActionSet[list.size()];
        list.toArray(sets);
        return sets;
    }


    /**
     * Returns a label and a value as text, choosing the reading by channel type and by the status
     * byte from decodeStatus. Both entries stay null when no branch applies; for example, rollUp
     * with status 1 or brightness with status 0. Underscores in typeName become spaces, so
     * white_balance is shown as "white balance".
     */
    public String[] describeChannel(DeviceChannel address, long temp) {
        String[] item = new String[2];
        switch (address.type) {
            case correction:
            case mode:
            case power:
            case control:
                item[0] = address.typeName.replace("_", " ");
                // Correction readings are scaled down by 100, so a reading of 150 becomes "1.5".
                item[1] = address.type == DeviceChannel.ChannelType.correction ? String.valueOf(decodeReading(temp, address.type) / 100f) :
                        String.valueOf(decodeReading(temp, address.type));
                break;
            case state:
                if (decodeStatus(temp) == 1) {
                    item[0] = "disarm";
                    item[1] = String.valueOf(decodeSensorValue(temp, DeviceChannel2.ChannelType.disarm, address.type));
                }
                if (decodeStatus(temp) == 2) {
                    item[0] = "deactivate";
                    item[1] = String.valueOf(decodeSensorValue(temp, DeviceChannel2.ChannelType.state, address.type));
                }
                break;
            case on:
                if (decodeStatus(temp) == 1) {
                    item[0] = address.typeName.replace("_", " ");
                    item[1] = String.valueOf(decodeValue(temp, false, address.type));
                }
                if (decodeStatus(temp) == 2) {
                    item[0] = "automat";
                    item[1] = String.valueOf(decodeValue(temp, true, address.type));
                }
                break;
            case delayed_on:
            case delayed_off:
                if (decodeStatus(temp) == 1) {
                    item[0] = address.typeName.replace("_", " ");
                    item[1] = "1";
                }
                if (decodeStatus(temp) == 2) {
                    item[0] = address.typeName.replace("_", " ") + ": set time";
                    item[1] = String.valueOf(decodeValue(temp, false, address.type));
                }
                break;
            case red:
            case green:
            case blue:
            case whiteBalance:
                item[0] = address.typeName.replace("_", " ");
                item[1] = String.valueOf(decodeLevel(temp, false, false, address.type));
                break;
            case brightness:
                if (decodeStatus(temp) == 1) {
                    item[0] = address.typeName.replace("_", " ");
                    item[1] = String.valueOf(decodeLevel(temp, false, false, address.type));
                }
                if (decodeStatus(temp) == 2) {
                    item[0] = "automat";
                    item[1] = String.valueOf(decodeLevel(temp, true, false, address.type));
                }
                if (decodeStatus(temp) == 3) {
                    item[0] = "demo";
                    item[1] = String.valueOf(decodeLevel(temp, false, true, address.type));
                }
                break;
            case increase:
            case decrease:
                if (decodeStatus(temp) == 1) {
                    item[0] = address.typeName.replace("_", " ");
                    item[1] = "1";
                }
                if (decodeStatus(temp) == 2) {
                    item[0] = address.typeName.replace("_", " ") + ": set time";
                    item[1] = String.valueOf(decodeLevel(temp, false, false, address.type));
                }
                break;
            case rollUp:
                // Unlike the other types, rollUp is shown only for status 0, and a decoded value
                // of 0 relabels it "stop".
                if (decodeStatus(temp) == 0) {
                    item[0] = address.typeName.replace("_", " ");
                    item[1] = String.valueOf(decodeRollValue(temp, false, false, address.type));
                    if (decodeRollValue(temp, false, false, address.type) == 0)
                        item[0] = "stop";
                }
                break;
            case rollDown:
                if (decodeStatus(temp) == 1) {
                    item[0] = address.typeName.replace("_", " ");
                    item[1] = String.valueOf(decodeRollValue(temp, false, false, address.type));
                    if (decodeRollValue(temp, false, false, address.type) == 0)
                        item[0] = "stop";
                }
                if (decodeStatus(temp) == 2) {
                    item[0] = "automat";
                    item[1] = String.valueOf(decodeRollValue(temp, true, false, address.type));
                }
                if (decodeStatus(temp) == 3) {
                    item[0] = "set time";
                    item[1] = String.valueOf(decodeRollValue(temp, false, true, address.type));
                }

                break;
            default:
                break;
        }
        return item;
    }


}
