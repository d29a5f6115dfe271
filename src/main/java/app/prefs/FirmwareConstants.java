package app.prefs;

/**
 * Fixed settings of this build: the eLAN firmware names it checks for updates, and the start-up
 * behaviour.
 */
public class FirmwareConstants {

    /**
     * Firmware names as the eLAN's info reports them ("ELAN-RF version").
     */
    public static final String[] FIRMWARE_NAMES = {"ELAN-RF", "ELAN-IR"};

    /**
     * RF firmware of this build is the "-BLACK" one unless this is set.
     */
    public static final boolean NO_BLACK_SUFFIX = false;

    /**
     * Names under which the firmware files are listed: defaultNames for the "-BLACK" RF firmware,
     * alternateNames when the build uses no suffix.
     */
    public static final boolean useAlternate = NO_BLACK_SUFFIX;
    /**
     * Same order as FIRMWARE_NAMES, with RF at 0 and IR at 1. Only the RF name differs.
     */
    public static final String[] defaultNames = {"ELAN-RF-BLACK", "ELAN-IR"};
    public static final String[] alternateNames = {"ELAN-RF", "ELAN-IR"};

    public static final boolean startupChecksEnabled = true;

    /**
     * Whether the application guide shows its login page.
     */
    public static final boolean guideShowsLoginPage = true;

    /**
     * These are keys in the stored settings. Changing them loses the stored count and rated state.
     */
    public static final String launchCountKey = "launch_count";
    public static final String ratedKey = "rated";
}
