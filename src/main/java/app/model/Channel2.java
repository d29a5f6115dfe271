/*
 * Turns a textual channel label and its string value into a typed channel record. parseType maps
 * the label to a ChannelType. The two-argument constructor then reads the value as a boolean, an
 * int or a double, depending on which group the type falls in, and fills active, intValue or
 * doubleValue. A value of the literal text "null" is not parsed: the numbers stay zero and valid
 * is cleared instead. The label "invalid" bypasses parsing entirely.
 */
package app.model;

import android.util.Log;

import java.io.Serializable;

public class Channel2 implements Serializable {
    /**
     * Left null by the no-argument constructor; only the two-argument constructor assigns it.
     */
    public ChannelType type;
    /**
     * Copies of the constructor inputs, left null when the label is "invalid".
     */
    public String rawType, rawValue;
    /**
     * Set true for a boolean value of true, or for a numeric value above zero.
     */
    public boolean active = false;
    /**
     * Cleared only when the value string is the literal "null".
     */
    public boolean valid = true;
    public int intValue = 0;
    public double doubleValue = 0;

    /**
     * parseType falls back to unknown, while invalid is assigned only by the constructor for the
     * label "invalid".
     */
    public enum ChannelType {
        correction, mode, openWindow, openValve, requestTemperature, openWindowSensitivity,
        openWindowOffTime, rollDown, rollUp, on, up, battery, brightness, temperatureIn,
        temperatureOut, temperature, get_temperature, set_temperature, blue, green, red, demo,
        unknown, locked, invalid, speedFan, delay, whiteBalance, automat, combi, motor, direction,
        doors, tamper, controll, heating, cooling, power, setTime, increaseSetTime, decreaseSetTime,
        sensor, validitySensors, error, detect, disarm, alarm;
    }

    public Channel2() {
    }

    /**
     * Compares case-sensitively against exact labels, several of which contain spaces or a colon,
     * so "Temperature" or "roll_up" yields unknown. Both "water" and "detect" map to detect. The
     * result is never null, but a null argument throws NullPointerException on t.equals.
     */
    public static ChannelType parseType(String t) {
        if (t.equals("on")) return ChannelType.on;
        if (t.equals("up")) return ChannelType.up;
        if (t.equals("battery")) return ChannelType.battery;

        if (t.equals("brightness")) return ChannelType.brightness;
        if (t.equals("temperature OUT")) return ChannelType.temperatureOut;
        if (t.equals("temperature")) return ChannelType.temperature;
        if (t.equals("temperature IN")) return ChannelType.temperatureIn;
        if (t.equals("blue")) return ChannelType.blue;
        if (t.equals("green")) return ChannelType.green;
        if (t.equals("red")) return ChannelType.red;
        if (t.equals("demo")) return ChannelType.demo;
        if (t.equals("roll up")) return ChannelType.rollUp;
        if (t.equals("roll down")) return ChannelType.rollDown;
        if (t.equals("open window")) return ChannelType.openWindow;
        if (t.equals("open valve")) return ChannelType.openValve;
        if (t.equals("requested temperature")) return ChannelType.requestTemperature;
        if (t.equals("open window sensitivity")) return ChannelType.openWindowSensitivity;
        if (t.equals("open window off time")) return ChannelType.openWindowOffTime;
        if (t.equals("mode")) return ChannelType.mode;
        if (t.equals("controll")) return ChannelType.controll;
        if (t.equals("correction")) return ChannelType.correction;
        if (t.equals("locked")) return ChannelType.locked;
        if (t.equals("heating")) return ChannelType.heating;
        if (t.equals("cooling")) return ChannelType.cooling;
        if (t.equals("get temperature")) return ChannelType.get_temperature;
        if (t.equals("set temperature")) return ChannelType.set_temperature;
        if (t.equals("speed fan")) return ChannelType.speedFan;
        if (t.equals("delay")) return ChannelType.delay;
        if (t.equals("white balance")) return ChannelType.whiteBalance;
        if (t.equals("automat")) return ChannelType.automat;
        if (t.equals("combi")) return ChannelType.combi;
        if (t.equals("motor")) return ChannelType.motor;
        if (t.equals("direction")) return ChannelType.direction;
        if (t.equals("doors")) return ChannelType.doors;
        if (t.equals("tamper")) return ChannelType.tamper;
        if (t.equals("power")) return ChannelType.power;
        if (t.equals("set time")) return ChannelType.setTime;
        if (t.equals("increase: set time")) return ChannelType.increaseSetTime;
        if (t.equals("decrease: set time")) return ChannelType.decreaseSetTime;
        if (t.equals("sensor")) return ChannelType.sensor;
        if (t.equals("validity sensors")) return ChannelType.validitySensors;
        if (t.equals("error")) return ChannelType.error;
        // Alias: a "water" label is treated the same as "detect".
        if (t.equals("water"))return ChannelType.detect;
        if (t.equals("detect")) return ChannelType.detect;
        if (t.equals("disarm"))return ChannelType.disarm;
        if (t.equals("alarm"))return ChannelType.alarm;

        else
            return ChannelType.unknown;
    }

    @Override
    public String toString() {
        // Yields the constant's name, not the raw label; for example "temperature OUT" gives
        // temperatureOut.
        return type.name();
    }

    public Channel2(String type, String values) {
        // Returns with rawType, rawValue and the value fields at their defaults.
        if (type.equals("invalid")) this.type = ChannelType.invalid;
        else {
            this.rawType = type;
            this.rawValue = values;
            this.type = parseType(type);
            if (this.type == null) {
                Log.e(Channel2.class.toString(), "Error");
            } else {
                // The groups below decide how the value text is parsed. A type listed in no group
                // keeps active false and valid true; this covers tamper, sensor, validitySensors,
                // whiteBalance and unknown.
                switch (this.type) {
                    case on:
                    case up:
                    case battery:
                    case demo:
                    case rollDown:
                    case rollUp:
                    case openWindow:
                    case locked:
                    case heating:
                    case cooling:
                    case delay:
                    case automat:
                    case motor:
                    case error:
                    case detect:
                    case disarm:
                    case alarm:
                        // Boolean.parseBoolean is true only for "true" in any letter case, so a
                        // value such as "1" leaves active false.
                        if (!values.equals("null")) this.active = Boolean.parseBoolean(values);
                        else this.valid = false;
                        break;
                    case red:
                    case blue:
                    case green:
                    case brightness:
                    case mode:
                    case controll:
                    case speedFan:
                    case openWindowSensitivity:
                    case openWindowOffTime:
                    case power:
                    case setTime:
                    case increaseSetTime:
                    case decreaseSetTime:
                    case doors:
                        // Integer.valueOf throws NumberFormatException on non-integer text such as
                        // "2.5". For example, "5" gives intValue 5 and active true, while "0" or
                        // "null" leaves active false.
                        if (!values.equals("null")) this.intValue = Integer.valueOf(values);
                        else this.valid = false;
                        if (this.intValue > 0) this.active = true;
                        break;
                    case temperature:
                    case get_temperature:
                    case set_temperature:
                    case temperatureIn:
                    case temperatureOut:
                    case openValve:
                    case requestTemperature:
                    case correction:
                    case combi:
                        // For example, "21.5" gives doubleValue 21.5 and active true; "-3.0"
                        // parses but leaves active false because only positive values count.
                        if (!values.equals("null")) this.doubleValue = Double.valueOf(values);
                        else this.valid = false;
                        if (this.doubleValue > 0) this.active = true;
                        break;
                    default:
                        break;
                }
            }
        }

    }

}
