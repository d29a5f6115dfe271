/*
 * Models one controllable device command, built from its name and a JSON descriptor. The
 * constructor derives the parameter type from the descriptor's "type" text, then classifies the
 * name into a CommandKind, and then reads numeric bounds for int or real parameters. Equality and
 * toString go by the name alone.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCommand implements Serializable {
  public enum ParamType {
    noParam,
    intParam,
    boolParam,
    realParam;

  }

  public enum CommandKind {
    on,
    red,
    green,
    blue,
    brightness,
    rollUp,
    notDefined,
    rollDown,
    notDefinedInt,
    notDefinedBool,
    timeAction,
    stop,
    safeon,
    power,
    requestedTemperatue,
    openWindowSensitivity,
    openWindowOffTime,
    mode,
    correction,
    deviceAction,
    controll,
    whiteBalance,
    automat,
    motor,
    gateStop,
    gateOpen,
    gateClose,
    gateInterpositionOpen,
    gateInterpositionClose,
    deactivate,
    disarm;

    /**
     * Exact matches are tested before substring matches, and the order of the substring tests
     * settles overlaps: "stop" alone gives stop but "gate stop" gives gateStop, and "intermediate
     * position: open" is caught before the plain "open" test would turn it into gateOpen. Likewise
     * "open window off time" is matched before "open".
     */
    public static CommandKind fromText(String name, ParamType paramType) {

      if (name.equals("on"))
        return on;
      else if (name.equals("safe on"))
        return safeon;
      else if (name.equals("brightness") || name.equals("A"))
        return brightness;
      else if (name.equals("red") || name.equals("R"))
        return red;
      else if (name.equals("blue") || name.equals("B"))
        return blue;
      else if (name.equals("green") || name.equals("G"))
        return green;
      else if (name.equals("roll up") || name.equals("up"))
        return rollUp;
      else if (name.equals("roll down") || name.equals("down"))
        return rollDown;
      else if (name.equals("stop"))
        return stop;
      else if (name.contains("set time"))
        return timeAction;
      else if (name.contains("requested temperature"))
        return requestedTemperatue;
      else if (name.contains("open window sensitivity"))
        return openWindowSensitivity;
      else if (name.contains("open window off time"))
        return openWindowOffTime;
      else if (name.contains("mode"))
        return mode;
      else if (name.contains("device action"))
        return deviceAction;
      else if (name.contains("correction"))
        return correction;
      else if (name.contains("controll") || name.contains("control"))
        return controll;
      else if (name.contains("white balance"))
        return whiteBalance;
      else if (name.contains("automat"))
        return automat;
      else if (name.contains("motor"))
        return motor;
      else if (name.contains("power"))
        return power;
      else if (name.contains("stop"))
        return gateStop;
      else if (name.contains("intermediate position: open"))
        return gateInterpositionOpen;
      else if (name.contains("intermediate position: close"))
        return gateInterpositionClose;
      else if (name.contains("open"))
        return gateOpen;
      else if (name.contains("close"))
        return gateClose;
      else if (name.contains("deactivate"))
        return deactivate;
      else if (name.contains("disarm"))
        return disarm;
      // Names with no match fall back by parameter type: intParam gives notDefinedInt, boolParam
      // gives notDefinedBool, and realParam and noParam both give notDefined.
      switch (paramType) {
        case intParam:
          return notDefinedInt;
        case boolParam:
          return notDefinedBool;
      }
      return notDefined;
    }
  }

  public String name;
  public ParamType paramType;
  public CommandKind kind;
  public int intMin;
  public int intMax;
  public int intStep;
  public double realMin;
  public double realMax;
  public double realStep;

  public DeviceCommand() {

  }

  /**
   * Anything other than exactly "bool", "int" or "number", including text in a different case,
   * counts as having no parameter.
   */
  public final ParamType paramTypeOf(String name) {

    if (name.equals("bool"))
      return ParamType.boolParam;
    else if (name.equals("int"))
      return ParamType.intParam;
    else if (name.equals("number"))
      return ParamType.realParam;
    return ParamType.noParam;
  }

  @Override
  public boolean equals(Object obj) {

    // Two commands are equal when their names are equal, whatever their kind or bounds; any other
    // object falls back to identity.
    if (obj instanceof DeviceCommand)
      return ((DeviceCommand) obj).name.equals(name);
    return super.equals(obj);
  }

  @Override
  public String toString() {

    return name;
  }

  public DeviceCommand(String name, JSONObject data) throws JSONException {

    this.name = name;
    // getString throws JSONException when "type" is absent, so every descriptor must carry it.
    paramType = paramTypeOf(data.getString("type"));
    kind = CommandKind.fromText(this.name, paramType);
    // Only int and real commands get bounds; bool and no-parameter commands keep zero in all six
    // numeric fields.
    switch (paramType) {
      case intParam:
        // isNull is true both for a missing key and for a JSON null, so either gives the defaults
        // 0 to 100 in steps of 10; a descriptor {"type":"int","max":50} yields min 0, max 50, step
        // 10.
        intMax = data.isNull("max") ? 100 : data.getInt("max");
        intMin = data.isNull("min") ? 0 : data.getInt("min");
        intStep = data.isNull("step") ? 10 : data.getInt("step");
        break;
      case realParam:
        realMax = data.isNull("max") ? 100 : data.getDouble("max");
        realMin = data.isNull("min") ? 0 : data.getDouble("min");
        realStep = data.isNull("step") ? 10 : data.getDouble("step");
        break;
    }
  }
}
