/*
 * Shared helpers for firmware updates, built around the pref_updates preferences.
 * fetchFirmwareInfo registers the static InfoCallback and requests fw.info.json from the update
 * host; FirmwareInfoListener and FirmwareInfoErrorListener read that callback back through
 * getCallback. getStoredValue serves versions from preferences and starts a new fetch when the
 * value is missing or the last check is too old. md5 produces the hex digest compared against the
 * downloaded file.
 */
package app.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;

import cz.dratemex.ihcmarf.common.Application;

import app.prefs.FirmwareConstants;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FirmwareUtils {

    public interface InfoCallback {
        void onInfoReceived(FirmwareInfo[] firmwareInfoArray);
    }

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, so stored versions count as stale one day after the
     * last successful check.
     */
    public static long checkIntervalMillis = 24 * 60 * 60 * 1000;

    public static InfoCallback getCallback() {
        return callback;
    }

    /**
     * A single static slot: each fetchFirmwareInfo call replaces it, and only the most recent
     * caller is notified.
     */
    public static InfoCallback callback;

    public static SharedPreferences getPreferences(Context context) {
        return openPreferences(context);
    }

    public static SharedPreferences openPreferences(Context context){
       return context.getSharedPreferences("pref_updates", Context.MODE_PRIVATE);
    }

    public static void removeStoredFirmware(Context context){
        SharedPreferences preferences = openPreferences(context);
        String[] firmwareNames = FirmwareConstants.useAlternate ? FirmwareConstants.alternateNames : FirmwareConstants.defaultNames;
        for(String name : firmwareNames){
            // Removes the version entry for each name in the active name list; the last-check time
            // is kept.
            preferences.edit().remove(name).commit();
        }

        Log.d(FirmwareUtils.class.toString(), "FW removed from database");
    }

    public static String getStoredValue(String key, Context context) {
        SharedPreferences preferences = openPreferences(context);
        String value = preferences.getString(key, null);

        final Long checkTime = preferences.getLong("pref_update_checked", 0L);

        // A missing value or a last check older than the interval triggers a refetch with the
        // current callback, but the value read before the fetch is issued is what gets returned,
        // possibly null.
        if(value == null || (System.currentTimeMillis() - checkTime) > checkIntervalMillis){
            FirmwareUtils.fetchFirmwareInfo(FirmwareUtils.callback, Application.getInstance());
        }

        return value;
    }

    public static String md5(String path) throws IOException {
        MessageDigest md = null;

        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e1) {
            System.out.println("Exception while encrypting to md5");
            e1.printStackTrace();
        }

        byte[] buffer = new byte[1024];
        DigestInputStream in = new DigestInputStream(new FileInputStream(path), md);

        //read the file and update md
        while (in.read(buffer) != -1) {
        }
        in.close();

        // Signum 1 makes the number non-negative, so toString(16) has no minus sign.
        BigInteger bi = new BigInteger(1, md.digest());
        String output = bi.toString(16);//returns hex value
        // Leading zero bytes are lost in the number: a digest whose first byte is 0x0a yields 31
        // hex digits, and one '0' is prepended to reach 32.
        while (output.length() < 32) {
            //the hex string may be shorter than 32 characters, so leading zeroes are added
            //since there can't be negative values, so there will be no '-' to check
            output = 0 + output;
        }
        return output;
    }

    public static String filesUrl(Context context) {
        // The host comes from the pref_update_host preference, with a built-in fallback when it is
        // unset.
        return "http://" + openPreferences(context).getString("pref_update_host", "203.0.113.10:4434") + "/fw/files/";
    }

    public static void fetchFirmwareInfo(final InfoCallback callback, final Context context) {
        // The callback is stored before the request is sent, so the listeners find it when the
        // response arrives.
        FirmwareUtils.callback = callback;
        CommandSender.INSTANCE.send(Request.Method.GET, null, filesUrl(context) + "fw.info.json",
                new FirmwareInfoListener(context), new FirmwareInfoErrorListener(context), null);
    }
}
