package app.loader;

import android.content.Context;
import android.database.Cursor;

import app.model.Device2;
import app.model.Device2.DeviceKind;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads one Device2 row, matched by server id, on a background thread and delivers it to the host,
 * keeping the query cursor open until the delivered result is replaced or the loader is reset.
 */
public class DeviceLoader extends android.support.v4.content.AsyncTaskLoader<Object> {
    public String serverId;

    public Device2 device;

    public Cursor cursor;
    
    /**
     * Set while loadInBackground() reads from the cursor so that releaseCursor() leaves the cursor open and the
     * device set until reading is done.
     */
    public boolean loading = false;
    public boolean closePending = false;

    public final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    public DeviceLoader(Context context, String id) {
        super(context);
        this.serverId = id;
    }

    public String[] getProjection() {
        return new String[]{DeviceTable.NAME,
                DeviceTable.TYPE,
                DeviceTable.SCHEDULE,
                DeviceTable.SCHEDULE2,
                DeviceTable.HEATING_DEVICES,
                DeviceTable.COOLING_DEVICES,
                DeviceTable.SERVER_ID,
                DeviceTable.PRODUCT_TYPE,
                DeviceTable.ADDRESS,
                DeviceTable.STATE,
                DeviceTable.ACTIONS,
                DeviceTable._ID,
                DeviceTable.OLD_STATE,
                DeviceTable.STYLE_CONTROLL,
                DeviceTable.TEMPERATURE_SENSOR};
    }

    public List<String> getDeviceIds() {
        // Queries every column of every row. The cursor is local and closed before returning, so
        // the loadInBackground() cursor in the field is left open.
        Cursor cursor = getContext().getContentResolver().query(DeviceTable.contentUri, null, null, null, null);
        List<String> myList = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                // Only temperature-regulation areas carry heating and cooling lists. A null TYPE
                // value would throw here.
                if (cursor.getString(cursor.getColumnIndex(DeviceTable.TYPE)).equals(DeviceKind.temperatureRegulationArea.getLabel())) {
                    Device2 device = DeviceTable.fromCursor(cursor);
                    try {
                        // Ids are added in list order, heating first and then cooling. An id found
                        // in several areas appears more than once.
                        JSONArray heatingDevices = new JSONArray(device.heatingDevices);
                        for (int i = 0; i < heatingDevices.length(); i++) {
                            myList.add(heatingDevices.getJSONObject(i).getString("id"));
                        }
                        JSONArray coolingDevices = new JSONArray(device.coolingDevices);
                        for (int j = 0; j < coolingDevices.length(); j++) {
                            myList.add(coolingDevices.getJSONObject(j).getString("id"));
                        }
                    } catch (JSONException j) {
                        j.printStackTrace();
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return myList;
    }

    /**
     * While a read is in progress the close is deferred. loadInBackground() closes the cursor itself once loading
     * is cleared and closePending is set.
     */
    public void releaseCursor() {
        closePending = false;
        if (!loading) {
            if (cursor != null) {
                cursor.close();
            }
            device = null;
        }
    }
    
    @Override
    public void deliverResult(Object device) {
        if (isReset()) {
            releaseCursor();
            return;
        }
        
        // The previous result's cursor was closed when the new one was queried in loadInBackground().
        this.device = (Device2) device;
        
        if (isStarted()) {
            super.deliverResult(device);
        }
    }

    @Override
    public void onCanceled(Object device) {
        releaseCursor();
    }

    @Override
    public void onReset() {
        // Stops loading first so no pending load can refill device after it is cleared.
        onStopLoading();

        // Release all previously saved query results.
        releaseCursor();
        device = null;

    }

    @Override
    public void onStartLoading() {
        // Deliver any previously loaded data immediately.
        if (device != null) {
            deliverResult(device);
        }

        // Start a new load when needed.
        if (takeContentChanged() || device == null) {
            forceLoad();
        }
    }

    @Override
    public Device2 loadInBackground() {
        String projection[] = getProjection();
        String selection = DeviceTable.SERVER_ID + "=?";
        String[] selectionArgs = new String[]{serverId};

        if (cursor != null) {
            cursor.close();
        }
        cursor = getContext().getContentResolver().query(DeviceTable.contentUri, projection, selection, selectionArgs, null);
        // The observer registered here lets a change to the device row mark the loader for a
        // reload.
        cursor.registerContentObserver(observer);
        
        // With no matching row, the last loaded device is returned, which may be null.
        if (!cursor.moveToFirst() || cursor.isClosed()) {
            return device;
        }

        // Keep the cursor from being released while it is read.
        loading = true;
        device = DeviceTable.fromCursor(cursor);
        loading = false;
        if (closePending) {
            releaseCursor();
        }

        return device;
    }
}
