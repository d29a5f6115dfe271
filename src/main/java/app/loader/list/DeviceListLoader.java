package app.loader.list;

import android.content.Context;

import app.loader.DeviceTable;
import app.model.Channel2;
import app.model.Device2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads the heating and cooling devices of one temperature regulation area (by its _id) and tells
 * whether any of them reports an open valve or an open window.
 */
public class DeviceListLoader extends android.support.v4.content.AsyncTaskLoader<Object> {
    public long areaId;

    public List<Device2> devices;
    public boolean valveOpen = false;
    public boolean windowOpen = false;

    public DeviceListLoader(Context context, long areaId) {
        super(context);
        this.areaId = areaId;
    }

    /**
     * forceLoad runs on every start: nothing is cached between starts.
     */
    @Override
    public void onStartLoading() {
        forceLoad();
    }

    /**
     * The area lists its devices as JSON arrays of {"id": server id}, heating first. Ids with no
     * stored device are skipped.
     */
    @Override
    public List<Device2> loadInBackground() {
        List<Device2> children = new ArrayList<>();
        Device2 area = DeviceTable.getById(areaId);
        if (area != null) {
            for (String list : new String[]{area.heatingDevices, area.coolingDevices}) {
                // Either list may be null: that side is skipped.
                if (list == null) {
                    continue;
                }
                try {
                    JSONArray ids = new JSONArray(list);
                    for (int i = 0; i < ids.length(); i++) {
                        Device2 child = DeviceTable.getByServerId(ids.getJSONObject(i).getString("id"));
                        if (child != null) {
                            children.add(child);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The flags are worked out in locals and stored with the devices at the end, so the three
        // fields change together.
        boolean valve = false;
        boolean window = false;
        for (Device2 child : children) {
            Channel2 openValve = child.getState(Channel2.ChannelType.openValve);
            Channel2 openWindow = child.getState(Channel2.ChannelType.openWindow);
            // A device without the channel counts as closed; one open device is enough to set the
            // flag.
            valve |= openValve != null && openValve.active;
            window |= openWindow != null && openWindow.active;
        }
        valveOpen = valve;
        windowOpen = window;
        devices = children;
        return children;
    }
}
