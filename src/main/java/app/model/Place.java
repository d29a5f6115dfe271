/*
 * Place built from a two-number JSON array, a label and a timestamp.
 */
package app.model;

import android.provider.BaseColumns;

import org.json.JSONArray;
import org.json.JSONException;

public class Place extends Scene implements BaseColumns {

  public double x, y;
  public String tag;
  public String label2;
  public long sourceId;

  public Place() {
  }

  /**
   * The timestamp fills both updatedAt and sourceId. A null landmark leaves x and y at 0.
   * Otherwise index 0 is x and index 1 is y, and getDouble throws if either is missing.
   */
  public Place(JSONArray landmark, String label, long timestamp) throws JSONException {
    updatedAt = timestamp;
    sourceId = timestamp;
    label2 = label;
    if (landmark == null) {
      return;
    }
    x = landmark.getDouble(0);
    y = landmark.getDouble(1);
  }
}
