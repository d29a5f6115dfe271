package app.prefs;

import org.json.JSONObject;

/**
 * Limits of the schedules that the eLAN reports at its configuration's "limits" URL: how many
 * schedules it keeps, how many devices one schedule may drive and the hysteresis a new thermostat
 * program starts with. Until the eLAN reports them, and for the cloud, the defaults hold.
 */
public class ScheduleLimits {

    public static final int DEFAULT_MAX = 10;
    public static final int DEFAULT_MAX_DEVICES = 5;
    public static final double DEFAULT_HYSTERESIS = 0.5;

    /**
     * These are static, so one set of limits holds for the whole app until they are cleared or
     * parsed again.
     */
    public static int max = DEFAULT_MAX;
    public static int maxDevices = DEFAULT_MAX_DEVICES;
    public static double hysteresis = DEFAULT_HYSTERESIS;

    /**
     * Takes the limits that the JSON holds ("schedules", "devices in schedule", "hysteresis"); the
     * others keep their values.
     */
    public static void parseLimits(JSONObject json) {
        // A key that is missing or not of the right type leaves the current value, so a partial
        // JSON updates only what it holds.
        max = json.optInt("schedules", max);
        maxDevices = json.optInt("devices in schedule", maxDevices);
        hysteresis = json.optDouble("hysteresis", hysteresis);
    }

    public static void clearLimits() {
        max = DEFAULT_MAX;
        maxDevices = DEFAULT_MAX_DEVICES;
        hysteresis = DEFAULT_HYSTERESIS;
    }

    /**
     * Same as clearLimits().
     */
    public static void reset() {
        clearLimits();
    }

    public static int getMax() {
        return max;
    }

    public static int getMaxDevices() {
        return maxDevices;
    }

    /**
     * Returns the hysteresis.
     */
    public static double getLimit() {
        return hysteresis;
    }
}
