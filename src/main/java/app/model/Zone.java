/*
 * Zone built from a two-number JSON geometry array, a label and a timestamp.
 */
package app.model;

import android.provider.BaseColumns;

import org.json.JSONArray;
import org.json.JSONException;

public class Zone extends Device2 implements BaseColumns {

    public double lat, lng;
    public String key;
    public long sequence;
    public String name;

    public Zone() {
    }

    /**
     * The timestamp becomes uid and the label becomes key. A null geometry leaves lat and lng at
     * 0. Otherwise index 0 is lat and index 1 is lng, and getDouble throws if either is missing.
     */
    public Zone(JSONArray geometry, String label, long timestamp) throws JSONException {
        uid = timestamp;
        key = label;
        if (geometry == null) {
            return;
        }
        lat = geometry.getDouble(0);
        lng = geometry.getDouble(1);
    }
}
