/*
 * Answers a failed firmware-info request with the versions already saved in preferences. It builds
 * one FirmwareInfo slot per configured firmware name, choosing the default or alternate list, and
 * passes the array to the shared InfoCallback only when one is registered.
 */
package app.cloud;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.prefs.FirmwareConstants;

public final class FirmwareInfoErrorListener implements Response.ErrorListener {

    public final Context context;

    public FirmwareInfoErrorListener(Context context){
        this.context = context;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Slots for names without a stored version stay null, so callers get an array as long as
        // the name list with gaps; two names with one stored version gives one filled slot and one
        // null.
        FirmwareInfo[] firmwareInfoArray = new FirmwareInfo[FirmwareConstants.useAlternate ? FirmwareConstants.alternateNames.length : FirmwareConstants.defaultNames.length];
        if (FirmwareUtils.getCallback() != null){
            for (int i = 0; i < (FirmwareConstants.useAlternate ? FirmwareConstants.alternateNames.length : FirmwareConstants.defaultNames.length); i++) {
                String name = FirmwareConstants.useAlternate ? FirmwareConstants.alternateNames[i] : FirmwareConstants.defaultNames[i];
                FirmwareInfo info = new FirmwareInfo(name);
                if(info.getStoredVersion(context) != null){
                    firmwareInfoArray[i] = info;
                }
            }

            FirmwareUtils.getCallback().onInfoReceived(firmwareInfoArray);
        }
    }
}
