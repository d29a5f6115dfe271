/*
 * When run, takes one timestamp and PUTs it with the zone offset to "/time" under each selected
 * eLAN's configuration URL. eLANs without that URL are skipped, and the command sender handles
 * every reply and error.
 */
package app.smarthome.core.ui;

import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Request;

import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

import app.cloud.CommandSender;
import app.loader.ElanContract;
import app.model.Device3;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Time sync: sets the clock of each selected eLAN to this device's time and time zone (in hours).
 */
public class RequestHelper implements Runnable {
    public final ActivityMainTablet activity;
    public final Handler handler;

    public RequestHelper(ActivityMainTablet activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        // One Date for all eLANs, so every unit receives the same time.
        Date now = new Date();
        for (Device3 elan : ElanContract.getSelectedElans()) {
            if (TextUtils.isEmpty(elan.configurationUrl)) {
                continue;
            }
            try {
                // The time uses the device's default zone with Locale.US digits. The offset
                // includes daylight saving at that instant and is integer-divided by 3600000 ms,
                // so +5:30 becomes 5.
                JSONObject time = new JSONObject()
                        .put("current time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now))
                        .put("timezone", TimeZone.getDefault().getOffset(now.getTime()) / 3600000);
                CommandSender.INSTANCE.sendRequest(Request.Method.PUT, time, elan.configurationUrl + "/time",
                        CommandSender.INSTANCE, CommandSender.INSTANCE, null);
            } catch (JSONException e) {
                // A failed put skips only this eLAN, and the loop continues.
                e.printStackTrace();
            }
        }
    }
}
