/*
 * Maps model enums to drawable and string resource ids. Device kinds and product types map to one
 * of the five shared icon arrays, with APPLIANCE as the fallback for null and for any value not
 * listed. The same array instance is returned each time, so callers must not modify it. Scene icon
 * arrays are built new on each call. Several getters are aliases that forward to iconsFor.
 */
package app.prefs;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;

import app.model.Channel2;
import app.model.Device2;
import app.model.Scene;

/**
 * Icons and labels of device kinds, product types and scene types. A device icon set holds the
 * off, on and invalid pictures at 0, 1 and 2; shutters and blinds add the rolled-down picture at 3.
 */
public class IconResolver {

    public static final int[] LIGHT = {R.drawable.icon_light_off, R.drawable.icon_light_on, R.drawable.icon_invalid};
    public static final int[] HEATING = {R.drawable.icon_heating_off, R.drawable.icon_heating_on, R.drawable.icon_invalid};
    /**
     * Only the shutters set has a fourth entry, so index 3 is valid only for kinds that map here.
     */
    public static final int[] SHUTTERS = {R.drawable.icon_shutters_off, R.drawable.icon_shutters_on, R.drawable.icon_invalid,
            R.drawable.icon_shutters_down};
    public static final int[] APPLIANCE = {R.drawable.icon_appliance_off, R.drawable.icon_appliance_on, R.drawable.icon_invalid};
    public static final int[] DETECTOR = {R.drawable.icon_detector_off, R.drawable.icon_detector_on, R.drawable.icon_invalid};

    /**
     * Off, on and the plain picture of a scene; white selects the set drawn for a white background.
     */
    public static int[] iconsFor(Scene.SceneIcon icon, boolean white) {
        // Each call returns a new array, so a caller may change it without affecting other
        // callers.
        if (white) {
            return new int[]{R.drawable.icon_scene_white_off, R.drawable.icon_scene_white_on, R.drawable.icon_scene_white};
        }
        return new int[]{R.drawable.icon_scene_off, R.drawable.icon_scene_on, R.drawable.icon_scene};
    }

    public static int[] iconsFor(Device2.DeviceKind kind) {
        // A null kind returns the appliance set early; a switch on a null enum would throw
        // NullPointerException.
        if (kind == null) {
            return APPLIANCE;
        }
        switch (kind) {
            case light:
            case dimmedLight:
            case rgbLight:
            case lamp:
                return LIGHT;
            // Climate-related kinds, ventilation and dehumidifier included, share the heating
            // pictures.
            case heating:
            case thermometer:
            case temperatureRegulationArea:
            case climatization:
            case airconditioning:
            case ventilation:
            case dehumidifier:
                return HEATING;
            case blinds:
            case shutters:
            // Gates use the shutters set, so they also get the rolled-down picture at index 3.
            case gate:
                return SHUTTERS;
            case detector:
            case floodDetector:
            case windowDetector:
            case motionDetector:
            case parkingSensor:
            case smokeDetector:
                return DETECTOR;
            // Any kind not listed above shows the appliance set.
            default:
                return APPLIANCE;
        }
    }

    public static int[] iconsFor(Device2.ProductType type) {
        if (type == null) {
            return APPLIANCE;
        }
        switch (type) {
            // Dimmed, RGB and white outputs show light icons; switch outputs fall through to the
            // appliance set by default.
            case diming_type:
            case rgb:
            case white:
                return LIGHT;
            case shutters_type:
                return SHUTTERS;
            default:
                return APPLIANCE;
        }
    }

    /**
     * These five names all return the same shared array as iconsFor(kind).
     */
    public static int[] getIcons(Device2.DeviceKind kind) {
        return iconsFor(kind);
    }

    public static int[] getDeviceIcons(Device2.DeviceKind kind) {
        return iconsFor(kind);
    }

    public static int[] getIconResources(Device2.DeviceKind kind) {
        return iconsFor(kind);
    }

    public static int[] getStateIcons(Device2.DeviceKind kind) {
        return iconsFor(kind);
    }

    public static int[] resolveDeviceIcon(Device2.DeviceKind kind) {
        return iconsFor(kind);
    }

    /**
     * Both scene aliases forward to iconsFor(icon, white).
     */
    public static int[] getSceneIcons(Scene.SceneIcon icon, boolean white) {
        return iconsFor(icon, white);
    }

    public static int[] getSceneTypeIcons(Scene.SceneIcon icon, boolean white) {
        return iconsFor(icon, white);
    }

    /**
     * The name of a scene type; an unknown type shows its own label.
     */
    public static String getSceneTypeName(Scene.SceneIcon icon) {
        switch (icon) {
            // Each listed type maps to its string from the app's resources.
            case holiday: return Application.getResString(R.string.sceneType_holiday);
            case house: return Application.getResString(R.string.sceneType_house);
            case film: return Application.getResString(R.string.sceneType_film);
            case summer: return Application.getResString(R.string.sceneType_summer);
            case night: return Application.getResString(R.string.sceneType_night);
            case rest: return Application.getResString(R.string.sceneType_rest);
            case party: return Application.getResString(R.string.sceneType_party);
            case romantic: return Application.getResString(R.string.sceneType_romantic);
            case light: return Application.getResString(R.string.sceneType_light);
            case shutters: return Application.getResString(R.string.sceneType_shutters);
            case winter: return Application.getResString(R.string.sceneType_winter);
            // Any other type shows the enum's key field as it is, untranslated.
            default: return icon.key;
        }
    }

    /**
     * The label of the schedule level at this position: off and on for switches, up and down for
     * shutters, level 1 to 5 for the dimmed, white and RGB outputs.
     */
    public static int labelFor(int position, Device2.ProductType type) {
        if (type == Device2.ProductType.switch_type) {
            // Switch levels: position 1 is on, and every other position, 0 included, is off.
            return position == 1 ? R.string.on : R.string.off;
        }
        if (type == Device2.ProductType.shutters_type) {
            // Shutter levels: position 2 is down, and any other position is up.
            return position == 2 ? R.string.schedule_level_down : R.string.schedule_level_up;
        }
        // Other types map positions 1 to 4 to levels 1 to 4; 5 and anything else, such as 0 or 6,
        // give level 5.
        switch (position) {
            case 1: return R.string.schedule_level_1;
            case 2: return R.string.schedule_level_2;
            case 3: return R.string.schedule_level_3;
            case 4: return R.string.schedule_level_4;
            default: return R.string.schedule_level_5;
        }
    }

    /**
     * The name of a temperature sensor's reading.
     */
    public static int resolve(Channel2.ChannelType type) {
        // Only indoor and outdoor temperature get their own names; every other channel type, null
        // included, gets the generic temperature label.
        if (type == Channel2.ChannelType.temperatureIn) {
            return R.string.sensor_temperature_in;
        }
        if (type == Channel2.ChannelType.temperatureOut) {
            return R.string.sensor_temperature_out;
        }
        return R.string.sensor_temperature;
    }
}
