/*
 * Models one gateway-attached device, such as a switch, dimmer, RGB or white LED, blind, gate,
 * sensor or heating area, as parallel arrays of state channels and address channels parsed from
 * JSON. The constructor fills `states` and `addresses` and flattens a heat/cool area's
 * "program_conf" sub-object into individual entries. buildActions then derives the user commands
 * from the state types. valueForAction and addressForAction turn a chosen command into an encoded
 * frame value and a target channel. applyState computes a per-kind toggle and sends it through
 * sendState to CloudRpc. updateFromJson writes incoming address/value pairs into stored devices by
 * position, saves them, and calls updateAlarm, which keeps the shared alarm counters in
 * FeatureFlags in step.
 */
package app.model;

import android.content.Intent;
import android.util.SparseBooleanArray;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.widget.ActivityWidget;

import app.cloud.CloudRpc;
import app.loader.CloudRoomDeviceContract;
import app.prefs.FeatureFlags;
import app.ui.control.SceneSettingsFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, but the transient collections below are not written, so a deserialized instance
 * has them null.
 */
public class Device implements Serializable {

  /**
   * Transient: Java serialization skips this and the next two fields, leaving them null after a
   * restore.
   */
  public transient ArrayList<SceneSettingsFragment.ActionGroup> commands;
  public transient ArrayList<SceneSettingsFragment.ActionGroup> queue;
  public transient SparseBooleanArray flags;
  public String name;
  public String uniqueKey;
  public FunctionKind kind;
  public long deviceId;
  public int deviceNumber;
  /**
   * When true, applyState returns without sending anything.
   */
  public boolean readOnly = false;

  /**
   * The constructor resets this to false, and updateFromJson reads it to decide whether to
   * broadcast a widget refresh.
   */
  public boolean updated = false;
  /**
   * Address channels. updateFromJson takes the position of the matching address and writes the
   * states entry at that same position, so the two arrays must stay aligned.
   */
  public DeviceChannel[] addresses;
  public DeviceChannel2[] states;
  /**
   * Only read here, through findCurrentState, when applyState restores a previous brightness;
   * nothing in this class assigns it.
   */
  public DeviceChannel2[] currentStates;
  public Device2.DeviceKind icon;
  /**
   * Stays untouched, and null for a new instance, until buildActions produces at least one
   * command; findAction iterates it directly.
   */
  public DeviceCommand[] actions;
  public String gatewayMac;
  public String gatewayId;

  public Device() {
  }

  /**
   * Requires "dev_name", "icon" and "read_only" in j; the org.json getters throw JSONException
   * when a key is missing or has the wrong type.
   */
  public Device(FunctionKind type, int deviceNumber, JSONObject j, DeviceKey deviceKey) throws
      JSONException {
    this.deviceNumber = deviceNumber;
    kind = type;
    updated = false;
    name = j.getString("dev_name");
    icon = Device2.DeviceKind.fromLabel(j.getString("icon"));

    readOnly = j.getBoolean("read_only");

    if (j.has("states")) {
      JSONObject states = j.getJSONObject("states");
      Iterator<String> keys;
      if (kind == FunctionKind.heat_cool_area) {
        keys = states.keys();
        this.states = new DeviceChannel2[states.length()];
        // the "program_conf" entry is replaced by its own entries
        if (states.has("program_conf")) {
          // Example: four state keys, one of them "program_conf" holding three entries, gives 4 +
          // 3 - 1 = 6 slots, because the container key takes no slot of its own.
          this.states = new DeviceChannel2
              [states.length() + states.getJSONObject("program_conf").length() - 1];
        }
      } else {
        keys = states.keys();
        this.states = new DeviceChannel2[states.length()];
      }

      int i = 0;
      String key;
      if (kind == FunctionKind.heat_cool_area) {
        while (keys.hasNext()) {
          key = keys.next();

          if (key.equals("program_conf")) {
            JSONObject heatArea = states.getJSONObject(key);
            Iterator<String> keys1 = heatArea.keys();
            while (keys1.hasNext()) {
              String key1 = keys1.next();
              // JSONArray values go into the int[] part of the channel, and Long or Integer values
              // into its string part. Any other value type leaves the slot null while i still
              // advances, and findStateIn stops searching at the first null slot.
              if (heatArea.get(key1) instanceof JSONArray) {
                JSONArray arr = heatArea.getJSONArray(key1);
                int[] val = new int[arr.length()];
                for (int h = 0; h < val.length; h++) {
                  val[h] = arr.getInt(h);
                }
                this.states[i] = new DeviceChannel2(key1, null, val);
              } else if (heatArea.get(key1) instanceof Long) {
                this.states[i] = new DeviceChannel2(key1, "" + heatArea.getLong(key1), null);
              } else if (heatArea.get(key1) instanceof Integer) {
                this.states[i] = new DeviceChannel2(key1, "" + heatArea.getInt(key1), null);
              }
              i++;
            }
          } else {
            // getInt converts numeric JSON values and throws JSONException for non-numeric ones.
            this.states[i] = new DeviceChannel2(key, "" + states.getInt(key), null);
            i++;
          }
        }
      } else {
        while (keys.hasNext()) {
          key = keys.next();

          // Long is checked first so that numbers beyond int range keep their full value; for
          // example 5000000000 is parsed as a Long and kept exactly.
          if (states.get(key) instanceof Long) {
            this.states[i] = new DeviceChannel2(key, "" + states.getLong(key), null);
          } else {
            this.states[i] = new DeviceChannel2(key, "" + states.getInt(key), null);
          }
          i++;
        }
      }
    }
    // A single "state" value replaces any "states" parsed above with one channel named after the
    // kind's label, for example "dimmer".
    if (j.has("state")) {
      states = new DeviceChannel2[]{new DeviceChannel2
          (type.getLabel(), "" + j.getInt("state"), null)};
    }
    if (j.has("addresses")) {
      JSONObject addresses = j.getJSONObject("addresses");
      Iterator<String> keys;
      if (kind == FunctionKind.heat_cool_area) {
        keys = addresses.keys();
        this.addresses = new DeviceChannel[addresses.length()];
        if (addresses.has("program_conf")) {
          this.addresses = new DeviceChannel
              [addresses.length() + addresses.getJSONObject("program_conf").length() - 1];
        }
      } else {
        keys = addresses.keys();
        this.addresses = new DeviceChannel[addresses.length()];
      }

      int i = 0;
      String key;
      if (kind == FunctionKind.heat_cool_area) {
        while (keys.hasNext()) {
          key = keys.next();

          if (key.equals("program_conf")) {
            JSONObject heatArea = addresses.getJSONObject(key);
            Iterator<String> keys1 = heatArea.keys();
            while (keys1.hasNext()) {
              String key1 = keys1.next();
              // Every program_conf entry under addresses must be an array; getJSONArray throws
              // otherwise. These channels carry index -1, so they never match an incoming address
              // in updateFromJson or findByAddress.
              JSONArray arr = heatArea.getJSONArray(key1);
              int[] val = new int[arr.length()];
              for (int h = 0; h < val.length; h++) {
                val[h] = arr.getInt(h);
              }
              this.addresses[i] = new DeviceChannel(key1, -1, val);
              i++;
            }
          } else {
            this.addresses[i] = new DeviceChannel(key, addresses.getInt(key), null);
            i++;
          }
        }
      } else {
        while (keys.hasNext()) {
          key = keys.next();

          this.addresses[i] = new DeviceChannel(key, addresses.getInt(key), null);
          i++;
        }
      }
    }
    // Like "state" above, a single "address" overrides the whole addresses array with one channel
    // named by the kind label.
    if (j.has("address")) {
      addresses = new DeviceChannel[]{new DeviceChannel
          (type.getLabel(), j.getInt("address"), null)};
    }

    // uniqueKey joins name, host and serial with ';'; for example "Lamp", "h1", "s1" gives
    // "Lamp;h1;s1".
    gatewayMac = deviceKey.host;
    gatewayId = deviceKey.serial;
    uniqueKey = name + ";" + gatewayMac + ";" + gatewayId;
  }

  /**
   * Sends through CloudRpc either a batch or one address/value; with neither a batch nor a valid
   * address, nothing is sent.
   */
  public static void sendState(Device device, long[] values, int address, long state) {
    // A non-null batch wins: it goes as one multi-state request tagged with the kind label, and
    // address and state are ignored.
    if (values != null) {
      CloudRpc.INSTANCE
          .sendMultiStateRequest(1, device.gatewayId, device.kind.getLabel(), values, null, null);
      return;
    }

    // -1 is the "no address" value that applyState passes along with a batch.
    if (address != -1) {
      CloudRpc.INSTANCE.sendDeviceStateRequest(1, device.gatewayId, address, state, null, null);
    }
  }

  /**
   * Only state[0] goes out in the request; the whole array and the address are handed to the
   * ResendListener, and errors go to a SilentErrorListener.
   */
  public static void sendCommand(Device device, long[] state, int address) {
    CloudRpc.INSTANCE
        .sendDeviceStateRequest(1, device.gatewayId, address, state[0], new ResendListener
            (device, address, state), new SilentErrorListener());
  }

  /**
   * Computes the value that flips the device's current state and sends it. When honorLocks is set,
   * the value is instead shutterPosition if that is non-negative, otherwise 1 for an unlocked
   * channel and 0 for a locked one, built with the lock flag argument set to true.
   */
  public static void applyState(Device device, boolean honorLocks, long shutterPosition) {
    // Heat/cool areas, temperature sensors and read-only devices are never toggled here.
    if (device.kind == FunctionKind.heat_cool_area ||
        device.kind == FunctionKind.tsensor) {
      return;
    }

    if (device.readOnly) {
      return;
    }

    // -1 marks "not computed". A kind with no case below, such as gate, leaves address at -1 and
    // the method returns without sending.
    long value = -1L;
    int address = -1;
    long[] values = null;

    DeviceChannel2 state0,
        state1,
        state2,
        state3,
        state4;
    DeviceChannel address0,
        address1,
        address2,
        address3;
    // A missing state or address channel for the kind makes the method return silently;
    // single-channel kinds set address and value, while multi-channel kinds build a values batch.
    switch (device.kind) {
      case switchOnOff:
        state0 = device.findState(DeviceChannel2.ChannelType.on);
        address0 = device.findAddress(DeviceChannel.ChannelType.on);
        if (state0 == null || address0 == null) {
          return;
        }

        // An invalid state always turns the switch off (0); a valid one is inverted, so a raw
        // value of 1 sends 0 and a raw value of 0 sends 1.
        if (!state0.valid) {
          value = BitFrame.toLong(state0.buildFrame(0, false, false));
        } else {
          value =
              BitFrame.toLong(state0.buildFrame((state0.getRawValue(false) > 0 ? 0 : 1), false,
                  false));

          if (honorLocks) {
            value =
                BitFrame.toLong(state0.buildFrame(shutterPosition >= 0 ? shutterPosition :
                        (!state0.isLocked() ? 1 : 0),
                    false, true));
          }
        }
        address = address0.index;
        break;

      case dimmer:
        state0 = device.findState(DeviceChannel2.ChannelType.brightness);
        address0 = device.findAddress(DeviceChannel.ChannelType.brightness);
        if (state0 == null || address0 == null) {
          return;
        }

        // Dimmer: on goes to off (0), after updateOldStates snapshots the device. Off goes to 100,
        // or to the remembered brightness from currentStates when it lies in 1..255; for example a
        // stored 40 sends 40 instead of 100.
        if (!state0.valid) {
          value = BitFrame.toLong(state0.createFrame(0, false, false, false));
        } else {
          if (state0.getOutputValue(false, false) > 0) {
            value = BitFrame.toLong(state0.createFrame(0, false, false, false));

            // The snapshot is taken before switching off, so the brightness can be restored by the
            // next toggle on.
            CloudRoomDeviceContract.updateOldStates(device);
          } else {
            value = BitFrame.toLong(state0.createFrame(100, false, false, false));

            state1 = device.findCurrentState(DeviceChannel2.ChannelType.brightness);
            if (state1 != null) {
              if (state1.getOutputValue(false, false) != 0 && state1.getOutputValue(false, false)
                  <= 255) {
                value = BitFrame.toLong(state1.createFrame(state1.getOutputValue(false, false),
                    false, false, false));
              }
            }
          }

          if (honorLocks) {
            value =
                BitFrame.toLong(state0.createFrame(shutterPosition >= 0 ? shutterPosition :
                        (!state0.isLocked() ? 1 : 0),
                    false, true, false));
          }
        }
        address = address0.index;
        break;

      case rgba:
        state0 = device.findState(DeviceChannel2.ChannelType.brightness);
        address0 = device.findAddress(DeviceChannel.ChannelType.brightness);
        if (state0 == null || address0 == null) {
          return;
        }

        state1 = device.findState(DeviceChannel2.ChannelType.red);
        address1 = device.findAddress(DeviceChannel.ChannelType.red);
        state2 = device.findState(DeviceChannel2.ChannelType.green);
        address2 = device.findAddress(DeviceChannel.ChannelType.green);
        state3 = device.findState(DeviceChannel2.ChannelType.blue);
        address3 = device.findAddress(DeviceChannel.ChannelType.blue);
        if (state1 == null ||
            address1 == null ||
            state2 == null ||
            address2 == null ||
            state3 == null ||
            address3 == null) {
          return;
        }

        // When all four channels are invalid, the brightness is sent as 0 and each colour is reset
        // to 255, so the next switch-on has a usable colour.
        if (!state0.valid && !state1.valid && !state2.valid && !state3.valid) {
          value = BitFrame.toLong(state0.createFrame(0, false, false, false));
          state1.numericValue = BitFrame.toLong(state1.createFrame(255, false, false, false));
          state2.numericValue = BitFrame.toLong(state2.createFrame(255, false, false, false));
          state3.numericValue = BitFrame.toLong(state3.createFrame(255, false, false, false));
        } else {
          // Same toggle as the dimmer, but full scale is 255 rather than 100.
          if (state0.getOutputValue(false, false) > 0) {
            value = BitFrame.toLong(state0.createFrame(0, false, false, false));

            CloudRoomDeviceContract.updateOldStates(device);
          } else {
            value = BitFrame.toLong(state0.createFrame(255, false, false, false));

            state4 = device.findCurrentState(DeviceChannel2.ChannelType.brightness);
            if (state4 != null) {
              if (state4.getOutputValue(false, false) != 0 && state4.getOutputValue(false, false)
                  <= 255) {
                value = BitFrame.toLong(state4.createFrame(state4.getOutputValue(false, false),
                    false, false, false));
              }
            }
          }

          if (honorLocks) {
            value =
                BitFrame
                    .toLong(state0.createFrame(shutterPosition >= 0 ? shutterPosition :
                            (!state0.isLocked() ? 1 : 0),
                        false, true, false));
          }
          // Resets colours only when all three are out of the 1..255 range, and then every inner
          // check also holds, so all three become 255. Example: red 0, green 0, blue 300 all
          // become 255, while red 0, green 10, blue 0 stay as they are.
          if ((state1.getOutputValue(false, false) == 0 ||
              state1.getOutputValue(false, false) > 255) &&
              (state2.getOutputValue(false, false) == 0 ||
                  state2.getOutputValue(false, false) > 255) &&
              (state3.getOutputValue(false, false) == 0 ||
                  state3.getOutputValue(false, false) > 255)) {
            if (state1.getOutputValue(false, false) == 0 ||
                state1.getOutputValue(false, false) > 255) {
              state1.numericValue = BitFrame.toLong(state1.createFrame(255, false, false, false));
            }
            if (state2.getOutputValue(false, false) == 0 ||
                state2.getOutputValue(false, false) > 255) {
              state2.numericValue = BitFrame.toLong(state2.createFrame(255, false, false, false));
            }
            if (state3.getOutputValue(false, false) == 0 ||
                state3.getOutputValue(false, false) > 255) {
              state3.numericValue = BitFrame.toLong(state3.createFrame(255, false, false, false));
            }
          }
        }

        // Address/value pairs in the order red, green, blue, brightness, with brightness last.
        // Note that numericValue holds the encoded frame, not the plain level.
        values = new long[]{
            address1.index, state1.numericValue,
            address2.index, state2.numericValue,
            address3.index, state3.numericValue,
            address0.index, value
        };
        break;

      case white_led:
        state0 = device.findState(DeviceChannel2.ChannelType.brightness);
        address0 = device.findAddress(DeviceChannel.ChannelType.brightness);
        if (state0 == null || address0 == null) {
          return;
        }

        state1 = device.findState(DeviceChannel2.ChannelType.whiteBalance);
        address1 = device.findAddress(DeviceChannel.ChannelType.whiteBalance);
        if (state1 == null || address1 == null) {
          return;
        }

        if (!state0.valid && !state1.valid) {
          value = BitFrame.toLong(state0.createFrame(0, false, false, false));
        } else {
          if (state0.getOutputValue(false, false) > 0) {
            value = BitFrame.toLong(state0.createFrame(0, false, false, false));

            CloudRoomDeviceContract.updateOldStates(device);
          } else {
            value = BitFrame.toLong(state0.createFrame(255, false, false, false));

            state4 = device.findCurrentState(DeviceChannel2.ChannelType.brightness);
            if (state4 != null) {
              if (state4.getOutputValue(false, false) != 0 && state4.getOutputValue(false, false)
                  <= 255) {
                value = BitFrame.toLong(state4.createFrame(state4.getOutputValue(false, false),
                    false, false, false));
              }
            }
          }

          if (honorLocks) {
            value =
                BitFrame
                    .toLong(state0.createFrame(shutterPosition >= 0 ? shutterPosition :
                            (!state0.isLocked() ? 1 : 0),
                        false, true, false));
          }
        }

        // White balance is clamped to 10..255 before sending; for example 5 becomes 10 and 300
        // becomes 255.
        if (state1.numericValue < 10) {
          state1.numericValue = 10;
        }

        if (state1.numericValue > 255) {
          state1.numericValue = 255;
        }

        // Two pairs are sent: white balance first, then brightness.
        values = new long[]{address1.index, state1.numericValue, address0.index, value};
        break;

      case rf_blinds:
        state1 = device.findState(DeviceChannel2.ChannelType.rollUp);
        state2 = device.findState(DeviceChannel2.ChannelType.rollDown);
        address1 = device.findAddress(DeviceChannel.ChannelType.rollUp);
        address2 = device.findAddress(DeviceChannel.ChannelType.rollDown);
        if (state1 == null || state2 == null || address1 == null || address2 == null) {
          return;
        }

        // Frames are always built from the rollDown state; only the chosen address differs. An
        // invalid state sends 0 to the rollUp address.
        if (!state1.valid) {
          address = address1.index;
          value = BitFrame.toLong(state2.createFrame(0, false, false));
        } else {
          // A rollUp channel value of 0 sends 1 to rollUp; anything else sends 1 to rollDown. With
          // honorLocks the target is always rollDown.
          if (state1.getChannelValue(false, false) == 0) {
            address = address1.index;
            value = BitFrame.toLong(state2.createFrame(1, false, false));
          } else {
            address = address2.index;
            value = BitFrame.toLong(state2.createFrame(1, false, false));
          }
          if (honorLocks) {
            address = address2.index;
            value =
                BitFrame.toLong(state2.createFrame(shutterPosition >= 0 ? shutterPosition :
                        (!state2.isLocked() ? 1 : 0),
                    false, true));
          }
        }
        break;

      case magnetic_detector:
      case msensor:
      case fsensor:
        state0 = device.findState(DeviceChannel2.ChannelType.state);
        address0 = device.findAddress(DeviceChannel.ChannelType.state);
        if (state0 == null || address0 == null) {
          return;
        }

        // Sensors resend their own alarm bit: 1 if the alarm reading is positive, else 0. An
        // invalid state sends 0.
        if (!state0.valid) {
          value = BitFrame.toLong(state0.createFrameBool(0, false));
        } else {
          value =
              BitFrame
                  .toLong(state0.createFrameBool((state0.getSensorValue(DeviceChannel2.ChannelType
                      .alarm) > 0 ? 1 : 0), false));
        }
        address = address0.index;
        break;
    }

    // Batches go through the multi-state path with address -1; single values need a real address.
    if (values == null) {
      if (address == -1) {
        return;
      }

      sendState(device, null, address, value);
    } else {
      sendState(device, values, -1, 0);
    }
  }

  /**
   * Looks up the first state of that type; see findStateIn for the null and partial-array rules.
   */
  public DeviceChannel2 findState(DeviceChannel2.ChannelType type) {
    return findStateIn(type, states);
  }

  /**
   * Same lookup as findState under another name.
   */
  public DeviceChannel2 getChannel(DeviceChannel2.ChannelType type) {
    return findState(type);
  }

  /**
   * True for sensors and gates, and for any device carrying a temperatures, temperatureIN or
   * temperature state; updateFromJson uses it to decide on a battery broadcast.
   */
  public boolean hasActiveState() {
    if (kind == FunctionKind.magnetic_detector || kind == FunctionKind.msensor ||
        kind == FunctionKind.fsensor) {
      return true;
    }
    if (kind == FunctionKind.gate) {
      return true;
    }

    boolean contain = findState(DeviceChannel2.ChannelType.temperatures) != null;
    if (contain) {
      return true;
    }

    contain = findState(DeviceChannel2.ChannelType.temperatureIN) != null;
    if (contain) {
      return true;
    }

    contain = findState(DeviceChannel2.ChannelType.temperature) != null;
    if (contain) {
      return true;
    }

    return false;
  }

  /**
   * A battery reading of 0 means low. Each branch dereferences its state without a null check, so
   * the expected channel (state, temperatureOUT or temperature) must exist for that kind.
   */
  public boolean isBatteryLow() {
    if (kind == FunctionKind.magnetic_detector || kind == FunctionKind.msensor ||
        kind == FunctionKind.fsensor) {
      // Sensors read the battery bit from the "state" channel's sensor value.
      return findState(DeviceChannel2.ChannelType.state)
          .getSensorValue(DeviceChannel2.ChannelType.battery) == 0;
    } else if (kind == FunctionKind.gate) {
      boolean contain = findState(DeviceChannel2.ChannelType.state)
          .getIndexedValue(DeviceChannel2.ChannelType.battery) == 0;
      return contain;
    } else {
      boolean contain = findState(DeviceChannel2.ChannelType.temperatures) != null;
      if (contain) {
        return findState(DeviceChannel2.ChannelType.state)
            .getValueFor(DeviceChannel2.ChannelType.battery) == 0;
      }
      contain = findState(DeviceChannel2.ChannelType.temperatureIN) != null;
      if (contain) {
        // A device with temperatureIN reads its battery from the temperatureOUT channel, which
        // must therefore be present as well.
        return findState(DeviceChannel2.ChannelType.temperatureOUT)
            .getStateFor(DeviceChannel2.ChannelType.battery) == 0;
      }

      contain = findState(DeviceChannel2.ChannelType.temperature) != null;
      if (contain) {
        return findState(DeviceChannel2.ChannelType.temperature)
            .getValueOf(DeviceChannel2.ChannelType.battery) == 0;
      }
    }

    return false;
  }

  /**
   * Rebuilds the command list from the state types. Underscores in state names become spaces, so
   * "delayed_on" yields "delayed on", the form that valueForAction and addressForAction match.
   * states must be non-null for any kind with a case here.
   */
  public void buildActions() {
    DeviceCommand command;
    DeviceCommand command2;
    DeviceCommand command3;

    List<DeviceCommand> commands0 = new ArrayList<>();

    // A kind with no case, or no matching state, produces no commands and leaves actions
    // unchanged.
    switch (kind) {
      case switchOnOff:
        for (DeviceChannel2 state : states) {
          if (state.type == DeviceChannel2.ChannelType.on) {
            command = new DeviceCommand();
            // For an "on" state this adds a bool command named after the state plus an "automat"
            // bool command.
            command.name = state.name.replace("_", " ");
            command.paramType = DeviceCommand.ParamType.boolParam;
            command.kind = DeviceCommand.CommandKind.fromText(command.name, command.paramType);
            commands0.add(command);

            command2 = new DeviceCommand();
            command2.name = "automat";
            command2.paramType = DeviceCommand.ParamType.boolParam;
            command2.kind = DeviceCommand.CommandKind.fromText(command2.name, command2.paramType);
            commands0.add(command2);
          }
          if (state.type == DeviceChannel2.ChannelType.delayed_on ||
              state.type == DeviceChannel2.ChannelType.delayed_off) {
            command = new DeviceCommand();
            command.name = state.name.replace("_", " ");
            command.paramType = DeviceCommand.ParamType.noParam;
            command.kind = DeviceCommand.CommandKind.fromText(command.name, command.paramType);
            commands0.add(command);

            command2 = new DeviceCommand();
            command2.name = state.name.replace("_", " ") + ": set time";
            command2.paramType = DeviceCommand.ParamType.intParam;
            command2.kind = DeviceCommand.CommandKind.fromText(command2.name, command2.paramType);
            commands0.add(command2);
          }
        }
        break;

      case rgba:
        for (DeviceChannel2 state : states) {
          if (state.type == DeviceChannel2.ChannelType.red || state.type ==
              DeviceChannel2.ChannelType
                  .green || state.type == DeviceChannel2.ChannelType.blue) {
            command = new DeviceCommand();
            command.name = state.name.replace("_", " ");
            command.paramType = DeviceCommand.ParamType.intParam;
            command.kind = DeviceCommand.CommandKind.fromText(command.name, command.paramType);
            command.intMax = 255;
            command.intStep = 1;
            commands0.add(command);
          }
          if (state.type == DeviceChannel2.ChannelType.brightness) {
            command = new DeviceCommand();
            command.name = state.name.replace("_", " ");
            command.paramType = DeviceCommand.ParamType.intParam;
            command.kind = DeviceCommand.CommandKind.fromText(command.name, command.paramType);
            command.intMax = 255;
            command.intStep = 1;
            commands0.add(command);

            command2 = new DeviceCommand();
            command2.name = "automat";
            command2.paramType = DeviceCommand.ParamType.boolParam;
            command2.kind = DeviceCommand.CommandKind.fromText(command2.name, command2.paramType);
            commands0.add(command2);

            command3 = new DeviceCommand();
            command3.name = "demo";
            command3.paramType = DeviceCommand.ParamType.boolParam;
            command3.kind = DeviceCommand.CommandKind.fromText(command3.name, command3.paramType);
            commands0.add(command3);
          }
        }
        break;

      case dimmer:
        for (DeviceChannel2 state : states) {
          if (state.type == DeviceChannel2.ChannelType.brightness) {
            command = new DeviceCommand();
            command.name = state.name.replace("_", " ");
            command.paramType = DeviceCommand.ParamType.intParam;
            command.kind = DeviceCommand.CommandKind.fromText(command.name, command.paramType);
            // Dimmer brightness uses a 0..100 scale in steps of 10, unlike the 255 range used by
            // the RGB and white LED kinds.
            command.intMax = 100;
            command.intStep = 10;
            commands0.add(command);

            command2 = new DeviceCommand();
            command2.name = "automat";
            command2.paramType = DeviceCommand.ParamType.boolParam;
            command2.kind = DeviceCommand.CommandKind.fromText(command2.name, command2.paramType);
            commands0.add(command2);
          }
          if (state.type == DeviceChannel2.ChannelType.increase ||
              state.type == DeviceChannel2.ChannelType.decrease) {
            command = new DeviceCommand();
            command.name = state.name.replace("_", " ");
            command.paramType = DeviceCommand.ParamType.noParam;
            command.kind = DeviceCommand.CommandKind.fromText(command.name, command.paramType);
            commands0.add(command);

            command2 = new DeviceCommand();
            command2.name = state.name.replace("_", " ") + ": set time";
            command2.paramType = DeviceCommand.ParamType.intParam;
            command2.kind = DeviceCommand.CommandKind.fromText(command2.name, command2.paramType);
            // Ramp time commands accept 2..1800 (120 * 15) in steps of 1.
            command2.intMin = 2;
            command2.intMax = 120 * 15;
            command2.intStep = 1;
            commands0.add(command2);
          }
        }
        break;

      case rf_blinds:
        for (DeviceChannel2 state : states) {
          if (state.type == DeviceChannel2.ChannelType.rollUp) {
            command = new DeviceCommand();
            command.name = state.name.replace("_", " ");
            command.paramType = DeviceCommand.ParamType.noParam;
            command.kind = DeviceCommand.CommandKind.fromText(command.name, command.paramType);
            commands0.add(command);

            command2 = new DeviceCommand();
            command2.name = "stop";
            command2.paramType = DeviceCommand.ParamType.noParam;
            command2.kind = DeviceCommand.CommandKind.fromText(command2.name, command2.paramType);
            commands0.add(command2);
          }
          if (state.type == DeviceChannel2.ChannelType.rollDown) {
            command = new DeviceCommand();
            command.name = state.name.replace("_", " ");
            command.paramType = DeviceCommand.ParamType.noParam;
            command.kind = DeviceCommand.CommandKind.fromText(command.name, command.paramType);
            commands0.add(command);

            command2 = new DeviceCommand();
            command2.name = "automat";
            command2.paramType = DeviceCommand.ParamType.boolParam;
            command2.kind = DeviceCommand.CommandKind.fromText(command2.name, command2.paramType);
            commands0.add(command2);

            command3 = new DeviceCommand();
            command3.name = "set time";
            command3.paramType = DeviceCommand.ParamType.intParam;
            command3.kind = DeviceCommand.CommandKind.fromText(command3.name, command3.paramType);
            // The blind "set time" command accepts 2..240 (120 * 2).
            command3.intMin = 2;
            command3.intMax = 120 * 2;
            command3.intStep = 1;
            commands0.add(command3);
          }
        }
        break;

      case white_led:
        for (DeviceChannel2 state : states) {
          if (state.type == DeviceChannel2.ChannelType.whiteBalance) {
            command = new DeviceCommand();
            command.name = state.name.replace("_", " ");
            command.paramType = DeviceCommand.ParamType.intParam;
            command.kind = DeviceCommand.CommandKind.fromText(command.name, command.paramType);
            command.intMax = 255;
            command.intStep = 1;
            commands0.add(command);
          }
          if (state.type == DeviceChannel2.ChannelType.brightness) {
            command = new DeviceCommand();
            command.name = state.name.replace("_", " ");
            command.paramType = DeviceCommand.ParamType.intParam;
            command.kind = DeviceCommand.CommandKind.fromText(command.name, command.paramType);
            command.intMax = 255;
            command.intStep = 1;
            commands0.add(command);

            command2 = new DeviceCommand();
            command2.name = "automat";
            command2.paramType = DeviceCommand.ParamType.boolParam;
            command2.kind = DeviceCommand.CommandKind.fromText(command2.name, command2.paramType);
            commands0.add(command2);
          }
        }
        break;

      case magnetic_detector:
      case msensor:
      case fsensor:
        for (DeviceChannel2 state : states) {
          if (state.type == DeviceChannel2.ChannelType.state) {
            command = new DeviceCommand();
            command.name = "disarm";
            command.paramType = DeviceCommand.ParamType.boolParam;
            command.kind = DeviceCommand.CommandKind.fromText(command.name, command.paramType);
            commands0.add(command);

            command2 = new DeviceCommand();
            command2.name = "deactivate";
            command2.paramType = DeviceCommand.ParamType.boolParam;
            command2.kind = DeviceCommand.CommandKind.fromText(command2.name, command2.paramType);
            commands0.add(command2);
          }
        }
        break;

      case heat_cool_area:
        for (DeviceChannel2 state : states) {
          if (state.type == DeviceChannel2.ChannelType.power) {
            command = new DeviceCommand();
            command.name = state.name.replace("_", " ");
            command.paramType = DeviceCommand.ParamType.intParam;
            command.kind = DeviceCommand.CommandKind.fromText(command.name, command.paramType);
            commands0.add(command);
          }
          if (state.type == DeviceChannel2.ChannelType.control) {
            command = new DeviceCommand();
            command.name = state.name.replace("_", " ");
            command.paramType = DeviceCommand.ParamType.intParam;
            command.kind = DeviceCommand.CommandKind.fromText(command.name, command.paramType);
            commands0.add(command);
          }
          if (state.type == DeviceChannel2.ChannelType.mode) {
            command = new DeviceCommand();
            command.name = state.name.replace("_", " ");
            command.paramType = DeviceCommand.ParamType.intParam;
            command.kind = DeviceCommand.CommandKind.fromText(command.name, command.paramType);
            commands0.add(command);
          }
          if (state.type == DeviceChannel2.ChannelType.correction) {
            command = new DeviceCommand();
            command.name = state.name.replace("_", " ");
            command.paramType = DeviceCommand.ParamType.intParam;
            command.kind = DeviceCommand.CommandKind.fromText(command.name, command.paramType);
            commands0.add(command);
          }
        }
        break;

      case gate:
        for (DeviceChannel2 state : states) {
          if (state.type == DeviceChannel2.ChannelType.state) {
            command = new DeviceCommand();
            command.name = "stop";
            command.paramType = DeviceCommand.ParamType.boolParam;
            command.kind = DeviceCommand.CommandKind.fromText(command.name, command.paramType);
            commands0.add(command);

            command2 = new DeviceCommand();
            command2.name = "open";
            command2.paramType = DeviceCommand.ParamType.boolParam;
            command2.kind = DeviceCommand.CommandKind.fromText(command2.name, command2.paramType);
            commands0.add(command2);

            command2 = new DeviceCommand();
            command2.name = "close";
            command2.paramType = DeviceCommand.ParamType.boolParam;
            command2.kind = DeviceCommand.CommandKind.fromText(command2.name, command2.paramType);
            commands0.add(command2);

            command2 = new DeviceCommand();
            command2.name = "intermediate position: open";
            command2.paramType = DeviceCommand.ParamType.boolParam;
            command2.kind = DeviceCommand.CommandKind.fromText(command2.name, command2.paramType);
            commands0.add(command2);

            command2 = new DeviceCommand();
            command2.name = "intermediate position: close";
            command2.paramType = DeviceCommand.ParamType.boolParam;
            command2.kind = DeviceCommand.CommandKind.fromText(command2.name, command2.paramType);
            commands0.add(command2);
          }
        }
        break;
    }

    // actions is replaced only when something was built, so an earlier list survives an empty
    // rebuild.
    if (commands0.size() > 0) {
      actions = new DeviceCommand[commands0.size()];
      commands0.toArray(actions);
      commands0.clear();
    }
  }

  public boolean isSensor() {
    return kind == FunctionKind.magnetic_detector || kind == FunctionKind.msensor ||
        kind == FunctionKind.fsensor;
  }

  /**
   * msg carries a gateway "mac" and parallel "addresses" and "values" arrays, where values[i]
   * belongs to addresses[i]; a shorter values array makes get(i) throw JSONException.
   */
  public static void updateFromJson(JSONObject msg) throws JSONException {
    List<Device> devices = new ArrayList<>();

    String gateway = msg.getString("mac");
    JSONArray addressArray = msg.getJSONArray("addresses");
    JSONArray valueArray = msg.getJSONArray("values");

    for (int i = 0; i < addressArray.length(); i++) {
      int address = addressArray.getInt(i);
      // Longs are kept whole; other numbers are read with getInt.
      long value = valueArray.get(i) instanceof Long ? valueArray.getLong(i) :
          valueArray.getInt(i);

      // Stored devices for this gateway are fetched again for every pair, so each pair is matched
      // against freshly loaded instances.
      List<Device> found = CloudRoomDeviceContract.getByMac(gateway);
      int l;
      for (Device device : found) {
        l = 0;
        boolean search = false;
        // l ends as the position of the first address with this index, and the same position in
        // states receives the value.
        for (DeviceChannel address0 : device.addresses) {
          if (address0.index == address) {
            search = true;
            break;
          } else {
            l++;
          }
        }
        // Only devices that own this address are updated; the others are skipped.
        if (search) {
          // a device already collected in this update receives the value instead
          boolean found2 = false;
          for (Device device2 : devices) {
            if (device2.deviceId == device.deviceId) {
              device2.states[l].applyValue("" + value, null);

              found2 = true;
              break;
            }
          }

          if (!found2) {
            device.states[l].applyValue("" + value, null);

            devices.add(device);
          }
          // The battery broadcast and the alarm update run on the freshly loaded device, even when
          // the value was written to an already collected copy.
          if (device.hasActiveState()) {
            Application.getInstance().sendBroadcast(new Intent("battery_notification"));
          }
          device.updateAlarm();
        }
      }
    }

    // Every collected device is saved, then one widget refresh is broadcast after the last save if
    // any of them is marked updated. Example: with three devices and only the second updated, the
    // refresh fires once, after the third save.
    int i = 0;
    boolean updated = false;
    for (Device device : devices) {
      CloudRoomDeviceContract.save(device);

      i++;
      if (device.updated) {
        updated = true;
      }

      if (i == devices.size()) {
        if (updated) {
          Application.getInstance().sendBroadcast(new Intent(Application.getInstance(), ActivityWidget.class)
              .setAction(ActivityWidget.ACTION_UPDATE));
        }
      }
    }
  }

  /**
   * Same search as findState, over the remembered currentStates.
   */
  public DeviceChannel2 findCurrentState(DeviceChannel2.ChannelType type) {
    return findStateIn(type, currentStates);
  }

  /**
   * Returns the first channel of the given type. A null array gives null, and the scan stops at
   * the first null slot, so entries after a gap are never found.
   */
  public final DeviceChannel2 findStateIn(DeviceChannel2.ChannelType type,
      DeviceChannel2[] states) {
    if (states == null) {
      return null;
    }

    for (DeviceChannel2 state : states) {
      if (state == null) {
        break;
      }

      if (state.type == type) {
        return state;
      }
    }

    return null;
  }

  public DeviceChannel findAddress(DeviceChannel.ChannelType type) {
    return findAddressIn(type, addresses);
  }

  /**
   * Same first-match and null-slot rules as findStateIn, applied to address channels.
   */
  public final DeviceChannel findAddressIn(DeviceChannel.ChannelType type,
      DeviceChannel[] addresses) {
    if (addresses == null) {
      return null;
    }

    for (DeviceChannel state : addresses) {
      if (state == null) {
        break;
      }

      if (state.type == type) {
        return state;
      }
    }

    return null;
  }

  /**
   * Reports a change when the array lengths differ or when any position differs. Comparison is
   * strictly by position, and both arrays and all their entries must be non-null.
   */
  public static boolean hasChangedStates(Device newDevice, Device oldState) {
    if (newDevice.states.length == oldState.states.length) {
      int count = 0;

      for (int i = 0; i < newDevice.states.length; i++) {
        DeviceChannel2 newState = newDevice.states[i];
        DeviceChannel2 oldState0 = oldState.states[i];

        // Array-valued program states (mainProgram, holiday, temp_uid) compare their int arrays
        // with Arrays.equals; all other states compare numericValue. The type is taken from the
        // new device.
        if (newDevice.states[i].type == DeviceChannel2.ChannelType.mainProgram ||
            newDevice.states[i].type == DeviceChannel2.ChannelType.holiday ||
            newDevice.states[i].type == DeviceChannel2.ChannelType.temp_uid) {
          if (Arrays.equals(newState.values, oldState0.values)) {
            continue;
          } else {
            count++;
          }
        } else {
          if (newState.numericValue == oldState0.numericValue) {
            continue;
          } else {
            count++;
          }
        }
      }

      // Example: two three-slot arrays differing only at the second slot's numericValue give count
      // 1, so true.
      return count == 0 ? false : true;
    }

    return true;
  }

  /**
   * Encodes the frame for a command on this device's kind. Returns -1 when the kind has no case,
   * no branch matches the command, or the matching state channel is missing.
   */
  public long valueForAction(DeviceCommand command, int value) {
    DeviceChannel2 state1;

    long value2 = -1;

    switch (kind) {
      case switchOnOff:
        if (command.kind == DeviceCommand.CommandKind.on) {
          state1 = findState(DeviceChannel2.ChannelType.on);
          if (state1 != null) {
            // The third flag is set only for a command named "automat", ignoring case.
            value2 = BitFrame.toLong(state1.buildFrame(value, false, command.name.equalsIgnoreCase
                ("automat")));
          }
        }

        // timeAction matches by substring, so "delayed on: set time" from buildActions hits here
        // with the second flag true. notDefined below needs the exact name and sends with that
        // flag false.
        if (command.kind == DeviceCommand.CommandKind.timeAction) {
          if (command.name.contains("delayed on")) {
            state1 = findState(DeviceChannel2.ChannelType.delayed_on);
            if (state1 != null) {
              value2 = BitFrame.toLong(state1.buildFrame(value, true, false));
            }
          }
          if (command.name.contains("delayed off")) {
            state1 = findState(DeviceChannel2.ChannelType.delayed_off);
            if (state1 != null) {
              value2 = BitFrame.toLong(state1.buildFrame(value, true, false));
            }
          }
        }

        if (command.kind == DeviceCommand.CommandKind.notDefined) {
          if (command.name.equalsIgnoreCase("delayed on")) {
            state1 = findState(DeviceChannel2.ChannelType.delayed_on);
            if (state1 != null) {
              value2 = BitFrame.toLong(state1.buildFrame(value, false, false));
            }
          }
          if (command.name.equalsIgnoreCase("delayed off")) {
            state1 = findState(DeviceChannel2.ChannelType.delayed_off);
            if (state1 != null) {
              value2 = BitFrame.toLong(state1.buildFrame(value, false, false));
            }
          }
        }
        break;

      case rgba:
        if (command.kind == DeviceCommand.CommandKind.red) {
          state1 = findState(DeviceChannel2.ChannelType.red);
          if (state1 != null) {
            value2 = BitFrame.toLong(state1.createFrame(value, false, false, false));
          }
        }

        if (command.kind == DeviceCommand.CommandKind.green) {
          state1 = findState(DeviceChannel2.ChannelType.green);
          if (state1 != null) {
            value2 = BitFrame.toLong(state1.createFrame(value, false, false, false));
          }
        }

        if (command.kind == DeviceCommand.CommandKind.blue) {
          state1 = findState(DeviceChannel2.ChannelType.blue);
          if (state1 != null) {
            value2 = BitFrame.toLong(state1.createFrame(value, false, false, false));
          }
        }

        // Brightness and notDefinedBool both target the brightness channel; the flags come from
        // the names "automat" and "demo".
        if (command.kind == DeviceCommand.CommandKind.brightness) {
          state1 = findState(DeviceChannel2.ChannelType.brightness);
          if (state1 != null) {
            value2 = BitFrame.toLong(state1.createFrame(value, false,
                command.name.equalsIgnoreCase("automat"), command.name.equalsIgnoreCase("demo")));
          }
        }
        if (command.kind == DeviceCommand.CommandKind.notDefinedBool) {
          state1 = findState(DeviceChannel2.ChannelType.brightness);
          if (state1 != null) {
            value2 = BitFrame.toLong(state1.createFrame(value, false,
                command.name.equalsIgnoreCase("automat"), command.name.equalsIgnoreCase("demo")));
          }
        }
        break;

      case dimmer:
        if (command.kind == DeviceCommand.CommandKind.brightness) {
          state1 = findState(DeviceChannel2.ChannelType.brightness);
          if (state1 != null) {
            value2 = BitFrame.toLong(state1.createFrame(value, false,
                command.name.equalsIgnoreCase("automat"), false));
          }
        }

        if (command.kind == DeviceCommand.CommandKind.timeAction) {
          if (command.name.contains("increase")) {
            state1 = findState(DeviceChannel2.ChannelType.increase);
            if (state1 != null) {
              value2 = BitFrame.toLong(state1.createFrame(value, true, false, false));
            }
          }
          if (command.name.contains("decrease")) {
            state1 = findState(DeviceChannel2.ChannelType.decrease);
            if (state1 != null) {
              value2 = BitFrame.toLong(state1.createFrame(value, true, false, false));
            }
          }
        }

        if (command.kind == DeviceCommand.CommandKind.notDefined) {
          if (command.name.equalsIgnoreCase("increase")) {
            state1 = findState(DeviceChannel2.ChannelType.increase);
            if (state1 != null) {
              value2 = BitFrame.toLong(state1.createFrame(value, false, false, false));
            }
          }
          if (command.name.equalsIgnoreCase("decrease")) {
            state1 = findState(DeviceChannel2.ChannelType.decrease);
            if (state1 != null) {
              value2 = BitFrame.toLong(state1.createFrame(value, false, false, false));
            }
          }
        }
        break;

      case rf_blinds:
        // The value argument is ignored for up/stop: a command named exactly "stop" sends 0, any
        // other sends 1.
        if (command.kind == DeviceCommand.CommandKind.rollUp ||
            command.kind == DeviceCommand.CommandKind.stop) {
          state1 = findState(DeviceChannel2.ChannelType.rollUp);
          if (state1 != null) {
            value2 = BitFrame.toLong(state1.createFrame(
                command.name.equals("stop") ? 0 : 1, false, false));
          }
        }

        // "set time" is matched ignoring case, but "automat" must match exactly here.
        if (command.kind == DeviceCommand.CommandKind.rollDown ||
            command.kind == DeviceCommand.CommandKind.timeAction) {
          state1 = findState(DeviceChannel2.ChannelType.rollDown);
          if (state1 != null) {
            value2 = BitFrame.toLong(state1.createFrame(value,
                command.name.equalsIgnoreCase("set time"),
                command.name.equals("automat")));
          }
        }
        break;

      case white_led:
        if (command.kind == DeviceCommand.CommandKind.whiteBalance) {
          state1 = findState(DeviceChannel2.ChannelType.whiteBalance);
          if (state1 != null) {
            value2 = BitFrame.toLong(state1.createFrame(value, false, false, false));
          }
        }

        if (command.kind == DeviceCommand.CommandKind.brightness) {
          state1 = findState(DeviceChannel2.ChannelType.brightness);
          if (state1 != null) {
            value2 = BitFrame.toLong(state1.createFrame(value, false,
                command.name.equalsIgnoreCase("automat"), false));
          }
        }
        break;

      case magnetic_detector:
      case msensor:
      case fsensor:
        // Disarm and deactivate write the same state channel and differ only in the second
        // createFrameBool flag: true for disarm, false for deactivate.
        if (command.kind == DeviceCommand.CommandKind.disarm) {
          state1 = findState(DeviceChannel2.ChannelType.state);
          if (state1 != null) {
            value2 = BitFrame.toLong(state1.createFrameBool(value, true));
          }
        }

        if (command.kind == DeviceCommand.CommandKind.deactivate) {
          state1 = findState(DeviceChannel2.ChannelType.state);
          if (state1 != null) {
            value2 = BitFrame.toLong(state1.createFrameBool(value, false));
          }
        }
        break;

      case heat_cool_area:
        // Heat area commands pass the value straight to the single-argument buildFrame.
        if (command.kind == DeviceCommand.CommandKind.power) {
          state1 = findState(DeviceChannel2.ChannelType.power);
          if (state1 != null) {
            value2 = BitFrame.toLong(state1.buildFrame(value));
          }
        }

        if (command.kind == DeviceCommand.CommandKind.controll) {
          state1 = findState(DeviceChannel2.ChannelType.control);
          if (state1 != null) {
            value2 = BitFrame.toLong(state1.buildFrame(value));
          }
        }

        if (command.kind == DeviceCommand.CommandKind.mode) {
          state1 = findState(DeviceChannel2.ChannelType.mode);
          if (state1 != null) {
            value2 = BitFrame.toLong(state1.buildFrame(value));
          }
        }

        if (command.kind == DeviceCommand.CommandKind.correction) {
          state1 = findState(DeviceChannel2.ChannelType.correction);
          if (state1 != null) {
            value2 = BitFrame.toLong(state1.buildFrame(value));
          }
        }
        break;

      // Gate commands ignore the value and send fixed codes: stop 0, open 1, intermediate open 2,
      // intermediate close 3, close 4.
      case gate:
        if (command.kind == DeviceCommand.CommandKind.gateStop ||
            command.kind == DeviceCommand.CommandKind.stop) {
          state1 = findState(DeviceChannel2.ChannelType.state);
          if (state1 != null) {
            value2 = BitFrame.toLong(state1.frameWithValue(0));
          }
        }
        if (command.kind == DeviceCommand.CommandKind.gateOpen) {
          state1 = findState(DeviceChannel2.ChannelType.state);
          if (state1 != null) {
            value2 = BitFrame.toLong(state1.frameWithValue(1));
          }
        }
        if (command.kind == DeviceCommand.CommandKind.gateClose) {
          state1 = findState(DeviceChannel2.ChannelType.state);
          if (state1 != null) {
            value2 = BitFrame.toLong(state1.frameWithValue(4));
          }
        }
        if (command.kind == DeviceCommand.CommandKind.gateInterpositionOpen) {
          state1 = findState(DeviceChannel2.ChannelType.state);
          if (state1 != null) {
            value2 = BitFrame.toLong(state1.frameWithValue(2));
          }
        }
        if (command.kind == DeviceCommand.CommandKind.gateInterpositionClose) {
          state1 = findState(DeviceChannel2.ChannelType.state);
          if (state1 != null) {
            value2 = BitFrame.toLong(state1.frameWithValue(3));
          }
        }
        break;
    }

    return value2;
  }

  /**
   * Mirrors the branches of valueForAction, so a command resolves to the address channel whose
   * state it encoded. Returns null when nothing matches.
   */
  public DeviceChannel addressForAction(DeviceCommand command) {
    DeviceChannel address1 = null;

    switch (kind) {
      case switchOnOff:
        if (command.kind == DeviceCommand.CommandKind.on) {
          address1 = findAddress(DeviceChannel.ChannelType.on);
        }

        if (command.kind == DeviceCommand.CommandKind.timeAction) {
          if (command.name.contains("delayed on")) {
            address1 = findAddress(DeviceChannel.ChannelType.delayed_on);
          }
          if (command.name.contains("delayed off")) {
            address1 = findAddress(DeviceChannel.ChannelType.delayed_off);
          }
        }

        if (command.kind == DeviceCommand.CommandKind.notDefined) {
          if (command.name.equalsIgnoreCase("delayed on")) {
            address1 = findAddress(DeviceChannel.ChannelType.delayed_on);
          }
          if (command.name.equalsIgnoreCase("delayed off")) {
            address1 = findAddress(DeviceChannel.ChannelType.delayed_off);
          }
        }
        break;

      case rgba:
        if (command.kind == DeviceCommand.CommandKind.red) {
          address1 = findAddress(DeviceChannel.ChannelType.red);
        }

        if (command.kind == DeviceCommand.CommandKind.green) {
          address1 = findAddress(DeviceChannel.ChannelType.green);
        }

        if (command.kind == DeviceCommand.CommandKind.blue) {
          address1 = findAddress(DeviceChannel.ChannelType.blue);
        }

        if (command.kind == DeviceCommand.CommandKind.brightness) {
          address1 = findAddress(DeviceChannel.ChannelType.brightness);
        }
        if (command.kind == DeviceCommand.CommandKind.notDefinedBool) {
          address1 = findAddress(DeviceChannel.ChannelType.brightness);
        }
        break;

      case dimmer:
        if (command.kind == DeviceCommand.CommandKind.brightness) {
          address1 = findAddress(DeviceChannel.ChannelType.brightness);
        }

        if (command.kind == DeviceCommand.CommandKind.timeAction) {
          if (command.name.contains("increase")) {
            address1 = findAddress(DeviceChannel.ChannelType.increase);
          }
          if (command.name.contains("decrease")) {
            address1 = findAddress(DeviceChannel.ChannelType.decrease);
          }
        }

        if (command.kind == DeviceCommand.CommandKind.notDefined) {
          if (command.name.equalsIgnoreCase("increase")) {
            address1 = findAddress(DeviceChannel.ChannelType.increase);
          }
          if (command.name.equalsIgnoreCase("decrease")) {
            address1 = findAddress(DeviceChannel.ChannelType.decrease);
          }
        }
        break;

      case rf_blinds:
        if (command.kind == DeviceCommand.CommandKind.rollUp ||
            command.kind == DeviceCommand.CommandKind.stop) {
          address1 = findAddress(DeviceChannel.ChannelType.rollUp);
        }

        if (command.kind == DeviceCommand.CommandKind.rollDown ||
            command.kind == DeviceCommand.CommandKind.timeAction) {
          address1 = findAddress(DeviceChannel.ChannelType.rollDown);
        }
        break;

      case white_led:
        if (command.kind == DeviceCommand.CommandKind.whiteBalance) {
          address1 = findAddress(DeviceChannel.ChannelType.whiteBalance);
        }

        if (command.kind == DeviceCommand.CommandKind.brightness) {
          address1 = findAddress(DeviceChannel.ChannelType.brightness);
        }
        break;

      case magnetic_detector:
      case msensor:
      case fsensor:
        if (command.kind == DeviceCommand.CommandKind.disarm ||
            command.kind == DeviceCommand.CommandKind.deactivate) {
          address1 = findAddress(DeviceChannel.ChannelType.state);
        }
        break;

      case heat_cool_area:
        if (command.kind == DeviceCommand.CommandKind.power) {
          address1 = findAddress(DeviceChannel.ChannelType.power);
        }

        if (command.kind == DeviceCommand.CommandKind.controll) {
          address1 = findAddress(DeviceChannel.ChannelType.control);
        }

        if (command.kind == DeviceCommand.CommandKind.mode) {
          address1 = findAddress(DeviceChannel.ChannelType.mode);
        }

        if (command.kind == DeviceCommand.CommandKind.correction) {
          address1 = findAddress(DeviceChannel.ChannelType.correction);
        }
        break;

      case gate:
        if (command.kind == DeviceCommand.CommandKind.gateStop ||
            command.kind == DeviceCommand.CommandKind.stop ||
            command.kind == DeviceCommand.CommandKind.gateOpen ||
            command.kind == DeviceCommand.CommandKind.gateClose ||
            command.kind == DeviceCommand.CommandKind.gateInterpositionOpen ||
            command.kind == DeviceCommand.CommandKind.gateInterpositionClose) {
          address1 = findAddress(DeviceChannel.ChannelType.state);
        }
        break;
    }

    return address1;
  }

  /**
   * Requires actions to have been built, since a null array throws here. Returns the first command
   * of the given kind, or null.
   */
  public DeviceCommand findAction(DeviceCommand.CommandKind kind) {
    // Only the first match is returned, which matters when several commands share a kind.
    for (DeviceCommand command : actions) {
      if (command.kind == kind) {
        return command;
      }
    }

    return null;
  }

  /**
   * Keeps two shared FeatureFlags values in step for sensors: a count of active detectors and a
   * ';'-separated list of "name:gatewayId" keys. Then it starts or stops the alarm based on the
   * resulting count.
   */
  public void updateAlarm() {
    if (isSensor()) {
      DeviceChannel2 binarySensor = findState(DeviceChannel2.ChannelType.state);
      if (binarySensor == null) {
        return;
      }

      // List key for this sensor; for example name "Door" on gateway "g1" gives "Door:g1".
      String deviceName = name + ":" + gatewayId;

      boolean alarm = binarySensor.getSensorValue(DeviceChannel2.ChannelType.alarm) > 0;
      boolean disarm = binarySensor.getSensorValue(DeviceChannel2.ChannelType.disarm) > 0;
      boolean tamper = binarySensor.getSensorValue(DeviceChannel2.ChannelType.tamper) > 0;

      int count = FeatureFlags.INSTANCE.getInt(Application.getInstance().getString(R.string
            .numberOfDetectorsActive));
      String alarmsOn = FeatureFlags.INSTANCE.getString(Application.getInstance().getString(R.string
          .alarmsOn));
      // An armed alarm not yet listed clears the mute flag, bumps the count and appends the key.
      // An alarm while disarmed changes nothing.
      if (alarm) {
        if (!disarm) {
          if (!alarmsOn.contains(deviceName)) {
            FeatureFlags.INSTANCE.set(Application.getInstance().getString(R.string.muteAlarmAndVibrator),
                false);
            FeatureFlags.INSTANCE
                .set(Application.getInstance().getString(R.string.numberOfDetectorsActive), count + 1);

            alarmsOn += deviceName + ";";
          }
        }
      } else if (tamper) {
        // Tamper raises the detector whether or not the sensor is disarmed.
        if (!alarmsOn.contains(deviceName)) {
          FeatureFlags.INSTANCE.set(Application.getInstance().getString(R.string.muteAlarmAndVibrator),
              false);
          FeatureFlags.INSTANCE
              .set(Application.getInstance().getString(R.string.numberOfDetectorsActive), count + 1);

          alarmsOn += deviceName + ";";
        }
      } else {
        // With neither alarm nor tamper, a listed key is removed and the count is decremented, but
        // never below zero. Only the name is removed, so its trailing ';' stays behind.
        if (count > 0 && alarmsOn.contains(deviceName)) {
          FeatureFlags.INSTANCE
              .set(Application.getInstance().getString(R.string.numberOfDetectorsActive), count - 1);

          alarmsOn = alarmsOn.replace(deviceName, "");
        }
      }

      // Example: removing "B:1" from "A:1;B:1;" leaves "A:1;;", which becomes "A:1;".
      if (alarmsOn.contains(";;")) {
        alarmsOn = alarmsOn.replace(";;", ";");
      }
      FeatureFlags.INSTANCE.set(Application.getInstance().getString(R.string.alarmsOn), alarmsOn);

      // The count is read again after the writes above. A positive count starts the alarm unless
      // this sensor is disarmed; zero stops it. Both paths broadcast the detector notification.
      if (FeatureFlags.INSTANCE.getInt(Application.getInstance().getString(R.string
              .numberOfDetectorsActive)) > 0) {
        if (!disarm) {
          Application.startAlarm();
          Application.getInstance().sendBroadcast(new Intent("detector_active_notification"));
        }
      } else {
        Application.stopAlarm();
        Application.getInstance().sendBroadcast(new Intent("detector_active_notification"));
      }
    }
  }

  /**
   * deviceId is passed to getByMac as the gateway value. Returns the first stored device that has
   * an address channel with index deviceNumber, or null.
   */
  public static Device findByAddress(String deviceId, int deviceNumber) {
    List<Device> found = CloudRoomDeviceContract.getByMac(deviceId);
    for (Device device : found) {
      boolean search = false;
      for (DeviceChannel address0 : device.addresses) {
        if (address0.index == deviceNumber) {
          search = true;
          break;
        }
      }
      if (search) {
        return device;
      }
    }

    return null;
  }

  /**
   * Checks run in a fixed order and the first hit wins. Brightness with whiteBalance gives white,
   * and brightness with red gives rgb, before plain brightness gives integer. temperature is
   * checked before temperatureIN.
   */
  public static DeviceType detectType(Device device) {
    if (device.kind == FunctionKind.magnetic_detector ||
        device.kind == FunctionKind.msensor ||
        device.kind == FunctionKind.fsensor) {
      return DeviceType.detector;
    }
    if (device.kind == FunctionKind.gate) {
      return DeviceType.gate;
    }

    boolean contain;

    contain = device.findState(DeviceChannel2.ChannelType.invalid) != null;
    if (contain) {
      return DeviceType.invalid;
    }

    contain = device.findState(DeviceChannel2.ChannelType.on) != null;
    if (contain) {
      return DeviceType.bool;
    }

    contain = device.findState(DeviceChannel2.ChannelType.rollUp) != null;
    if (contain) {
      return DeviceType.shutters;
    }

    contain = device.findState(DeviceChannel2.ChannelType.brightness) != null &&
        device.findState(DeviceChannel2.ChannelType.whiteBalance) != null;
    if (contain) {
      return DeviceType.white;
    }

    contain = device.findState(DeviceChannel2.ChannelType.brightness) != null &&
        device.findState(DeviceChannel2.ChannelType.red) != null;
    if (contain) {
      return DeviceType.rgb;
    }

    contain = device.findState(DeviceChannel2.ChannelType.brightness) != null;
    if (contain) {
      return DeviceType.integer;
    }

    contain = device.findState(DeviceChannel2.ChannelType.power) != null;
    if (contain) {
      return DeviceType.heatCollArea;
    }

    contain = device.findState(DeviceChannel2.ChannelType.temperatures) != null;
    if (contain) {
      return DeviceType.heatThermoVentil;
    }

    contain = device.findState(DeviceChannel2.ChannelType.temperature) != null;
    if (contain) {
      return DeviceType.heatReal;
    }

    contain = device.findState(DeviceChannel2.ChannelType.temperatureIN) != null;
    if (contain) {
      return DeviceType.heatTwoTemp;
    }

    return DeviceType.noAction;
  }

  /**
   * Display categories returned by detectType.
   */
  public enum DeviceType {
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

  /**
   * Each constant carries the text used in JSON. switchOnOff's label is "switch", so its JSON text
   * differs from the constant name.
   */
  public enum FunctionKind {
    notDefined("notDefined"),
    tsensor("tsensor"),
    dimmer("dimmer"),
    rgba("rgba"),
    white_led("white_led"),
    rf_blinds("rf_blinds"),
    switchOnOff("switch"),
    heat_cool_area("heat_cool_area"),
    magnetic_detector("magnetic_detector"),
    msensor("msensor"),
    fsensor("fsensor"),
    gate("gate");

    public String label;

    FunctionKind(String label) {
      this.label = label;
    }

    public String getLabel() {
      return label;
    }

    /**
     * Mutates the shared enum constant, so the new label is seen by every reference to it.
     */
    public FunctionKind setLabel(String label) {
      this.label = label;

      return this;
    }

    /**
     * Matches labels exactly and case-sensitively. Unknown text returns notDefined after
     * overwriting that constant's label, so notDefined reports the most recent unmatched text.
     */
    public static FunctionKind fromLabel(String commandText) {
      for (FunctionKind command : values()) {
        if (command.label.equals(commandText)) {
          return command;
        }
      }

      // Example: fromLabel("xyz") returns notDefined with label "xyz", and a later
      // fromLabel("notDefined") no longer matches it.
      return FunctionKind.notDefined.setLabel(commandText);
    }
  }
}
