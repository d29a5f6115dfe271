/*
 * Builds the scene editing screen: a header for the scene's name, icon and gateway, and below it
 * one expandable group listing devices the user can tick and set up as scene actions. A loader
 * delivers a cursor to loadFromCursor. For RF scenes that fills devices; for cloud scenes it fills
 * sceneActions. buildDeviceActions or buildSceneActions then turn each device's commands into
 * ActionGroups and mark the ones that saved ActionSets already use. Ticks live in selectedItems,
 * keyed by deviceId for RF devices and by name for cloud devices. Pickers and the per-device
 * dialog report back through the onEvent callbacks, which update the scene and may restart the
 * loader.
 */
package app.ui.control;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import app.device.listener.ActionListener;
import app.loader.CloudDeviceContract;
import app.loader.CloudRoomDeviceContract;
import app.loader.DeviceTable;
import app.loader.ElanContract;
import app.loader.IconRepository;
import app.loader.scene.SceneLoader;
import app.model.ActionSet;
import app.model.Device;
import app.model.DeviceCommand;
import app.model.DeviceInfo;
import app.model.Device3;
import app.model.Device2;
import app.model.Scene;
import app.prefs.FeatureFlags;
import app.prefs.IconResolver;
import app.room.adapter.DevicePickerDialog;
import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.scenes.ActivitySceneSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Acts as its own listener for list clicks, button clicks, loader callbacks and picker or dialog
 * results, so all user input arrives through the methods of this class.
 */
public class SceneSettingsFragment extends android.support.v4.app.Fragment implements AdapterView.OnItemClickListener,
        android.support.v4.app.LoaderManager.LoaderCallbacks<SceneLoader.Result>, View.OnClickListener, ActionListener, ExpandableListView.OnChildClickListener {
    public ExpandableListView sceneList;

    /**
     * Reads devices, sceneActions and selectedItems straight from the fragment, so each change to
     * them must be followed by notifyDataSetChanged to show up.
     */
    public SceneItemAdapter adapter;

    /**
     * RF devices loaded for a non-cloud scene; they are the first children of the single list
     * group.
     */
    public List<Device2> devices = new ArrayList<>();
    /**
     * Cloud devices loaded for a cloud scene; they come after all entries of devices in the child
     * positions.
     */
    public List<Device> sceneActions = new ArrayList<>();
    public Scene scene;
    public TextView elanText;
    public TextView cloudDeviceText;
    /**
     * Tick state per list row, in insertion order. The key is deviceId for RF devices and name for
     * cloud devices; true means the row is ticked and its settings button is shown.
     */
    public LinkedHashMap<String, Boolean> selectedItems;
    public TextView sceneTypeText;
    public ImageView sceneTypeImage;

    /**
     * Icon keys shown in the scene icon picker; the picked key is turned into scene.icon by
     * Scene.SceneIcon.fromKey.
     */
    public String[] iconNames;
    /**
     * Groups of device commands used to choose how a command appears and how a saved selection is
     * reordered; several command kinds can fold into one group kind.
     */
    public enum ActionKind {noAction, onOff, rgb, brightness, time, correction, mode, controll, power, white, shutters, gate, disarm;

        /**
         * Every branch returns a constant, and unlisted kinds fall to noAction. For example, red,
         * green and blue all give rgb, which is why addRgbAction gathers them into a single group.
         */
        public static ActionKind fromType(DeviceCommand.CommandKind type) {
            switch (type) {
                case blue:
                case green:
                case red:
                    return rgb;
                case notDefinedBool:
                case on:
                    return onOff;
                case notDefinedInt:
                case brightness:
                    return brightness;
                case timeAction:
                    return time;
                case correction:
                    return correction;
                case mode:
                    return mode;
                case controll:
                    return controll;
                case power:
                    return power;
                case whiteBalance:
                    return white;
                case disarm:
                    return disarm;
                case rollUp:
                case rollDown:
                case stop:
                    return shutters;
                case gateOpen:
                case gateClose:
                case gateInterpositionOpen:
                case gateInterpositionClose:
                    return gate;
                case deviceAction:
                default:
                    return noAction;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loader 0 is the only loader this fragment starts, and it is started in onCreateView;
        // destroying it here stops results from arriving after the fragment is gone.
        getLoaderManager().destroyLoader(0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows one group whose children are the contents of devices followed by those of
     * sceneActions. A child position below devices.size() is a device; any higher position p is
     * sceneActions.get(p - devices.size()).
     */
    class SceneItemAdapter extends BaseExpandableListAdapter {

        public LayoutInflater inflater;
        /**
         * Refers to the enclosing fragment; the adapter also reads its lists directly through the
         * inner-class link.
         */
        public SceneSettingsFragment fragment = SceneSettingsFragment.this;

        public SceneItemAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Indexes only devices, so it does not cover the sceneActions children that
            // getChildView shows.
            return devices.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean
                isLastChild, View convertView, ViewGroup parent) {
            // A recycled row keeps the layout chosen at inflation; the enableWhite flag only
            // decides which layout a new row gets.
            if (convertView == null) {
                if (FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWhite)))
                    convertView = inflater.inflate(R.layout.white_item_scene_settings, parent, false);
                else
                    convertView = inflater.inflate(R.layout.item_scene_settings, parent, false);

            }
            // Chooses the list by position. With 3 devices, position 2 is devices.get(2) and
            // position 3 is sceneActions.get(0).
            if (childPosition < devices.size()) {
                Device2 sensor = devices.get(childPosition);
                CheckedTextView textView = ((CheckedTextView) convertView.findViewById(R.id.sceneItemText));
                textView.setText(sensor.label);
                // A device missing from selectedItems counts as unticked; this also avoids
                // unboxing a null Boolean.
                textView.setChecked(selectedItems.containsKey(sensor.deviceId) ? selectedItems.get(sensor.deviceId) : false);
                if (textView.isChecked()) {
                    convertView.findViewById(R.id.sceneSettings).setVisibility(View.VISIBLE);
                }
                else {
                    convertView.findViewById(R.id.sceneSettings).setVisibility(View.GONE);
                }
                // A fresh listener is set on every bind, so a recycled row never keeps the
                // listener of the device it showed before.
                convertView.findViewById(R.id.sceneSettings).setOnClickListener(new SceneDialogClickListener(this, sensor));
                ((ImageView) convertView.findViewById(R.id.sceneItemImage)).setImageResource(IconResolver.getDeviceIcons(sensor.type)[0]);
                // Only the last child shows the bottom edge. With 5 children, only position 4 gets
                // viewBottom set to VISIBLE.
                if (childPosition == (getChildrenCount(groupPosition) - 1)) {
                    convertView.findViewById(R.id.viewBottom).setVisibility(View.VISIBLE);
                }
                else {
                    convertView.findViewById(R.id.viewBottom).setVisibility(View.GONE);
                }
                // onItemClick reads this tag and acts only when it is a Device2.
                convertView.setTag(sensor);
            }
            else {
                Device action = sceneActions.get(childPosition - devices.size());
                CheckedTextView textView = ((CheckedTextView) convertView.findViewById(R.id.sceneItemText));
                textView.setText(action.name);
                // Cloud rows use the device name as their selectedItems key, the same key
                // onChildClick writes for them.
                textView.setChecked(selectedItems.containsKey(action.name) ? selectedItems.get(action.name) : false);
                if (textView.isChecked()) {
                    convertView.findViewById(R.id.sceneSettings).setVisibility(View.VISIBLE);
                }
                else {
                    convertView.findViewById(R.id.sceneSettings).setVisibility(View.GONE);
                }
                // Cloud rows open ActionSettingsClickListener, while RF rows use
                // SceneDialogClickListener.
                convertView.findViewById(R.id.sceneSettings).setOnClickListener(new ActionSettingsClickListener(this, action));
                ((ImageView) convertView.findViewById(R.id.sceneItemImage)).setImageResource(IconResolver.getDeviceIcons(action.icon)[0]);
                if (childPosition == (getChildrenCount(groupPosition) - 1)) {
                    convertView.findViewById(R.id.viewBottom).setVisibility(View.VISIBLE);
                }
                else {
                    convertView.findViewById(R.id.viewBottom).setVisibility(View.GONE);
                }
                convertView.setTag(action);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The group's size is the sum of both lists, which is the range getChildView splits
            // on.
            return devices.size() + sceneActions.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            // Always exactly one group, so groupPosition is 0 in every child and group callback.
            return 1;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean
                isExpanded, View convertView, ViewGroup parent) {
            // Like child rows, a group row's layout depends on the enableWhite flag only at
            // inflation time.
            if (convertView == null) {
                if (FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWhite)))
                    convertView = inflater.inflate(R.layout.white_item_scene_settings_group_item, parent, false);
                else
                    convertView = inflater.inflate(R.layout.item_scene_settings_group_item, parent, false);
            }
            TextView textView = ((TextView) convertView.findViewById(R.id.title));
            textView.setText(R.string.select_devices);
            // The arrow, background and side borders switch between the expanded and collapsed
            // styles; the top border shows only for group 0 while it is expanded.
            if (isExpanded) {
                if (FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWhite))) {
                    ((ImageView) convertView.findViewById(R.id.modeArrow)).setImageResource(R.drawable.w_nastaveni_sipka_rozbalena);
                    convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pruh_pruhledny);
                }
                else {
                    ((ImageView) convertView.findViewById(R.id.modeArrow)).setImageResource(R.drawable.sipka_rozbalena);
                    convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pozadi);
                }
                convertView.findViewById(R.id.viewLeft).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.viewRight).setVisibility(View.VISIBLE);
                if (groupPosition == 0) {
                    convertView.findViewById(R.id.viewUpper).setVisibility(View.VISIBLE);
                }
                else {
                    convertView.findViewById(R.id.viewUpper).setVisibility(View.GONE);
                }
            }
            else {
                if (FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWhite))) {
                    ((ImageView) convertView.findViewById(R.id.modeArrow)).setImageResource(R.drawable.w_nastaveni_sipka_zabalena);
                    convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pruh_fialovy);
                }
                else {
                    ((ImageView) convertView.findViewById(R.id.modeArrow)).setImageResource(R.drawable.sipka_zabalena);
                    convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pruh_modry_on);
                }
                convertView.findViewById(R.id.viewLeft).setVisibility(View.GONE);
                convertView.findViewById(R.id.viewRight).setVisibility(View.GONE);
                convertView.findViewById(R.id.viewUpper).setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * For each RF device that has commands and no availableItems yet, builds its ActionGroups and
     * then its selectedItems. Next it removes one automat or deviceAction group. Last, it replays
     * the scene's saved ActionSets for that device, setting entry values and moving the matching
     * groups to the end of selectedItems. Because loadFromCursor recreates the device objects,
     * this runs again after every load.
     */
    public final void buildDeviceActions() {
        // index is raised at the top of each pass, so it is the position of dev in devices even
        // for skipped devices. addAction and addRgbAction rely on this for devices.get(index).
        int index = -1;
        for (Device2 dev : devices) {
            index++;
            if (dev.actions != null) {
                // A null availableItems marks a device that has not been built yet; one already
                // built keeps its groups and choices.
                if (dev.availableItems == null) {
                    dev.availableItems = new ArrayList<>();
                    dev.selectedItems = new ArrayList<>();
                    dev.checkedItems = new SparseBooleanArray();
                    ActionEntry prev = new ActionEntry();
                    ActionGroup prevGroup = null;
                    for (DeviceCommand act: dev.actions) {
                        ActionKind kind = ActionKind.fromType(act.kind);
                        if (kind != null) {
                            // Colour channels pass through addRgbAction, whose return value
                            // becomes prevGroup. Later channels of the same device can then be
                            // added to that same group. Commands of other kinds leave prevGroup
                            // unchanged.
                            if (act.kind == DeviceCommand.CommandKind.blue || act.kind == DeviceCommand.CommandKind.green || act.kind == DeviceCommand.CommandKind.red) {
                                prevGroup = addRgbAction(prevGroup, prev, act, index);
                            }
                            else {
                                addAction(kind, prevGroup, prev, act, index);
                            }
                        }
                    }

                    // RFSA devices list their actions in reverse order
                    if (dev.productType.contains("RFSA")) {
                        ArrayList<ActionGroup> temp = new ArrayList<>();
                        for (int i = dev.availableItems.size() - 1; i >= 0; i--) {
                            temp.add(dev.availableItems.get(i));
                        }
                        dev.availableItems.clear();
                        dev.availableItems = temp;
                    }

                    // Removes at most one group: the first whose first entry is automat or
                    // deviceAction. The break right after remove ends the for-each, which would
                    // otherwise keep walking a list it has just changed.
                    int delItem = 0;
                    for (ActionGroup group : dev.availableItems) {
                        if (group.entries.get(0).action.kind == DeviceCommand.CommandKind.automat) {
                            dev.availableItems.remove(delItem);
                            break;
                        }
                        if (group.entries.get(0).action.kind == DeviceCommand.CommandKind.deviceAction) {
                            dev.availableItems.remove(delItem);
                            break;
                        }
                        delItem++;
                    }

                    // Starts with every available group in selectedItems in the available order.
                    // The loop below only moves groups used by the saved scene to the end.
                    for (ActionGroup action : dev.availableItems) {
                        dev.selectedItems.add(action);
                    }

                    // ActionSets are matched to the device by comparing their name with deviceId,
                    // the same key that onCreate puts into selectedItems.
                    if (scene.actions != null) {
                        ArrayList<ActionSet> actions = new ArrayList<>();
                        for (ActionSet actionSet : scene.actions) {
                            if (actionSet.name.equals(dev.deviceId)) {
                                actions.add(actionSet);
                            }
                        }

                        for (ActionSet set : actions) {
                            int i = 0;
                            // keys and values are parallel arrays, and i counts keys, so
                            // set.values[i] is the value stored for keys[i].
                            for (String key : set.keys) {
                                for (ActionGroup group : dev.availableItems) {
                                    for (ActionEntry item : group.entries) {
                                        // A key can match entries in several groups, and each
                                        // match is handled on its own.
                                        if (key.equals(item.action.name)) {
                                            if (key.equals("delayed on") || key.equals("delayed off")) {
                                                item.value = true;
                                            }
                                            else if (key.equals("increase") || key.equals("decrease")) {
                                                item.value = true;
                                            }
                                            else if (key.equals("roll up")) {
                                                item.value = true;
                                            }
                                            else if (key.equals("roll down")) {
                                                item.value = true;
                                            }
                                            else if (key.equals("stop")) {
                                                item.value = true;
                                            }
                                            else if (key.equals("open")) {
                                                item.value = true;
                                            }
                                            else if (key.equals("close")) {
                                                item.value = true;
                                            }
                                            else if (key.equals("intermediate position: open")) {
                                                item.value = true;
                                            }
                                            else if (key.equals("intermediate position: close")) {
                                                item.value = true;
                                            }
                                            else {
                                                // Trigger-style keys such as roll up, open or
                                                // delayed on are stored as true. Any other key takes
                                                // its saved value. For example, a key "brightness"
                                                // at position 1 gets set.values[1].
                                                item.value = set.values[i];
                                            }
                                            // For rgb, remove works through ActionGroup.equals, so
                                            // it takes out the first group of kind rgb before this
                                            // group is added again at the end.
                                            if (group.kind == ActionKind.rgb) {
                                                dev.selectedItems.remove(group);
                                                if (!dev.selectedItems.contains(group)) {
                                                    dev.selectedItems.add(group);
                                                }
                                            }
                                            else if (group.kind == ActionKind.shutters || group.kind == ActionKind.noAction
                                                    || group.kind == ActionKind.time || group.kind == ActionKind.gate) {
                                                // Shutters, noAction, time and gate groups often
                                                // share one kind within a device. An identity
                                                // comparison removes exactly this instance, not the
                                                // first group of the same kind.
                                                int index2 = 0;
                                                for (ActionGroup group2 : dev.selectedItems) {
                                                    if (group == group2) {
                                                        dev.selectedItems.remove(index2);
                                                        break;
                                                    }
                                                    index2++;
                                                }
                                                dev.selectedItems.add(group);
                                                continue;
                                            }
                                            else {
                                                // For the other kinds, removal uses
                                                // ActionGroup.equals, which compares only kind,
                                                // before the group is added again at the end.
                                                if (dev.selectedItems.contains(group)) {
                                                    dev.selectedItems.remove(group);
                                                }
                                                dev.selectedItems.add(group);
                                            }
                                        }
                                    }
                                }
                                // i must advance for every key, matched or not, to stay aligned
                                // with set.values.
                                i++;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Does for cloud devices what buildDeviceActions does for RF devices. It uses queue for the
     * available groups, commands for the chosen ones and flags for the check state. It also asks
     * each device with addresses to build its command list first.
     */
    public final void buildSceneActions() {
        // addAction and addRgbAction look up sceneActions.get(index), so index must point at car
        // while its commands are grouped.
        int index = 0;
        for (Device car : sceneActions) {
            if (car.addresses != null) {
                car.buildActions();
                if (car.actions != null) {
                    // A null queue marks a cloud device not built yet. Devices whose queue exists
                    // skip all grouping and replay.
                    if (car.queue == null) {
                        car.queue = new ArrayList<>();
                        car.commands = new ArrayList<>();
                        car.flags = new SparseBooleanArray();
                        ActionEntry prev = new ActionEntry();
                        ActionGroup prevGroup = null;
                        for (DeviceCommand act : car.actions) {
                            ActionKind kind = ActionKind.fromType(act.kind);
                            if (kind != null) {
                                if (act.kind == DeviceCommand.CommandKind.blue || act.kind == DeviceCommand.CommandKind.green || act.kind == DeviceCommand.CommandKind.red) {
                                    prevGroup = addRgbAction(prevGroup, prev, act, index);
                                } else {
                                    addAction(kind, prevGroup, prev, act, index);
                                }
                            }
                        }

                        // switchOnOff devices get their groups in reverse order, in the same way
                        // RFSA devices do in the RF builder.
                        if (car.kind == Device.FunctionKind.switchOnOff) {
                            ArrayList<ActionGroup> temp = new ArrayList<>();
                            for (int i = car.queue.size() - 1; i >= 0; i--) {
                                temp.add(car.queue.get(i));
                            }
                            car.queue.clear();
                            car.queue = temp;
                        }

                        // As in the RF builder, only the first automat or deviceAction group is
                        // removed, and the break follows the remove at once.
                        int delItem = 0;
                        for (ActionGroup group : car.queue) {
                            if (group.entries.get(0).action.kind == DeviceCommand.CommandKind.automat) {
                                car.queue.remove(delItem);
                                break;
                            }

                            if (group.entries.get(0).action.kind == DeviceCommand.CommandKind.deviceAction) {
                                car.queue.remove(delItem);
                                break;
                            }
                            delItem++;
                        }

                        // Advances index only after car has been built, so the grouping calls
                        // above used car's own position.
                        index++;

                        for (ActionGroup action : car.queue) {
                            car.commands.add(action);
                        }

                        if (scene.actions != null) {
                            ArrayList<ActionSet> actions = new ArrayList<>();
                            for (ActionSet actionSet : scene.actions) {
                                if (actionSet != null) {
                                    // Cloud ActionSets are matched by device name; null entries in
                                    // scene.actions are skipped.
                                    if (actionSet.name.equals(car.name)) {
                                        actions.add(actionSet);
                                    }
                                }
                            }

                            for (ActionSet set : actions) {
                                int i = 0;
                                // Null keys are skipped, along with the i++ below, so here i
                                // counts only non-null keys.
                                for (String key : set.keys) {
                                    if (key != null) {
                                        for (ActionGroup group : car.queue) {
                                            for (ActionEntry item : group.entries) {
                                                if (key.equals(item.action.name)) {
                                                    if (key.equals("delayed on") || key.equals("delayed off")) {
                                                        item.value = true;
                                                    }
                                                    else if (key.equals("increase") || key.equals("decrease")) {
                                                        item.value = true;
                                                    }
                                                    else if (key.equals("roll up") || key.equals("up")) {
                                                        item.value = true;
                                                    }
                                                    else if (key.equals("roll down") || key.equals("down")) {
                                                        item.value = true;
                                                    }
                                                    else if (key.equals("stop")) {
                                                        item.value = true;
                                                    }
                                                    else if (key.equals("open")) {
                                                        item.value = true;
                                                    }
                                                    else if (key.equals("close")) {
                                                        item.value = true;
                                                    }
                                                    else if (key.equals("intermediate position: open")) {
                                                        item.value = true;
                                                    }
                                                    else if (key.equals("intermediate position: close")) {
                                                        item.value = true;
                                                    }
                                                    else {
                                                        item.value = set.values[i];
                                                    }
                                                    if (group.kind == ActionKind.rgb) {
                                                        car.commands.remove(group);
                                                        if (!car.commands.contains(group)) {
                                                            car.commands.add(group);
                                                        }
                                                    } else if (group.kind == ActionKind.shutters || group.kind == ActionKind.noAction
                                                            || group.kind == ActionKind.time || group.kind == ActionKind.gate) {
                                                        // Same rule as the RF builder: these kinds are found
                                                        // by identity, since one device can have several
                                                        // groups of the same kind.
                                                        int index2 = 0;
                                                        for (ActionGroup group2 : car.commands) {
                                                            if (group == group2) {
                                                                car.commands.remove(index2);
                                                                break;
                                                            }
                                                            index2++;
                                                        }
                                                        car.commands.add(group);
                                                    } else {
                                                        if (car.commands.contains(group)) {
                                                            car.commands.remove(group);
                                                        }
                                                        car.commands.add(group);
                                                    }
                                                }
                                            }
                                        }
                                        i++;
                                    }
                                }
                            }
                        }
                    }
                    // already built devices keep the current index
                    continue;
                }
            }
            // Reached by devices without addresses or without a built command list, so the next
            // device is looked up one position further on.
            index++;
        }
    }

    /**
     * Returns the keys whose value is true, in the order they were first added. The result mixes
     * RF deviceIds and cloud device names.
     */
    public String[] getSelectedNames() {
        ArrayList<String> items = new ArrayList<>();
        for (String key : selectedItems.keySet()) {
            if (selectedItems.get(key)) {
                items.add(key);
            }
        }
        return items.toArray(new String[0]);
    }

    public Scene getScene() {
        return scene;
    }

    public static Scene accessScene(SceneSettingsFragment fragment) {
        return fragment.scene;
    }

    public static List<Device2> accessDevices(SceneSettingsFragment fragment) {
        return fragment.devices;
    }

    public static List<Device> accessActions(SceneSettingsFragment fragment) {
        return fragment.sceneActions;
    }

    /**
     * The array is sized by the count of all ticked keys but filled only with matching cloud
     * devices. For example, with 3 ticked keys and 2 matching devices, the result is [d1, d2,
     * null].
     */
    public Device[] getSelectedSceneActions() {
        Device[] result = new Device[getSelectedNames().length];
        int i = 0;
        List list = Arrays.asList(getSelectedNames());
        for (Device device : sceneActions) {
            if (list.contains(device.name)) {
                result[i++] = device;
            }
        }
        return result;
    }

    /**
     * Works like getSelectedSceneActions but matches RF devices by deviceId; slots without a match
     * stay null.
     */
    public Device2[] getSelectedDevices() {
        Device2[] result = new Device2[getSelectedNames().length];
        int i = 0;
        List list = Arrays.asList(getSelectedNames());
        for (Device2 dev : devices) {
            if (list.contains(dev.deviceId)) {
                result[i++] = dev;
            }
        }
        return result;
    }

    /**
     * One command inside a group, together with the value chosen for it: true for trigger
     * commands, or the value read from a saved ActionSet.
     */
    public class ActionEntry implements Serializable {
        public Object value;
        public DeviceCommand action;
    }

    /**
     * A named set of commands shown as one scene setting. The rgb group holds every colour channel
     * of a device; every other group holds a single command.
     */
    public static class ActionGroup implements Serializable{
        public ArrayList<ActionEntry> entries = new ArrayList<>();
        public String name;
        public ActionKind kind;

        public ActionGroup(){

        }

        public ActionGroup(ActionKind kind){
            this.kind = kind;
        }

        /**
         * Two groups are equal when their kinds match, whatever their names or entries. contains
         * and remove on group lists depend on this, as in addRgbAction's check for an rgb group.
         */
        @Override
        public boolean equals(Object obj) {
            if(obj instanceof ActionGroup){
                return (this.kind == ((ActionGroup) obj).kind) ? true : false;
            }else{
                return super.equals(obj);
            }
        }
    }

    /**
     * Tapping a row flips its tick. When the row becomes ticked, the device dialog opens so its
     * actions can be set, and the dialog's result comes back through onEvent.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (childPosition < devices.size()) {
            Device2 sensor = devices.get(childPosition);
            boolean checked = true;
            // A row counts as already ticked only when its key is present and mapped to true; any
            // other state becomes ticked.
            if (selectedItems.containsKey(sensor.deviceId) && selectedItems.get(sensor.deviceId)) {
                checked = false;
            }
            if (checked) {
                DeviceControlDialog f = DeviceControlDialog.newInstance(sensor, scene);
                f.show(getFragmentManager(), "dialogScene");
                f.setActionListener(this);
            }
            // The new state is written after the dialog is shown, and the redraw then shows or
            // hides the row's settings button.
            selectedItems.put(sensor.deviceId, checked);
            adapter.notifyDataSetChanged();
        }
        else {
            Device action = sceneActions.get(childPosition - devices.size());
            boolean checked = true;
            if (selectedItems.containsKey(action.name) && selectedItems.get(action.name)) {
                checked = false;
            }

            if (checked) {
                DeviceControlDialog f = DeviceControlDialog.newInstance(action, scene);
                f.show(getFragmentManager(), "dialogScene");
                f.setActionListener(this);
            }
            selectedItems.put(action.name, checked);
            adapter.notifyDataSetChanged();
        }
        // Returning false leaves the click unconsumed, so the ExpandableListView still runs its
        // default handling.
        return false;
    }

    /**
     * Opens pickers whose results come back through onEvent under the event passed to newInstance.
     * The add and saveFromGuide buttons hand saving over to the hosting activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectElan:
                // Lists the selected RF gateways as ip:port strings. The picked string comes back
                // to onEvent's default branch and becomes scene.group.
                List<Device3> selectedRF = ElanContract.getSelectedByElanType("rf");
                String[] items = new String[selectedRF.size()];
                for (int i = 0; i < selectedRF.size(); i++) {
                    items[i] = selectedRF.get(i).ip + ":" + selectedRF.get(i).port;
                }
                DevicePickerDialog dialog = DevicePickerDialog.newInstance(items, CallbackEvent.elanList);
                dialog.setActionListener(this);
                dialog.show(getChildFragmentManager(), "picker");
                break;

            case R.id.selectCloudDevice :
                // Items take the form name (mac). onEvent takes the text between the parentheses
                // as the chosen gateway's MAC.
                List<DeviceInfo> cloudDevices = CloudDeviceContract.getEditableSelected();
                String[] names = new String[cloudDevices.size()];
                for (int i = 0; i < cloudDevices.size(); i++) {
                    names[i] = cloudDevices.get(i).name + " (" + cloudDevices.get(i).mac + ")";
                }
                DevicePickerDialog dialogCloudPicker = DevicePickerDialog.newInstance(names, CallbackEvent.cloudDevice);
                dialogCloudPicker.setActionListener(this);
                dialogCloudPicker.show(getChildFragmentManager(), "picker");
                break;
            case R.id.sceneIcon :
                // Unlike the other pickers, this one is shown with the fragment manager rather
                // than the child fragment manager.
                DevicePickerDialog sceneIconPicker = DevicePickerDialog.newInstance(iconNames, CallbackEvent.iconSceneType);
                sceneIconPicker.setActionListener(this);
                sceneIconPicker.show(getFragmentManager(), "picker");
                break;
            case R.id.add:
            case R.id.saveFromGuide: {
                // Cloud scenes and RF scenes are saved along separate paths, chosen by
                // scene.isCloud.
                if (((ActivitySceneSettings) getActivity()).isInputValid()) {
                    if (scene.isCloud) {
                        ((ActivitySceneSettings) getActivity()).saveCloudScene();
                    } else {
                        ((ActivitySceneSettings) getActivity()).saveScene();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Queries cloud or RF data according to scene.isCloud at the time the loader is created. A
     * change of source or group restarts the loader so that a new one is made.
     */
    @Override
    public android.support.v4.content.Loader<SceneLoader.Result> onCreateLoader(int id, Bundle args) {
        SceneLoader loader = new SceneLoader(getActivity(), scene.isCloud);
        return loader;
    }

    /**
     * Flips the tick of a device row whose tag is a Device2. Header rows and cloud rows carry no
     * such tag and are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!(view.getTag() instanceof Device2)) {
            return;
        }
        Device2 sensor = (Device2) view.getTag();
        boolean checked = true;
        if (selectedItems.containsKey(sensor.deviceId) && selectedItems.get(sensor.deviceId)) {
            checked = false;
        }
        selectedItems.put(sensor.deviceId, checked);
        adapter.notifyDataSetChanged();
    }

    public final void bindViews(View view) {
        elanText = (TextView) view.findViewById(R.id.selectElan);
        elanText.setOnClickListener(this);
        // Once scene.key is set, the gateway and cloud device choices are greyed out and disabled,
        // so the scene's source stays fixed while it is edited.
        if (scene.key != null) {
            elanText.setTextColor(Color.GRAY);
            elanText.setEnabled(false);
        }
        if (!TextUtils.isEmpty(scene.group)) {
            elanText.setText(scene.group);
        }

        cloudDeviceText = (TextView) view.findViewById(R.id.selectCloudDevice);
        cloudDeviceText.setOnClickListener(this);
        if (scene.key != null) {
            cloudDeviceText.setTextColor(Color.GRAY);
            cloudDeviceText.setEnabled(false);
        }
        // Shows the cloud device's name only when scene.source matches a known device; otherwise
        // the field keeps its default text.
        if (!TextUtils.isEmpty(scene.source)) {
            if (CloudDeviceContract.findByMac(scene.source) != null) {
                cloudDeviceText.setText(CloudDeviceContract.findByMac(scene.source).name);
            }
        }

        final EditText text = (EditText) view.findViewById(R.id.addSceneNameEdit);
        if (scene != null) {
            text.setText(scene.label);
        }
        // SceneNameWatcher is given the fragment so that it can apply edits of the name field.
        text.addTextChangedListener(new SceneNameWatcher(this));

        sceneTypeImage = (ImageView) view.findViewById(R.id.sceneTypeImg);
        sceneTypeText = (TextView) view.findViewById(R.id.sceneType);
        view.findViewById(R.id.sceneIcon).setOnClickListener(this);
        // Without an icon, the type image keeps its layout visibility and the type text its
        // default.
        if (scene.icon != null) {
            sceneTypeText.setText((IconResolver.getSceneTypeName(scene.icon)));
            sceneTypeImage.setImageResource(IconResolver.getSceneTypeIcons(scene.icon, false)[0]);
            sceneTypeImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up scene and the first ticks before any view exists. A passed scene ticks every device
     * named in its actions. Without one, a new scene is made and marked cloud when the
     * CLOUD_CONNECTED flag is on. Ids passed under devices are then ticked too.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        selectedItems = new LinkedHashMap<>();
        // getArguments must not be null here; newInstance always sets a Bundle, even one without
        // keys.
        if (getArguments().containsKey("scene")) {
            scene = (Scene) getArguments().getSerializable("scene");
            if (scene.actions != null) {
                for (ActionSet actionSet : scene.actions) {
                    if (actionSet != null) {
                        selectedItems.put(actionSet.name, true);
                    }
                }
            }
        }
        else {
            scene = new Scene();
            if (FeatureFlags.INSTANCE.isEnabled("CLOUD_CONNECTED")) {
                scene.isCloud = true;
            }
        }

        if (getArguments().containsKey("devices")) {
            for (String sceneDeviceId : getArguments().getStringArray("devices")) {
                selectedItems.put(sceneDeviceId, true);
            }
        }
        // Loaded once per fragment; the scene icon picker reads it on every tap.
        iconNames = IconRepository.getAll();
    }

    /**
     * Both arguments are optional and are stored only when non-null; onCreate checks which keys
     * are present.
     */
    public static SceneSettingsFragment newInstance(Scene scene, String[] devices) {
        SceneSettingsFragment f = new SceneSettingsFragment();
        Bundle args = new Bundle();
        if (scene != null) {
            args.putSerializable("scene", scene);
        }
        if (devices != null) {
            args.putStringArray("devices", devices);
        }
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        if (FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWhite)))
            view = inflater.inflate(R.layout.white_fragment_scene_settings, container, false);
        else
            view = inflater.inflate(R.layout.fragment_scene_settings, container, false);

        LayoutInflater headerInflater = LayoutInflater.from(getActivity());

        adapter = new SceneItemAdapter(getActivity());

        sceneList = (ExpandableListView) view.findViewById(R.id.sceneList);
        View headerView;
        if (FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWhite)))
            headerView = headerInflater.inflate(R.layout.white_fragment_scene_settings_header, sceneList, false);
        else
            headerView = headerInflater.inflate(R.layout.fragment_scene_settings_header, sceneList, false);

        // The header is bound before addHeaderView and before setAdapter, so its views and
        // listeners are ready when the list first lays out.
        bindViews(headerView);

        sceneList.addHeaderView(headerView);
        sceneList.setEmptyView(view.findViewById(R.id.roomEmptyView));
        sceneList.setOnItemClickListener(this);
        sceneList.setOnChildClickListener(this);
        sceneList.setAdapter(adapter);

        // The guide flow hides the normal add button and main box and shows the guide title and
        // save button instead, and both buttons go to onClick.
        if (((ActivitySceneSettings) getActivity()).fromGuide) {
            view.findViewById(R.id.add).setVisibility(View.GONE);
            view.findViewById(R.id.mainBox).setVisibility(View.GONE);
            view.findViewById(R.id.titleFromGuide).setVisibility(View.VISIBLE);
            view.findViewById(R.id.saveFromGuide).setVisibility(View.VISIBLE);
            view.findViewById(R.id.saveFromGuide).setOnClickListener(this);

        }

        // Cloud scenes choose a cloud device as their source rather than an RF gateway.
        if (scene.isCloud) {
            view.findViewById(R.id.selectElan).setVisibility(View.GONE);
            view.findViewById(R.id.selectCloudDevice).setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.add).setOnClickListener(this);

        // Starts loader 0 only when none exists, so a view recreated while the fragment is kept
        // reuses the existing loader.
        android.support.v4.content.Loader loader = getLoaderManager().getLoader(0);
        if (loader == null) {
            getLoaderManager().initLoader(0, null, this);
        }

        return view;
    }

    /**
     * The loader result is handed to loadFromCursor as a Cursor, which rebuilds both lists before
     * the adapter redraws.
     */
    @Override
    public void onLoadFinished(android.support.v4.content.Loader<SceneLoader.Result> loader, SceneLoader.Result data) {
        loadFromCursor(data);
        adapter.notifyDataSetChanged();
        // Stops the loader after the first delivery; later loads come from restartLoader in
        // onEvent.
        loader.stopLoading();
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<SceneLoader.Result> loader) {

    }

    /**
     * Replaces devices and sceneActions with fresh objects from the cursor, so earlier built
     * groups and choices are dropped and rebuilt. It closes the cursor in every case, even when
     * reading a row throws.
     */
    public final void loadFromCursor(Cursor data) {
        devices.clear();
        sceneActions.clear();
        try {
            if (data.moveToFirst()) {
                do {
                    if (scene.isCloud) {
                        Device action = CloudRoomDeviceContract.fromCursor(data);
                        // A cloud row is kept only when scene.source is set, equals the row's
                        // gatewayId, and that device may edit scenes. With no source chosen, the
                        // list stays empty.
                        if ((scene.source != null) && scene.source.equals(action.gatewayId) && CloudDeviceContract.canEditSceneByMac(scene.source)) {
                            boolean deviceSelected = false;
                            // Rows repeating a device already kept (same name and gateway,
                            // compared without case) are skipped, so each device is listed once.
                            for (Device d : sceneActions) {
                                if (d.name.equalsIgnoreCase(action.name) && d.gatewayId.equalsIgnoreCase(action.gatewayId)) {
                                    deviceSelected = true;
                                    break;
                                }
                            }
                            if (!deviceSelected) {
                                sceneActions.add(action);
                            }
                        }
                    }
                    else {
                        Device2 sensor = DeviceTable.fromCursor(data);
                        // With an RF group chosen, only devices of that group are kept; without
                        // one, every device row is kept.
                        if (scene.group != null) {
                            if (scene.group.equals(sensor.groupId)) {
                                devices.add(sensor);
                            }
                        } else {
                            devices.add(DeviceTable.fromCursor(data));
                        }
                    }
                }
                while (data.moveToNext());
            }

        }
        catch (Exception e) {
            // A failure while reading ends the loop but keeps the rows read so far, and they are
            // still built below.
            e.printStackTrace();
        }
        finally {
            data.close();
        }

        // Each builder runs only for the list filled in this load, which matches the scene.isCloud
        // branch that addAction and addRgbAction follow.
        if (devices.size() > 0) {
            buildDeviceActions();
        }

        if (sceneActions.size() > 0) {
            buildSceneActions();
        }
    }

    @Override
    public void onEvent(CallbackEvent event, Object... values) {

    }

    /**
     * Results from the pickers and from DeviceControlDialog arrive here. Any event not named below
     * is treated as the RF gateway pick.
     */
    @Override
    public void onEvent(CallbackEvent event, Object value) {
        switch (event) {
            case cloudDevice:
                String mac = (String)value;
                if (!TextUtils.isEmpty(mac)) {
                    // Takes the text between the first "(" and the last ")". For example, "Hall
                    // (abc123)" gives "abc123", which is then looked up as a MAC.
                    String source = mac.substring(mac.indexOf("(") + 1, mac.lastIndexOf(")"));
                    if (CloudDeviceContract.findByMac(source) != null) {
                        scene.source = CloudDeviceContract.findByMac(source).mac;
                        cloudDeviceText.setText(CloudDeviceContract.findByMac(source).name);
                        // Restarting the loader reloads the device list for the new source, and
                        // loadFromCursor filters by it.
                        getLoaderManager().restartLoader(0, null, this);
                    }
                }
                break;
            // The dialog returns an edited device: cloud devices are matched by name and take its
            // commands; RF devices are matched by deviceId and take its selectedItems.
            case sceneActions:
                if (value instanceof Device) {
                    Device currSceneAction;
                    Device sceneAction = (Device)value;
                    // Only the chosen lists are copied into the matching entry of sceneActions;
                    // all other fields of that entry stay as loaded.
                    for (Device d : sceneActions) {
                        if (d.name.equalsIgnoreCase(sceneAction.name)) {
                            currSceneAction = sceneActions.get(sceneActions.indexOf(d));
                            currSceneAction.commands = sceneAction.commands;
                        }
                    }
                }
                else {
                    Device2 sFor;
                    Device2 sForA = (Device2)value;
                    for (Device2 d2 : devices) {
                        if (d2.deviceId.equalsIgnoreCase(sForA.deviceId)) {
                            sFor = devices.get(devices.indexOf(d2));
                            sFor.selectedItems = sForA.selectedItems;
                        }
                    }
                }
                break;
            case iconSceneType:
                scene.icon = Scene.SceneIcon.fromKey((String)value);
                sceneTypeText.setText(IconResolver.getSceneTypeName(scene.icon));
                sceneTypeImage.setImageResource(IconResolver.getSceneTypeIcons(scene.icon, false)[0]);
                sceneTypeImage.setVisibility(View.VISIBLE);
                break;
            default:
                // The elanList picker returns an ip:port string. It becomes the scene's group, and
                // the reload then keeps only that group's devices.
                String group = (String)value;
                scene.group = group;
                elanText.setText(group);
                getLoaderManager().restartLoader(0, null, this);
                break;
        }
    }

    /**
     * Adds a single-entry group named after the command. The target is the cloud queue when
     * scene.isCloud is set and the RF device's availableItems otherwise. prevGroup and prev are
     * not used here.
     */
    public final void addAction(ActionKind kind, ActionGroup prevGroup, ActionEntry prev, DeviceCommand act, int index) {
        ActionGroup group = new ActionGroup(kind);
        ActionEntry entry = new ActionEntry();
        entry.action = act;
        group.entries.add(entry);
        group.name = act.name;

        // index must be a valid position in the list chosen by scene.isCloud, and that device's
        // queue or availableItems must already exist. The builders create them before grouping
        // begins.
        if (scene.isCloud) {
            sceneActions.get(index).queue.add(group);
        }
        else {
            devices.get(index).availableItems.add(group);
        }
    }

    // all colour channels of a device share one rgb group
    public final ActionGroup addRgbAction(ActionGroup prevGroup, ActionEntry prev, DeviceCommand act, int index) {
        ActionGroup group;
        boolean alreadyAdded = false;

        // The check builds a probe group of kind rgb; because equals compares only kind, contains
        // is true once any rgb group exists for the device.
        if (scene.isCloud) {
            alreadyAdded = sceneActions.get(index).queue.contains(new ActionGroup(ActionKind.rgb));
        }
        else {
            alreadyAdded = devices.get(index).availableItems.contains(new ActionGroup(ActionKind.rgb));
        }

        // The first colour channel, for example red, creates the group named rgb. Later green and
        // blue commands are appended to it through prevGroup.
        if (!alreadyAdded) {
            group = new ActionGroup();
            group.kind = ActionKind.rgb;
            ActionEntry entry = new ActionEntry();
            entry.action = act;
            group.name = "rgb";
            group.entries.add(entry);

            if (scene.isCloud) {
                sceneActions.get(index).queue.add(group);
            }
            else {
                devices.get(index).availableItems.add(group);
            }
        }
        else {
            ActionEntry entry = new ActionEntry();
            entry.action = act;
            // Here prevGroup is expected to be the rgb group returned for an earlier channel of
            // the same device.
            group = prevGroup;
            group.entries.add(entry);
        }
        return group;
    }


}
