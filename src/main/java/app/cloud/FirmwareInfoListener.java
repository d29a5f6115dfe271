/*
 * Parses the firmware-info JSON, where each top-level key is a firmware name mapped to an object
 * with version, hash and file. Each parsed version is stored in preferences under its name, the
 * array is passed to the shared InfoCallback, and the check time that FirmwareUtils.getStoredValue
 * compares against is recorded.
 */
package app.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Response;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class FirmwareInfoListener implements Response.Listener<JSONObject> {

    public final Context context;

    public FirmwareInfoListener(Context context){
        this.context = context;
    }

    @Override
    public void onResponse(JSONObject response) {

        SharedPreferences preferences = FirmwareUtils.getPreferences(context);
        Iterator<String> keys = response.keys();
        // Sized by the number of keys; an entry that fails to parse is skipped without advancing
        // i, so three keys with one malformed entry leave the last slot null.
        FirmwareInfo[] firmwareDetails = new FirmwareInfo[response.length()];
        int i = 0;

        while (keys.hasNext()) {
            String next = keys.next();
            FirmwareInfo wUpdate = new FirmwareInfo(next);
            try {
                JSONObject jsonObject = response.getJSONObject(next);
                wUpdate.setVersion(jsonObject.getString("version"));
                wUpdate.setHash(jsonObject.getString("hash"));
                wUpdate.setFileName(jsonObject.getString("file"));

                firmwareDetails[i] = wUpdate;
                i++;
                // Stored under the firmware's name as key, the same key getStoredValue reads back.
                preferences.edit().putString(wUpdate.getName(), wUpdate.getVersion()).commit();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.d(FirmwareInfoListener.class.toString(), Arrays.toString(firmwareDetails));

        if(FirmwareUtils.getCallback() != null) {
            FirmwareUtils.getCallback().onInfoReceived(firmwareDetails);
        }

        // Written after the callback runs; getStoredValue measures the staleness of its cached
        // values from this time.
        FirmwareUtils.getPreferences(context).edit().putLong("pref_update_checked", System.currentTimeMillis()).commit();
    }
}
