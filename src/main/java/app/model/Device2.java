/*
 * Device2 holds one controllable device built from a server JSON record: its identity, product
 * details, heating and schedule settings, command descriptors (DeviceCommand) and state channels
 * (Channel2). Typical use is to parse the record, attach current and last state channels, and call
 * detectControlType, which inspects those channels and commands to pick a ControlType. sendCommand
 * and sendStateCommand then use that type to build parallel arrays of commands and values and pass
 * them to CommandSender. sendCommand toggles the device and uses a shared FeatureFlags flag to
 * block repeat taps. The nested enums map between server labels, product names, storage names and
 * remote-control keys.
 */
package app.model;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.RequestService;

import app.cloud.CommandSender;
import app.loader.DeviceTable;
import app.prefs.FeatureFlags;
import app.prefs.IconResolver;
import app.ui.control.SceneSettingsFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are Serializable so they can be passed whole between components. The transient fields
 * are left out of Java serialization, and equals compares only uid.
 */
public class Device2 implements Serializable
{
    /**
     * Creates an empty device whose fields keep Java defaults (null references, zero numbers,
     * false) until a caller sets them directly.
     */
    public Device2() {}

    /**
     * Reads one device record; groupId and server are stored as given. The keys "device info",
     * "id", "device info"/"product type" and "device info"/"label" are read with getX calls, so a
     * record missing any of them throws JSONException and no device is built. Every other key is
     * optional.
     */
    public Device2(JSONObject object, String groupId, String server) throws JSONException
    {
        this.groupId = groupId;
        this.server = server;
        // The nested "device info" object supplies type, product type, address and label; the
        // outer object supplies id, actions, schedules and heating data.
        final JSONObject device = object.getJSONObject("device info");

        // IR product details exist only for some records; each of the three strings stays null
        // when its key is absent.
        if (object.has("IR product info")) {
            final JSONObject ir_product_info = object.getJSONObject("IR product info");
            if (ir_product_info.has("product"))
                productName = ir_product_info.getString("product");

            if (ir_product_info.has("vendor") )
                vendorName = ir_product_info.getString("vendor");

            if (ir_product_info.has("description") )
                productDescription = ir_product_info.getString("description");
        }

        // Records without a type become notDefined; a type label that matches no DeviceKind also
        // ends up as notDefined (see DeviceKind.fromLabel).
        if (device.has("type")) {
            type = DeviceKind.fromLabel(device.getString("type"));
        } else {
            type = DeviceKind.notDefined;
        }
        deviceId = object.getString("id");
        productType = device.getString("product type");
        // An explicit JSON null address becomes an empty string, while a missing key leaves
        // address null, so callers must handle both.
        if (device.has("address")) {
            address = device.isNull("address") ? "" : device.getString("address");
        }

        // Heating and cooling device lists are kept as serialized JSON array text, not parsed, and
        // are re-parsed wherever they are used.
        if (object.has("heating devices")) {
            heatingDevices = object.getJSONArray("heating devices").toString();
        }
        if (object.has("cooling devices")) {
            coolingDevices = object.getJSONArray("cooling devices").toString();
        }
        if (object.has("schedule")) {
            schedule = object.getString("schedule");
        }
        // If schedule2 exists but cannot be read as a string, it falls back to "0" instead of
        // failing the whole record.
        if (object.has("schedule2")) {
            try{
                schedule2 = object.getString("schedule2");
            } catch (Exception e) {
                schedule2 = "0";
            }
        }
        // A record with schedule but no schedule2 also gets "0", so schedule2 is non-null whenever
        // schedule is present; with neither key both stay null.
        if (object.has("schedule") && !object.has("schedule2")) {
            schedule2 = "0";
        }

        if (object.has("temperature sensor")) {
            temperatureSensor = new TemperatureSensor(object.getJSONObject("temperature sensor"));
        }

        // Numeric settings that are absent keep 0.0 or 0 from field defaults, so zero can mean
        // both "not sent" and "sent as zero".
        if (object.has("offset")) {
            offset = object.getDouble("offset");
        }

        if (object.has("offset2")) {
            offset2 = object.getDouble("offset2");
        }

        if (object.has("MaxTemp")) {
            maxTemp = object.getDouble("MaxTemp");
        }

        if (object.has("zone")) {
            zone = object.getInt("zone");
        }

        if (object.has("styleControll")) {
            styleControl = object.getString("styleControll");
        }

        label = device.getString("label");
        // Actions are kept twice: as parsed DeviceCommand objects for lookups here, and as the raw
        // JSON text in actionsJson. A record without "actions info" leaves both null.
        if (object.has("actions info")) {
            actions = parseActions(object.getJSONObject("actions info"));
            actionsJson = object.getJSONObject("actions info").toString();
        }
        // Primary and secondary action lists are stored as JSON array text; sendCommand parses
        // primaryActions again to check that it is not empty.
        if (object.has("primary actions")) {
            primaryActions = object.getJSONArray("primary actions").toString();
        }
        if (object.has("secondary actions")) {
            secondaryActions = object.getJSONArray("secondary actions").toString();
        }

        // A freshly parsed device starts with no command pending.
        inProgress = false;
    }

    /**
     * Builds one DeviceCommand per key of the "actions info" object, in the order the keys
     * iterator yields them. The array length equals the key count, so every slot is filled. A
     * value that is not a JSON object makes getJSONObject throw, and the whole parse fails.
     */
    public static DeviceCommand[] parseActions(JSONObject actions) throws JSONException {
        Iterator<String> iter = actions.keys();

        DeviceCommand[] dc = new DeviceCommand[actions.length()];
        int i = 0;
        while (iter.hasNext()) {
            String key = iter.next();
            dc[i] = new DeviceCommand(key, actions.getJSONObject(key));
            i++;
        }
        return dc;
    }

    /**
     * Looks up a channel of the given type among currentStates; returns null when no such channel
     * exists or currentStates is null.
     */
    public Channel2 getState(Channel2.ChannelType type)
    {
        return findState(type, this.currentStates);
    }

    /**
     * Same lookup as getState under another name; both read currentStates.
     */
    public Channel2 getChannel(Channel2.ChannelType type)
    {
        return getState(type);
    }

    /**
     * Same lookup against lastStates, which the toggle logic uses to restore a brightness level
     * after switching off.
     */
    public Channel2 findLastState(Channel2.ChannelType type)
    {
        return findState(type, this.lastStates);
    }

    /**
     * Returns the first channel whose type matches, scanning in array order. A null entry ends the
     * scan, so any channels after the first null are never found. Example: for [brightness, null,
     * on], a search for on returns null.
     */
    public final Channel2 findState(Channel2.ChannelType type, Channel2[] states)
    {
        if (states == null)
            return null;

        for (Channel2 state : states) {
            if (state != null) {
                if (state.type == type)
                    return state;
            } else {
                break;
            }
        }
        return null;
    }

    /**
     * Returns the first action whose name equals the argument (case-sensitive), or null. It
     * iterates actions directly, so it expects actions to be set.
     */
    public DeviceCommand findActionByName(String name)
    {
        for (DeviceCommand action : this.actions) {
            if (action.name.equals(name))
                return action;
        }
        return null;
    }

    /**
     * Returns the first action of the given CommandKind in array order, or null. detectControlType
     * and both send methods rely on this lookup.
     */
    public DeviceCommand findActionByType(DeviceCommand.CommandKind type)
    {
        for (DeviceCommand action : this.actions) {
            if (action.kind == type)
                return action;
        }
        return null;
    }

    /**
     * Alias of findActionByType.
     */
    public DeviceCommand getCommand(DeviceCommand.CommandKind type)
    {
        return findActionByType(type);
    }

    /**
     * Matches on parameter type instead of command kind. The on/off toggles use it to fall back to
     * the first boolean-parameter action when no action of kind on exists.
     */
    public DeviceCommand findActionByKind(DeviceCommand.ParamType type)
    {
        for (DeviceCommand action : this.actions) {
            if (action.paramType == type)
                return action;
        }
        return null;
    }

    /**
     * Toggles a device with one tap: it picks a ControlType, works out the command(s) and target
     * value(s) that invert the current state, and sends them through CommandSender. Each early
     * return sends nothing. Sending is gated by the shared "deviceInAction" flag, so only one
     * toggle can be in flight at a time across all devices.
     */
    public static void sendCommand(Device2 device)
    {
        // Nothing to send when there is neither primary action text nor any parsed action.
        if (TextUtils.isEmpty(device.primaryActions) && (device.actions == null || device.actions.length == 0)) {
            return;
        }

        // A locked device (active locked channel) is never toggled.
        if (device.isLocked()) {
            return;
        }

        // For non-IR products an empty primary action array stops the toggle. If primaryActions is
        // null or not valid JSON, the exception is only logged and the method carries on. IR
        // products skip this check.
        if (!device.productType.equals("IR")) {
            try {
                JSONArray jPrimary = new JSONArray(device.primaryActions);

                if (jPrimary.length() == 0)  {
                    return;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Single-command cases set action/value; multi-command cases fill actions/actionStates,
        // which must stay the same length because CommandSender receives them as parallel arrays.
        DeviceCommand action = null;
        Object value = null;
        DeviceCommand[] actions = null;
        Object[] actionStates = null;

        switch (detectControlType(device)) {
            case rgb:
                action = device.findActionByType(DeviceCommand.CommandKind.brightness);
                // The demo channel decides whether colours are forced to white when switching off.
                Channel2 state = device.getState(Channel2.ChannelType.brightness);
                Channel2 state2 = device.getState(Channel2.ChannelType.demo);

                if (state == null) {
                    return;
                }

                int r = 0, g = 0, b = 0;
                // Switching off: the current brightness channel is handed to
                // DeviceTable.updateOldState under this device's id before the minimum level is
                // sent; the switch-on branch reads the level back from lastStates.
                if (state.intValue > 0) {
                    Log.d(Device2.class.toString(), "Turning off -> Saving state to old states: " + device.deviceId);
                    DeviceTable.updateOldState(new Channel2[]{state}, device.deviceId);
                    value = action.intMin;
                    if (state2.active) {
                        r = g = b = 255;
                    }
                } else {
                    // Switching on restores the last brightness, or uses intMax when there is none
                    // or it was zero.
                    Channel2 oldState = device.findLastState(Channel2.ChannelType.brightness);
                    if (oldState == null || oldState.intValue == 0) {
                        value = action.intMax;
                        Log.d(Device2.class.toString(), "No old state -> using MAX value");
                    } else {
                        // The restored level is capped at the command's maximum. Example: last
                        // brightness 150 with intMax 100 sends 100; last brightness 60 sends 60.
                        int tmp = oldState.intValue > action.intMax ? action.intMax : oldState.intValue;
                        value = tmp;
                    }
                }
                    // Red, green, blue and brightness are always sent together, in this order,
                    // matching the four positions of actionStates below.
                    actions = new DeviceCommand[]{
                            device.findActionByType(DeviceCommand.CommandKind.red),
                            device.findActionByType(DeviceCommand.CommandKind.green),
                            device.findActionByType(DeviceCommand.CommandKind.blue),
                            action};
                    // With demo active, the colours sent are 255 each when switching off and 0
                    // each when switching on, and the brightness slot is 0 in both cases.
                    if (state2.active){
                        actionStates = new Object[]{r, g, b, 0};
                    } else if (device.getState(Channel2.ChannelType.red).intValue == 0 &&
                            device.getState(Channel2.ChannelType.green).intValue == 0 &&
                            device.getState(Channel2.ChannelType.blue).intValue == 0) {
                        // If all three colour channels are at zero, the light is switched to full
                        // white at brightness 127 instead of the computed value, so it does not
                        // turn on black.
                        actionStates = new Object[]{255, 255, 255, 127};
                    } else {
                        actionStates = new Object[]{
                                device.getState(Channel2.ChannelType.red).intValue,
                                device.getState(Channel2.ChannelType.green).intValue,
                                device.getState(Channel2.ChannelType.blue).intValue, value};
                    }

                break;
            // A device that reports an invalid channel is not commanded. Instead, a state reload
            // for just this device id is requested from RequestService with notification disabled,
            // and the method returns.
            case invalid:
                // Ask the service to reload the states of this device
                Intent intent = new Intent(Application.getInstance(), RequestService.class);
                intent.putExtra("requestType", RequestService.RequestType.states);
                intent.putExtra("devices", new String[]{device.deviceId});
                intent.putExtra("notif", false);
                Application.getInstance().startService(intent);
                return;

            // Shutters move opposite to the rollUp channel: if rollUp is active they roll down,
            // otherwise they roll up. Without a rollUp channel nothing happens.
            case shutters:
                state = device.getState(Channel2.ChannelType.rollUp);
                if (state != null) {
                    if (state.active) {
                        action = device.findActionByType(DeviceCommand.CommandKind.rollDown);

                    } else {
                        action = device.findActionByType(DeviceCommand.CommandKind.rollUp);
                    }
                } else {
                    return;
                }
                // Roll commands take no argument; JSONObject.NULL puts an explicit JSON null into
                // the payload instead of leaving the value out.
                value = JSONObject.NULL;
                break;
            // For detectors the only action is to clear an active alarm with deactivate; an
            // inactive or missing alarm channel sends nothing.
            case detector:
                state = device.getState(Channel2.ChannelType.alarm);
                if (state == null) {
                    return;
                }

                if (state.active) {
                    action = device.findActionByType(DeviceCommand.CommandKind.deactivate);
                    value = JSONObject.NULL;
                } else {
                    return;
                }
                break;
            // White lights toggle brightness like dimmers but also resend the white-balance value
            // so both are applied together.
            case white:
                state = device.getState(Channel2.ChannelType.brightness);
                if (state == null) {
                    return;
                }
                action = device.findActionByType(DeviceCommand.CommandKind.brightness);

                if (state.intValue > 0) {
                    Log.d(Device2.class.toString(), "Turning off -> Saving state to old states: " + device.deviceId);
                    DeviceTable.updateOldState(new Channel2[]{state}, device.deviceId);
                    value = action.intMin;
                } else {
                    Channel2 oldState = device.findLastState(Channel2.ChannelType.brightness);
                    if (oldState == null || oldState.intValue == 0) {
                        value = action.intMax;
                        Log.d(Device2.class.toString(), "No old state -> using MAX value");
                    } else {
                        int tmp = oldState.intValue > action.intMax ? action.intMax : oldState.intValue;
                        value = tmp;
                    }
                }
                actions = new DeviceCommand[]{action, device.findActionByType(DeviceCommand.CommandKind.whiteBalance)};
                // A white-balance raw value of "null" (any letter case) is replaced by 10; any
                // other value is parsed as an integer. A non-numeric string makes parseInt throw
                // NumberFormatException.
                actionStates = new Object[]{value, device.getState(Channel2.ChannelType.whiteBalance).rawValue.equalsIgnoreCase("null") ? 10 : Integer.parseInt(device.getState(Channel2.ChannelType.whiteBalance).rawValue)};
                break;
            // All other control types: a brightness channel means a dimmer toggle using the same
            // save/restore rules as above; otherwise the device is treated as on/off.
            default:
                state = device.getState(Channel2.ChannelType.brightness);

                if (state != null) {
                    action = device.findActionByType(DeviceCommand.CommandKind.brightness);

                    if (state.intValue > 0) {
                        Log.d(Device2.class.toString(), "Turning off -> Saving state to old states: " + device.deviceId);
                        DeviceTable.updateOldState(new Channel2[]{state}, device.deviceId);
                        value = action.intMin;
                    } else {
                        Channel2 oldState = device.findLastState(Channel2.ChannelType.brightness);
                        if (oldState == null || oldState.intValue == 0) {
                            value = action.intMax;
                            Log.d(Device2.class.toString(), "No old state -> using MAX value");
                        } else {
                            int tmp = oldState.intValue > action.intMax ? action.intMax : oldState.intValue;
                            value = tmp;
                        }
                    }
                } else {
                    state = device.getState(Channel2.ChannelType.on);
                    if (state == null) {
                        return;
                    }

                    // Prefers an action of kind on, otherwise the first action with a boolean
                    // parameter. If neither exists, nothing is sent.
                    action = device.findActionByType(DeviceCommand.CommandKind.on) == null ?
                            device.findActionByKind(DeviceCommand.ParamType.boolParam) :
                            device.findActionByType(DeviceCommand.CommandKind.on);

                    if (action == null) {
                        return;
                    }

                    // The boolean sent is the inverse of the on channel's active flag, so an
                    // active device is switched off.
                    value = !state.active;
                }


                break;
        }

        // Single-command cases are wrapped into one-element arrays so CommandSender always
        // receives arrays of equal length.
        if (actions == null)
            actions = new DeviceCommand[]{action};

        if (actionStates == null)
            actionStates = new Object[]{value};


        // Reset the in-progress flag when the last action is older than 10 seconds
        boolean actionBlocked = (FeatureFlags.INSTANCE.getLong("deviceInActionLastTime") + 10000) < Calendar.getInstance().getTimeInMillis();
        // The shared busy flag expires on its own after 10 seconds. Example: last send at 1000 ms
        // and now 12000 ms gives 11000 < 12000, so the flag is cleared; at now 9000 ms it stays
        // set.
        if (actionBlocked){
            FeatureFlags.INSTANCE.setBoolean("deviceInAction", false);
        }


        // Despite its name, actionAllow is true when a command is still marked in progress.
        boolean actionAllow = FeatureFlags.INSTANCE.getBoolean("deviceInAction");

        // The timestamp and busy flag are set before sending, so a second tap within 10 seconds
        // only shows the in-progress toast unless the flag is cleared elsewhere.
        if (!actionAllow) {
            FeatureFlags.INSTANCE.setLong("deviceInActionLastTime", Calendar.getInstance().getTimeInMillis());
            FeatureFlags.INSTANCE.setBoolean("deviceInAction", true);
            CommandSender.INSTANCE.send(device.deviceId, actions, actionStates);
        } else {
            Toast.makeText(Application.getInstance().getApplicationContext(), Application.getInstance().getString(R.string.deviceInProgress), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Chooses how a device is controlled by testing channels and actions in a fixed priority
     * order; the first match wins. Channel tests use getState, so channels after a null entry in
     * currentStates are ignored. The action loop returns the type of the first action, in array
     * order, whose kind decides it.
     */
    public static ControlType detectControlType(Device2 device)
    {
    	// safeon is tested only when actions is non-null, so a device without actions can still be
    	// classed by its channels below.
    	if (device.actions != null && device.findActionByType(DeviceCommand.CommandKind.safeon) != null) {
            return ControlType.safeon;
		}
		else if (device.getState(Channel2.ChannelType.invalid) != null) {
			return ControlType.invalid;
		}

		// Channel-based types come before any action test: detect then motor then whiteBalance. A
		// device with both a motor and a whiteBalance channel is a gate.
		if (device.getState(Channel2.ChannelType.detect) != null) {
			return ControlType.detector;
		}

		if (device.getState(Channel2.ChannelType.motor) != null) {
			return ControlType.gate;
		}

		if (device.getState(Channel2.ChannelType.whiteBalance) != null){
			return ControlType.white;
		}

		if (device.getState(Channel2.ChannelType.invalid) != null) {
			return ControlType.invalid;
		} else if (device.actions == null) {
            // Past this point actions is known to be non-null, so the loop below can iterate it.
            return ControlType.noAction;
        } else if (device.findActionByType(DeviceCommand.CommandKind.correction) != null
                && device.findActionByType(DeviceCommand.CommandKind.mode) != null) {
            // Heating variants are identified by combinations of actions: correction plus mode, or
            // all three open-window and requested-temperature actions.
            return ControlType.heatCollArea;
        } else if (device.findActionByType(DeviceCommand.CommandKind.openWindowOffTime) != null
                && device.findActionByType(DeviceCommand.CommandKind.openWindowSensitivity) != null
                && device.findActionByType(DeviceCommand.CommandKind.requestedTemperatue) != null) {
            return ControlType.heatThermoVentil;
        }

        // Red, green or blue actions make the device rgb. An on action makes it bool. Roll actions
        // make it shutters. The first qualifying action in array order decides.
        for (DeviceCommand action : device.actions) {
            if (action.kind == DeviceCommand.CommandKind.red || action.kind == DeviceCommand.CommandKind.blue || action.kind == DeviceCommand.CommandKind.green) {
                return ControlType.rgb;
            } else if (action.kind == DeviceCommand.CommandKind.brightness) {
                if (device.findActionByType(DeviceCommand.CommandKind.blue) == null
                        || device.findActionByType(DeviceCommand.CommandKind.red) == null
                        || device.findActionByType(DeviceCommand.CommandKind.green) == null) {
                    return ControlType.integer;
                }
            } else if (action.kind == DeviceCommand.CommandKind.on) {
                return ControlType.bool;
            } else if (action.kind == DeviceCommand.CommandKind.rollUp || action.kind == DeviceCommand.CommandKind.rollDown) {
                return ControlType.shutters;
            }
        }

        return ControlType.noAction;
    }

	/**
	 * Older classification that uses channels instead of actions for heating devices. The order
	 * also differs: invalid, motor, detect, in/out temperature, then the thermostatic-valve
	 * channel set, area channels, and finally any temperature channel. It falls back to the same
	 * action loop as detectControlType.
	 */
	public static ControlType detectControlTypeLegacy(Device2 device)
	{
		if (device.getState(Channel2.ChannelType.invalid) != null) {
			return ControlType.invalid;
		} else if (device.getState(Channel2.ChannelType.motor) != null) {
			return ControlType.gate;
		} else if (device.getState(Channel2.ChannelType.detect) != null) {
			return ControlType.detector;
		} else if (device.getState(Channel2.ChannelType.temperatureIn) != null
				|| device.getState(Channel2.ChannelType.temperatureOut) != null) {
			// A temperatureIn or temperatureOut channel alone is enough for heatTwoTemp and takes
			// precedence over every other temperature test.
			return ControlType.heatTwoTemp;
		} else if (device.getState(Channel2.ChannelType.temperature) != null
				&& device.getState(Channel2.ChannelType.openWindow) != null
				&& device.getState(Channel2.ChannelType.openValve) != null
				&& device.getState(Channel2.ChannelType.battery) != null
				&& device.getState(Channel2.ChannelType.requestTemperature) != null
				&& device.getState(Channel2.ChannelType.openWindowSensitivity) != null
				&& device.getState(Channel2.ChannelType.openWindowOffTime) != null) {
			// All seven channels must be present for heatThermoVentil; if only some are present,
			// the device falls through to the later temperature tests.
			return ControlType.heatThermoVentil;
		} else if (device.getState(Channel2.ChannelType.temperature) != null
				&& device.getState(Channel2.ChannelType.mode) != null
				&& device.getState(Channel2.ChannelType.correction) != null) {
			return ControlType.heatCollArea;
		} else if (device.getState(Channel2.ChannelType.temperature) != null) {
			// Any remaining device with a temperature channel is treated as a plain heating
			// device.
			return ControlType.heatReal;
		} else if (device.actions == null) {
            return ControlType.noAction;
        }

		// Same action rules as the loop in detectControlType, applied only when no channel test
		// matched and actions is non-null.
		for (DeviceCommand action : device.actions) {
			if (action.kind == DeviceCommand.CommandKind.red || action.kind == DeviceCommand.CommandKind.blue || action.kind == DeviceCommand.CommandKind.green) {
				return ControlType.rgb;
			} else if (action.kind == DeviceCommand.CommandKind.brightness) {
				if (device.findActionByType(DeviceCommand.CommandKind.blue) == null
						|| device.findActionByType(DeviceCommand.CommandKind.red) == null
						|| device.findActionByType(DeviceCommand.CommandKind.green) == null) {
					return ControlType.integer;
				}
			} else if (action.kind == DeviceCommand.CommandKind.on) {
				return ControlType.bool;
			} else if (action.kind == DeviceCommand.CommandKind.rollUp || action.kind == DeviceCommand.CommandKind.rollDown) {
				return ControlType.shutters;
			}
		}

		return ControlType.noAction;
	}

    /**
     * Locked only when a locked channel exists and is active; a missing channel means unlocked.
     */
    public boolean isLocked() {
        Channel2 state = getState(Channel2.ChannelType.locked);
        if (state == null)
            return false;

        return state.active;
    }

    /**
     * Delayed only when a delay channel exists and is active.
     */
    public boolean isDelayed() {
        Channel2 state = getState(Channel2.ChannelType.delay);
        if (state == null)
            return false;
        return state.active;
    }

    /**
     * Drives a device to a fixed end state instead of toggling it: max=true means the maximum
     * level or on, max=false means the minimum level or off. Unlike sendCommand, it does not store
     * an old brightness and does not check or set the deviceInAction flag, so it sends every time
     * it is called on an unlocked device that has the needed channel.
     */
    public static void sendStateCommand(Device2 device, boolean max)
    {
        if (device.isLocked()) {
            return;
        }

        DeviceCommand action = null;
        Object value = null;
        DeviceCommand[] actions = null;
        Object[] actionStates = null;

        // Only rgb gets special handling; every other ControlType, including shutters and invalid,
        // goes through the brightness/on logic in default.
        switch (detectControlType(device)) {
            case rgb:
                Log.e(Device2.class.toString(), "RGB case");
                Channel2 state = device.getState(Channel2.ChannelType.brightness);
                action = device.findActionByType(DeviceCommand.CommandKind.brightness);
                if (state == null) {
                    return;
                }

                // The level is the brightness command's intMax or intMin. The current red, green
                // and blue channel values are resent unchanged, so only brightness moves.
                value = max ? (Integer) action.intMax : (Integer) action.intMin;
                actions = new DeviceCommand[]{
                        device.findActionByType(DeviceCommand.CommandKind.red),
                        device.findActionByType(DeviceCommand.CommandKind.green),
                        device.findActionByType(DeviceCommand.CommandKind.blue),
                        action
                };
                // The four values line up with the red, green, blue, brightness order of the
                // actions array above.
                actionStates = new Object[]{
                        device.getState(Channel2.ChannelType.red).intValue,
                        device.getState(Channel2.ChannelType.green).intValue,
                        device.getState(Channel2.ChannelType.blue).intValue,
                        (Integer) value};
                Log.e(Device2.class.toString(), actions.length + " Length actions");
                Log.e(Device2.class.toString(), actionStates.length + " Length actionStates");
                break;

            default:
                // Without a brightness channel the device must have an on channel and an on or
                // boolean-parameter action, or nothing is sent.
                if (device.getState(Channel2.ChannelType.brightness) != null) {
                    action = device.findActionByType(DeviceCommand.CommandKind.brightness);
                    value = max ? (Integer) action.intMax : (Integer) action.intMin;
                } else {
                    state = device.getState(Channel2.ChannelType.on);
                    if (state == null) {
                        return;
                    }

                    action = device.findActionByType(DeviceCommand.CommandKind.on) == null ?
                            device.findActionByKind(DeviceCommand.ParamType.boolParam) :
                            device.findActionByType(DeviceCommand.CommandKind.on);

                    if (action == null) {
                        return;
                    }

                    // For on/off devices the flag itself is sent: true switches on, false switches
                    // off.
                    value = max;
                    Log.e(Device2.class.toString(), "zapinam ON/OFF default");
                }

                break;
        }

        if (actions == null)
            actions = new DeviceCommand[]{action};

        if (actionStates == null)
            actionStates = new Object[]{value};

        // Sends at once with no in-progress gating.
        CommandSender.INSTANCE.send(device.deviceId, actions, actionStates);
    }

    /**
     * Automatic mode only when an automat channel exists and is active.
     */
    public boolean isAutomatic() {
        Channel2 state = getState(Channel2.ChannelType.automat);
        if (state == null)
            return false;
        return state.active;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Two devices are equal when their uid values match, whatever their other fields hold; any
        // non-Device2 argument falls back to identity comparison.
        if (obj instanceof Device2) {
            return ((Device2)obj).uid == this.uid;
        } else {
            return super.equals(obj);
        }
    }

    /**
     * Compares current channels position by position using rawValue, ignoring letter case. Arrays
     * of different length always count as different. The check depends on order, so the same
     * channels in another order also count as different. Both devices must have non-null
     * currentStates with no null entries.
     */
    public static boolean hasDifferentStates(Device2 a, Device2 b)
    {
        if (a.currentStates.length == b.currentStates.length) {
            int differences = 0;
            for (int i = 0; i < a.currentStates.length; i++) {
                Channel2 aState = a.currentStates[i];
                Channel2 bState = b.currentStates[i];

                // Example: "ON" and "on" count as equal, "1" and "0" do not.
                if (!aState.rawValue.equalsIgnoreCase(bState.rawValue)) {
                    differences++;
                }
            }

            return differences != 0;
        } else {
            return true;
        }
    }

    /**
     * Same comparison as hasDifferentStates for bare channel arrays, except that a null array on
     * either side counts as different instead of throwing.
     */
    public static boolean statesDiffer(Channel2[] a, Channel2[] b) {
        if (a == null || b == null)
            return true;
        if (a.length == b.length) {
            int differences = 0;
            for (int i = 0; i < a.length; i++) {
                Channel2 aState = a[i];
                Channel2 bState = b[i];

                if (!aState.rawValue.equalsIgnoreCase(bState.rawValue)) {
                    differences++;
                }
            }

            return !(differences == 0);
        } else {
            return true;
        }
    }

    /**
     * Turns a flat JSON object of channel name to value into Channel2 objects, one per key in
     * iterator order, each built from the key and its value read as a string.
     */
    public static Channel2[] parseStates(JSONObject currentStates) {
        Iterator<String> iter = currentStates.keys();
        Channel2[] cs = new Channel2[currentStates.length()];
        int i = 0;
        while (iter.hasNext()) {
            String key = iter.next();

            try {
                cs[i] = new Channel2(key, currentStates.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
                cs[i] = new Channel2();

            }
            i++;
        }

       return cs;
    }

    /**
     * Lists and adapters show devices by their label.
     */
    @Override
    public String toString() {
        return label;
    }

    /**
     * Identity used by equals; the JSON constructor does not set it.
     */
    public long uid;
    public String server;
    /**
     * Server-side device id, used when sending commands and when saving old states.
     */
    public String deviceId;
    public String label;
    public String address;
    public DeviceKind type;
    public String vendorName;
    public String productName;
    public String productType;
    public String productDescription;
    public String heatingDevices;
    public String coolingDevices;
    public double offset;
    public double offset2;
    public int zone;
    public String styleControl;
    public TemperatureSensor temperatureSensor;
    /**
     * Parsed from "actions info"; null when the record had none, which detectControlType reports
     * as noAction.
     */
    public DeviceCommand[] actions;
    public String actionsJson;
    /**
     * Live channel values read by getState. They are attached after construction, since the JSON
     * constructor never sets them.
     */
    public Channel2[] currentStates;
    /**
     * Earlier channel values, read by findLastState when sendCommand restores brightness.
     */
    public Channel2[] lastStates;
    public double maxTemp;
    public String schedule;
    public String schedule2;

    public String groupId;

    /**
     * UI selection data for scene settings; transient, so it is lost when the device is
     * serialized.
     */
    public transient ArrayList<SceneSettingsFragment.ActionGroup> availableItems;
    public transient ArrayList<SceneSettingsFragment.ActionGroup> selectedItems;
    public String primaryActions;
    public String secondaryActions;
    public boolean inProgress;
    /**
     * Initialised to an empty list, so callers can add to it without a null check.
     */
    public ArrayList<JSONObject> pendingJson = new ArrayList<>();
    public transient SparseBooleanArray checkedItems;

    /**
     * A temperature sensor linked to a device: its key, a channel holding its reading, and a
     * display label.
     */
    public static class TemperatureSensor implements Serializable
    {
        public String key;
        public Channel2 state;
        public String label;

        public TemperatureSensor(String key, Channel2 state, String label)
        {
            this.key = key;
            this.state = state;
            this.label = label;
        }

        /**
         * Takes the first key the iterator yields and ignores any others. The channel is built
         * from that key's string value and "0.0", and label is left null by this constructor. An
         * empty object makes next() throw NoSuchElementException.
         */
        public TemperatureSensor(JSONObject object) throws JSONException {
            Iterator<String> ttt = object.keys();
            this.key = ttt.next();
            this.state = new Channel2(object.getString(key), "0.0");
        }

        @Override
        public String toString() {
            // Display text joins the label with the string resource that IconResolver returns for
            // the channel's type.
            return label + " - " + Application.resolveString(IconResolver.resolve(state.type));
        }
    }

    /**
     * Remote-control keys for IR devices; each label is the string used to identify the key in
     * data.
     */
    public enum RemoteKey {
        volume_up("volume_up"),
        volume_down("volume_down"),
        channel_up("channel_up"),
        channel_down("channel_down"),
        channel_select("channel_select"),
        guide("guide"),
        mute("mute"),
        exit("exit"),
        info("info"),
        power_off("power_off"),
        tools("tools"),
        /**
         * The label is "return" because return is a Java keyword and cannot name a constant.
         */
        return_type("return"),
        arrow_up("arrow_up"),
        arrow_down("arrow_down"),
        arrow_left("arrow_left"),
        arrow_right("arrow_right"),
        ok("ok"),
        button_one("button_one"),
        button_two("button_two"),
        button_three("button_three"),
        button_four("button_four"),
        button_five("button_five"),
        button_six("button_six"),
        button_seven("button_seven"),
        button_eight("button_eight"),
        button_nine("button_nine"),
        button_zero("button_zero"),
        button_a("button_a"),
        button_b("button_b"),
        button_c("button_c"),
        button_d("button_d"),
        button_channel("button_channel"),
        button_keyboard("button_keyboard"),
        sub_info("sub_info"),
        sub_exit("sub_exit"),
        /**
         * Fallback for null or unrecognised key strings; its label is empty.
         */
        unknown(""),
        smart("smart"),
        menu("menu"),
        fw("fw"),
        rw("rw"),
        pause("pause"),
        rec("rec"),
        play("play"),
        stop("stop"),
        ff_fw("ff_fw"),
        ff_rw("ff_rw")
        ;

        public String label;

        RemoteKey(String label) {
            this.label = label;
        }

        /**
         * Matches text exactly against each key's label, since toString returns the label. Null
         * text or text that matches no label gives unknown. Matching is case-sensitive; for
         * example "return" gives return_type, while "Return" gives unknown.
         */
        public static RemoteKey fromString(String text) {
            if (text == null)
                return unknown;
            if (text.equals(volume_down.toString())) {
                return volume_down;
            } else if (text.equals(volume_up.toString())) {
                return volume_up;
            } else if (text.equals(channel_down.toString())) {
                return channel_down;
            } else if (text.equals(channel_select.toString())) {
                return channel_select;
            } else if (text.equals(channel_up.toString())) {
                return channel_up;
            } else if (text.equals(guide.toString())) {
                return guide;
            } else if (text.equals(mute.toString())) {
                return mute;
            } else if (text.equals(exit.toString())) {
                return exit;
            } else if (text.equals(info.toString())) {
                return info;
            } else if (text.equals(sub_exit.toString())) {
                return sub_exit;
            } else if (text.equals(sub_info.toString())) {
                return sub_info;
            } else if (text.equals(power_off.toString())) {
                return power_off;
            } else if (text.equals(tools.toString())) {
                return tools;
            } else if (text.equals(return_type.toString())) {
                return return_type;
            } else if (text.equals(arrow_up.toString())) {
                return arrow_up;
            } else if (text.equals(arrow_down.toString())) {
                return arrow_down;
            } else if (text.equals(arrow_left.toString())) {
                return arrow_left;
            } else if (text.equals(arrow_right.toString())) {
                return arrow_right;
            } else if (text.equals(ok.toString())) {
                return ok;
            } else if (text.equals(button_a.toString())) {
                return button_a;
            } else if (text.equals(button_b.toString())) {
                return button_b;
            } else if (text.equals(button_c.toString())) {
                return button_c;
            } else if (text.equals(button_d.toString())) {
                return button_d;
            } else if (text.equals(button_channel.toString())) {
                return button_channel;
            } else if (text.equals(button_one.toString())) {
                return button_one;
            } else if (text.equals(button_two.toString())) {
                return button_two;
            } else if (text.equals(button_three.toString())) {
                return button_three;
            } else if (text.equals(button_four.toString())) {
                return button_four;
            } else if (text.equals(button_five.toString())) {
                return button_five;
            } else if (text.equals(button_six.toString())) {
                return button_six;
            } else if (text.equals(button_seven.toString())) {
                return button_seven;
            } else if (text.equals(button_eight.toString())) {
                return button_eight;
            } else if (text.equals(button_nine.toString())) {
                return button_nine;
            } else if (text.equals(button_zero.toString())) {
                return button_zero;
            } else if (text.equals(button_keyboard.toString())) {
                return button_keyboard;
            } else if (text.equals(smart.toString())) {
                return smart;
            } else if (text.equals(menu.toString())) {
                return menu;
            } else if (text.equals(fw.toString())) {
                return fw;
            }else if (text.equals(rw.toString())) {
                return rw;
            }else if (text.equals(pause.toString())) {
                return pause;
            }else if (text.equals(rec.toString())) {
                return rec;
            }else if (text.equals(play.toString())) {
                return play;
            }else if (text.equals(stop.toString())) {
                return stop;
            }else if (text.equals(ff_fw.toString())) {
                return ff_fw;
            } else if (text.equals(ff_rw.toString())) {
                return ff_rw;
            }
            return unknown;
        }

        /**
         * Returns the wire label instead of the constant name, which fromString depends on.
         */
        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Device categories as sent by the server; each constant holds the label used in the "type"
     * field.
     */
    public static enum DeviceKind {
        notDefined("notDefined"),
        light("light"),
        dimmedLight("dimmed light"),
        heating("heating"),
        thermometer("thermometer"),
        blinds("blinds"),
        rgbLight("rgb light"),
        irrigation("irrigation"),
        appliance("appliance"),
        lamp("lamp"),
        ventilation("ventilation"),
        dehumidifier("dehumidifier"),
        gate("gate"),
        detector("detector"),
        climatization("climatization"),
        temperatureRegulationArea("temperature regulation area"),

        homecinema("home cinema"),
        bluray("blue ray"),
        projector("projector"),
        amplifier("amplifier"),
        airconditioning("air conditioning"),
        shutters("shutters"),
        camera("camera"),
        TV("TV"),
        lock("lock"),
        DVD("DVD"),
        floodDetector("flood detector"),
        windowDetector("window detector"),
        motionDetector("motion detector"),
        parkingSensor("parking sensor"),
        smokeDetector("smoke detector"),
        arrowUp("arrow up"),
        arrowDown("arrow down"),
        arrowLeft("arrow left"),
        arrowRight("arrow right");

        /**
         * The label is a public mutable field on a shared enum constant, so a change is seen
         * everywhere that constant is used.
         */
        public String label;

        DeviceKind(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }

        /**
         * Overwrites this constant's label for every user of the constant and returns the same
         * constant.
         */
        public DeviceKind withLabel(String label) {
            this.label = label;
            return this;
        }

        /**
         * Accepts the label as given or with underscores turned into spaces. For example
         * "dimmed_light" matches dimmedLight, and "rgb_light" matches rgbLight.
         */
        public static DeviceKind fromLabel(String label)
        {
            String spacedLabel = label.replace("_", " ");
            for (DeviceKind kind : DeviceKind.values()) {
                if (kind.label.equals(label) || kind.label.equals(spacedLabel))
                    return kind;
            }
            // An unmatched label is written onto the shared notDefined constant, so
            // notDefined.getLabel() then returns the most recent unmatched label.
            DeviceKind notDefined = DeviceKind.notDefined;
            notDefined.withLabel(label);
            return notDefined;
        }
    }

    /**
     * Coarse product families, with conversions to and from display labels, raw product names,
     * function kinds and stored names.
     */
    public enum ProductType
    {
        switch_type, diming_type, shutters_type, white, rgb;

        /**
         * Maps a family to its short label; a null argument returns null.
         */
        public static String toLabel(ProductType type)
        {
            if (type == switch_type) {
                return "switch";
            } else if (type == shutters_type) {
                return "shutters";
            } else if (type == diming_type) {
                return "diming";
            } else if (type == rgb) {
                return "rgb";
            } else if (type == white) {
                return "white";
            }

            return null;
        }

        /**
         * Also accepts "dimming" for diming_type and "RGB" for rgb. Any other text returns null,
         * and a null name throws NullPointerException.
         */
        public static ProductType fromLabel(String name)
        {
            if (name.equals("switch")) {
                return switch_type;
            } else if (name.equals("shutters")) {
                return shutters_type;
            } else if (name.equals("diming") || name.equals("dimming")) {
                return diming_type;
            } else if (name.equals("rgb") || name.equals("RGB")) {
                return rgb;
            } else if (name.equals("white")) {
                return white;
            }

            return null;
        }

        /**
         * Classifies a raw product name by substring, testing switch, shutter, RGB, white and
         * dimmer patterns in that order. The first hit wins, so a name containing both a switch
         * pattern and "RGB" is a switch. Matching is case-sensitive, and a name with none of the
         * patterns returns null.
         */
        public static ProductType fromRawName(String productType)
        {
            if (productType.contains("RFSA") || productType.contains("RFUS") || productType.contains("RFSC")) {
                return switch_type;
            } else if (productType.contains("RFJA")) {
                return shutters_type;
            } else if (productType.contains("RGB")) {
                return rgb;
            } else if (productType.contains("White")) {
                // Because "RFDAC" contains "RFDA", the first test already covers it.
                return white;
            } else if (productType.contains("RFDA") || productType.contains("RFDEL") || productType.contains("RFDSC") || productType.contains("RFDAC")) {
                return diming_type;
            }

            return null;
        }

        /**
         * Maps a Device.FunctionKind to a product family; any other kind returns null.
         */
        public static ProductType fromActionKind(Device.FunctionKind prod) {
            switch (prod) {
                case switchOnOff:
                    return switch_type;
                case rf_blinds:
                    return shutters_type;
                case rgba:
                    return rgb;
                case white_led:
                    return white;
                case dimmer:
                    return diming_type;
                default:
                    return null;
            }
        }


        /**
         * Returns the constant's own name for storage. A null type makes the enum switch throw;
         * the exception is caught and logged, and null is returned.
         */
        public static String toStorageName(ProductType type) {
            try {
                switch (type) {
                    case switch_type: return "switch_type";
                    case shutters_type: return "shutters_type";
                    case diming_type: return "diming_type";
                    case rgb: return "rgb";
                    case white: return "white";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Inverse of toStorageName. An unknown name returns null, while a null name makes the
         * string switch throw NullPointerException.
         */
        public static ProductType fromStorageName(String name) {
            switch (name) {
                case "switch_type": return switch_type;
                case "shutters_type": return shutters_type;
                case "diming_type": return diming_type;
                case "rgb": return rgb;
                case "white": return white;
            }
            return null;
        }
    }

    /**
     * The control layouts that detectControlType and detectControlTypeLegacy can choose. tv is
     * never returned by either method here.
     */
    public enum ControlType {
        rgb,
        shutters,
        noAction,
        integer,
        bool,
        invalid,
        heatThermoVentil,
        heatCollArea,
        heatReal,
        heatTwoTemp,
        tv,
        white,
        gate,
        safeon,
        detector
    }
}
