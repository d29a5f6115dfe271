/*
 * Holds the process-wide Application instance and the static helpers the screens and services
 * share: string and content-resolver access, an append-only history log, starting the websocket
 * service, passing sensor temperatures to areas, tablet layout, full-screen setup and the alarm
 * tone. Every helper reads the static instance that onCreate sets, so none may be called before
 * the application has been created. The many aliases each forward to one real method, so changing
 * that method changes every alias.
 */
package cz.dratemex.ihcmarf.common;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cz.dratemex.ihc_marf_us.R;

import cz.dratemex.ihcmarf.network.CloudWebSocketService;
import cz.dratemex.ihcmarf.network.WebSocketService;

import app.cloud.CommandSender;

import app.loader.CloudDeviceContract;
import app.loader.CloudRoomContract;
import app.loader.CloudRoomDeviceContract;
import app.loader.DeviceTable;
import app.loader.SceneTable;
import app.loader.ScheduleContract;
import app.model.Channel2;
import app.model.Device2;
import app.model.Device3;
import app.prefs.FeatureFlags;
import app.prefs.UiVisibilityListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A static helper called before onCreate (or init) has set instance throws NullPointerException at
 * its first use of instance.
 */
public class Application extends android.app.Application {

    /*
        Product variant: no kiosk or SPP build, plain click controls, pull to refresh allowed
     */
    public static final boolean KIOSK = false;
    /**
     * Each of the is... queries below just returns one of these constants, so in this build they
     * all answer false.
     */
    public static final boolean SPP = false;
    public static final boolean HOLD_CONTROLS = false;
    public static final boolean PRESSED_ON = false;
    public static final boolean REFRESH_DISABLED = false;
    public static final boolean EDIT_MODE = false;

    /**
     * Set by onCreate, and by init if it is still null.
     */
    public static Application instance;
    /**
     * Replaced on every setupActivity call, whatever the full-screen setting is.
     */
    public static Activity currentActivity;
    /**
     * Created on the first startAlarm and then kept, so stopAlarm stops the same tone that was
     * started.
     */
    public static Ringtone alarm;
    public static int localPort;
    /**
     * A name inside the app's private files folder, appended to by logError and read by
     * readHistory.
     */
    public static final String HISTORY_FILE = "history.log";
    public static java.net.InetAddress localAddress;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static void init(Context context) {
        // Fills instance only when it is still empty; the cast throws ClassCastException if the
        // application context is not this class.
        if (instance == null) instance = (Application) context.getApplicationContext();
    }

    public static Application getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static ContentResolver getResolver() {
        return instance.getContentResolver();
    }

    public static ContentResolver getDatabase() {
        return getResolver();
    }

    /**
     * getAppString, getStringRes and resolveString all end up here.
     */
    public static String getResString(int id) {
        return instance.getString(id);
    }

    public static String getAppString(int id) {
        return getResString(id);
    }

    public static String getStringRes(int id) {
        return getResString(id);
    }

    public static String resolveString(int id) {
        return getResString(id);
    }

    public static void logError(String message) {
        Log.e("Application", message);
        // The writer opens in append mode, so each call adds to the file and the first call
        // creates it. Newlines are replaced by spaces so each message takes exactly one line, for
        // example "a\nb" becomes "a b", and readHistory then returns one entry per call.
        try (FileWriter history = new FileWriter(new File(instance.getFilesDir(), HISTORY_FILE), true)) {
            history.write(message.replace("\n", " ") + "\n");
        } catch (IOException e) {
            // A write failure is only logged to Logcat, so the caller never learns of it.
            Log.e("Application", "history: " + e);
        }
    }

    /*
        The logged lines, oldest first
     */
    public static List<String> readHistory() {
        List<String> lines = new ArrayList<>();
        // Lines come back in file order, which is oldest first because logError only appends. A
        // missing file raises FileNotFoundException, an IOException, so the result is then an
        // empty list.
        try (BufferedReader history = new BufferedReader(new FileReader(new File(instance.getFilesDir(), HISTORY_FILE)))) {
            for (String line; (line = history.readLine()) != null; ) lines.add(line);
        } catch (IOException e) {
            Log.d("Application", "history: " + e);
        }
        return lines;
    }

    public static void reportDeviceError(Throwable error, Device2 device, String message) {
        // With message "Switch failed" and deviceId "d1" this logs "Switch failed (d1)"; when an
        // error is passed, its toString follows a colon inside the brackets.
        logError(message + " (" + device.deviceId + (error != null ? ": " + error : "") + ")");
    }

    /*
        The main screen is shown again: requests use the eLANs as they are stored now
     */
    public static void onAppResumed() {
        // The sender is refreshed so that later requests use the eLANs as they are stored now.
        CommandSender.INSTANCE.refresh();
    }

    /*
        After the main screen asked for the eLAN's data: the websocket that brings the state
        changes runs, the eLAN's or the cloud's
     */
    public static void onServicesStarted() {
        // Without the CLOUD_CONNECTED flag the local WebSocketService starts, otherwise
        // CloudWebSocketService; starting a service that is already running only sends it another
        // start command.
        instance.startService(new Intent(instance, isLocalMode() ? WebSocketService.class : CloudWebSocketService.class));
    }

    /*
        A new eLAN session: the websocket connects again with it
     */
    public static void onConnectionChanged() {
        // Stopping before starting brings the service down so it is created again for the new
        // session, rather than only receiving another start command.
        instance.stopService(new Intent(instance, WebSocketService.class));
        instance.startService(new Intent(instance, WebSocketService.class));
    }

    /*
        The devices that take their temperature from this device get its measured value
     */
    public static void updateDeviceState(Device3 elan, Device2 device, String stateJson) {
        // Any failure, such as malformed JSON, is logged and ends the loop; areas already saved
        // stay saved.
        try {
            JSONObject state = new JSONObject(stateJson);
            for (Device2 area : DeviceTable.getTemperatureSensorDevices(getResolver())) {
                // An area is updated only when its sensor key equals this device's id and the
                // state has an entry under the sensor's raw type. For raw type "temperature" and
                // state {"temperature":"21.5"}, the area gets Channel2("temperature", "21.5").
                if (device.deviceId.equals(area.temperatureSensor.key) && state.has(area.temperatureSensor.state.rawType)) {
                    area.temperatureSensor.state = new Channel2(area.temperatureSensor.state.rawType, state.getString(area.temperatureSensor.state.rawType));
                    DeviceTable.save(area);
                }
            }
        } catch (Exception e) {
            logError("updateDeviceState(): " + e);
        }
    }

    public static boolean isDevlab() {
        return FeatureFlags.INSTANCE.isEnabled(getResString(R.string.epdevlab));
    }

    /*
        The cloud account is left: its devices, rooms, scenes and schedules are removed
     */
    public void deleteCloudData() {
        // Unlike the helpers around it this is an instance method; it clears the cloud devices,
        // rooms and room links, then only the scenes and schedules flagged as cloud ones.
        CloudDeviceContract.deleteAll();
        CloudRoomContract.deleteAll();
        CloudRoomDeviceContract.deleteAll();
        SceneTable.deleteByCloud(true);
        ScheduleContract.deleteByCloudFlag(true);
    }

    public static boolean isLocalMode() {
        // Local mode is simply the absence of the CLOUD_CONNECTED flag.
        return !FeatureFlags.INSTANCE.isEnabled("CLOUD_CONNECTED");
    }

    public static boolean isKiosk() {
        return KIOSK;
    }

    public static boolean isSpp() {
        return SPP;
    }

    public static boolean isSppDevice() {
        return isSpp();
    }

    public static boolean usesHoldControls() {
        return HOLD_CONTROLS;
    }

    public static boolean isHoldMode() {
        return usesHoldControls();
    }

    public static boolean isPressedOnMode() {
        return PRESSED_ON;
    }

    public static boolean isRefreshDisabled() {
        return REFRESH_DISABLED;
    }

    public static boolean isEditMode() {
        return EDIT_MODE;
    }

    /*
        Backup files live in the public Downloads folder
     */
    public static boolean hasStoragePermission() {
        // Only reports whether write access is granted; it never asks the user for it.
        return instance.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    // ---------------------------------------------------------------------------------------
    // -----------------------------------  LAYOUT  ------------------------------------------
    // ---------------------------------------------------------------------------------------

    public static boolean isTablet() {
        // Uses the smallest width, so the answer does not change with rotation: 600 dp and up
        // counts as a tablet, a 411 dp phone does not.
        return instance.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * This and the seven methods after it all return isTablet().
     */
    public static boolean isLargeScreen() {
        return isTablet();
    }

    public static boolean shouldAdjustLayout() {
        return isTablet();
    }

    public static boolean needsLayoutScaling() {
        return isTablet();
    }

    public static boolean useScaledLayout() {
        return isTablet();
    }

    public static boolean isLayoutAdjustmentNeeded() {
        return isTablet();
    }

    public static boolean isLayoutAdjustmentEnabled() {
        return isTablet();
    }

    public static boolean hasMainLayout() {
        return isTablet();
    }

    public static float scale(int dp) {
        // The result is dp times the display density, unrounded: 16 dp at density 2.0 gives 32.0
        // pixels.
        return dp * instance.getResources().getDisplayMetrics().density;
    }

    public static DecimalFormat getDecimalFormat() {
        // A new DecimalFormat each call, because the class is not synchronized and must not be
        // shared across threads; "0.0" keeps one decimal, so 21.46 becomes "21.5" with the default
        // locale's separator.
        return new DecimalFormat("0.0");
    }

    public static DecimalFormat getTemperatureFormat() {
        // The unit is literal text after the number, so 21.46 formats as "21.5 °C".
        return new DecimalFormat("0.0 °C");
    }

    /*
        On a tablet the screen's main layout is kept to two thirds of the screen width, centred
     */
    public static void applyTabletLayout(View root, int layoutId) {
        // The root itself is used when it carries the id; otherwise its subtree is searched.
        View main = root.getId() == layoutId ? root : root.findViewById(layoutId);
        // With no matching view, or a view that has no layout params yet, nothing is changed.
        if (main == null || main.getLayoutParams() == null) return;
        // Multiplying before dividing keeps integer precision: 1920 pixels give 1280, and 1000
        // give 666.
        main.getLayoutParams().width = instance.getResources().getDisplayMetrics().widthPixels * 2 / 3;
        // The parent's padding is cleared so that only the width set above decides the main view's
        // size.
        if (main.getParent() instanceof ViewGroup) ((ViewGroup) main.getParent()).setPadding(0, 0, 0, 0);
        // Changing the layout params in place does not re-measure the view, so a new layout pass
        // is requested.
        main.requestLayout();
    }

    /**
     * adjustLayout, applyStyle(View, int), scaleLayout and applyTopInset all forward here.
     */
    public static void adjustLayout(View root, int layoutId) {
        applyTabletLayout(root, layoutId);
    }

    public static void applyStyle(View root, int layoutId) {
        applyTabletLayout(root, layoutId);
    }

    public static void scaleLayout(View root, int layoutId) {
        applyTabletLayout(root, layoutId);
    }

    public static void applyTopInset(View root, int layoutId) {
        applyTabletLayout(root, layoutId);
    }

    /*
        Full screen setting: the activity hides the status bar, its decor view the navigation bar
     */
    public static void setupActivity(Activity activity) {
        // The current activity is recorded first, even when full screen is off.
        currentActivity = activity;
        // Only the status bar is hidden here; the navigation bar is handled by setupDecorView on
        // the window's decor view.
        if (FeatureFlags.INSTANCE.getBoolean(activity.getString(R.string.fullscreenKey)))
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void initActivity(Activity activity) {
        setupActivity(activity);
    }

    public static void applyStyle(Activity activity) {
        setupActivity(activity);
    }

    public static void setCurrentActivity(Activity activity) {
        setupActivity(activity);
    }

    public static void setupDecorView(View decorView) {
        // With full screen off the decor view is left untouched.
        if (!FeatureFlags.INSTANCE.getBoolean(getResString(R.string.fullscreenKey))) return;
        // IMMERSIVE with HIDE_NAVIGATION keeps the navigation bar hidden while the user works the
        // screen, until an edge swipe shows it; the listener is built with this decor view to
        // handle later visibility changes.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        decorView.setOnSystemUiVisibilityChangeListener(new UiVisibilityListener(decorView));
    }

    /**
     * applyDecorView, prepareDecorView, applyToView and applyStyle(View) all forward here.
     */
    public static void applyDecorView(View decorView) {
        setupDecorView(decorView);
    }

    public static void prepareDecorView(View decorView) {
        setupDecorView(decorView);
    }

    public static void applyToView(View decorView) {
        setupDecorView(decorView);
    }

    public static void applyStyle(View decorView) {
        setupDecorView(decorView);
    }

    // ---------------------------------------------------------------------------------------
    // -----------------------------------  ALARM  -------------------------------------------
    // ---------------------------------------------------------------------------------------

    /*
        An active detector rings the alarm tone and vibrates, unless the user muted it
     */
    public static void startAlarm() {
        // When the mute setting is on, neither the tone nor the vibration starts.
        if (FeatureFlags.INSTANCE.getBoolean(getResString(R.string.muteAlarmAndVibrator))) return;
        // The default alarm tone is looked up once; getRingtone may return null when there is
        // none, which the next line allows for.
        if (alarm == null) alarm = RingtoneManager.getRingtone(instance, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        // The isPlaying check keeps repeated alarms from restarting a tone that is already
        // playing.
        if (alarm != null && !alarm.isPlaying()) alarm.play();
        Vibrator vibrator = (Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern starts at once, vibrates for 1000 ms, pauses for 1000 ms and repeats from
        // index 0 until cancel() is called.
        if (vibrator != null) vibrator.vibrate(new long[]{0, 1000, 1000}, 0);
    }

    public static void stopAlarm() {
        // The cached tone is kept after stopping, so the next startAlarm reuses it.
        if (alarm != null) alarm.stop();
        Vibrator vibrator = (Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.cancel();
    }

    /**
     * Only forwards to stopAlarm.
     */
    public static void silenceAlarm() {
        stopAlarm();
    }
}
