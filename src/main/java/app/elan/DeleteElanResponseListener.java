/*
 * Handles the reply to a delete_device RPC, and a reply containing a result key counts as success.
 * On success, every local cloud record tied to the deleted device's MAC is removed and a success
 * toast is shown; any other reply shows the failure toast.
 */
package app.elan;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;

import app.loader.CloudDeviceContract;
import app.loader.CloudRoomContract;
import app.loader.CloudRoomDeviceContract;
import app.loader.SceneTable;

import org.json.JSONObject;

public class DeleteElanResponseListener implements Response.Listener<JSONObject> {

    public final DeleteElanRequest request;

    public DeleteElanResponseListener(DeleteElanRequest request) {
        this.request = request;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d("RPC", response.toString());
        if (response.has("result")) {
            // Devices, rooms, room-device links and cloud scenes are all cleared by the same MAC,
            // so no local rows remain that still refer to the deleted device.
            CloudDeviceContract.deleteByMac(request.listener.elan.mac);
            CloudRoomContract.deleteByMac(request.listener.elan.mac);
            CloudRoomDeviceContract.deleteByMac(request.listener.elan.mac);
            SceneTable.deleteCloudByElanMac(request.listener.elan.mac);
            Toast.makeText(Application.getInstance(), R.string.deleteElanSuccessful, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(Application.getInstance(), R.string.deleteElanFailed, Toast.LENGTH_SHORT).show();
        }
    }
}
