/*
 * Room parsed from a JSON object, with an optional type and floorplan image.
 * updateFromMeasurements can set its temperature from channel readings. Rooms are equal when their
 * houseId values match. The nested RoomType maps text labels to enum values and falls back to
 * notDefined.
 */
package app.model;

import android.provider.BaseColumns;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Room implements BaseColumns, Serializable {

  public String houseId;
  public String ownerId;
  public String groupId;
  public long linkedId = -1;
  /**
   * Integer.MAX_VALUE until updateFromMeasurements finds a temperature channel.
   */
  public int temperature = Integer.MAX_VALUE;
  public String label;
  public String rfPrefix = "rf";
  public RoomType type;
  public String imageUrl;

  public Room() {
  }

  /**
   * Requires a "room info" object with a "label". Without "type" the room is notDefined.
   */
  public Room(JSONObject room, String hh, String uu, String dd) throws JSONException {
    houseId = hh;
    ownerId = uu;
    groupId = dd;
    JSONObject info = room.getJSONObject("room info");
    label = info.getString("label");
    if (info.has("type")) {
      type = RoomType.fromLabel(info.getString("type"));
    } else {
      type = RoomType.notDefined;
    }
    // A floorplan with no "image" string throws, which is swallowed and leaves imageUrl null.
    if (!room.isNull("floorplan")) {
      try {
        JSONObject floorplan = room.getJSONObject("floorplan");
        imageUrl = floorplan.getString("image");
      } catch (JSONException ignored) {
      }
    }
  }

  public void updateFromMeasurements(Channel2[] measurements) {
    if (measurements == null) {
      return;
    }
    // The first temperature or temperatureIn channel wins, and the cast truncates toward zero:
    // 21.7 becomes 21, -3.9 becomes -3. With no match, or a null array, temperature is unchanged.
    for (Channel2 measurement : measurements) {
      if (measurement.type == Channel2.ChannelType.temperature ||
              measurement.type == Channel2.ChannelType.temperatureIn) {
        temperature = (int) measurement.doubleValue;
        break;
      }
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Room) {
      // TextUtils.equals treats two null houseIds as equal.
      return TextUtils.equals(((Room) o).houseId, houseId);
    } else {
      return super.equals(o);
    }
  }

  public enum RoomType {

    notDefined("notDefined"),
    toilet("toilet"),
    bathroom("bathroom"),
    living_room("living room"),
    bar("bar"),
    garden("garden"),
    garage("garage"),
    guestroom("guestroom"),
    study("study"),
    misc("misc"),
    workroom("workroom"),
    child_room("child room"),
    cellar("cellar"),
    dining_room("dining room"),
    bedroom("bedroom"),
    laundry("laundry"),
    hall("hall"),
    pool("pool"),
    kitchen("kitchen"),
    ground_floor("ground floor"),
    floor("floor"),
    wine_cellar("wine cellar"),
    house("house"),
    gym("gym");

    public String label;

    RoomType(String roomType) {
      label = roomType;
    }

    public String getLabel() {
      return label;
    }

    public static RoomType fromLabel(String label) {
      // Underscores become spaces, so "living_room" matches the label "living room". Matching is
      // case-sensitive, a null label throws, and unknown text gives notDefined.
      String labelWithSpaces = label.replace("_", " ");
      for (RoomType st : values()) {
        if (st.label.equals(label) ||
                st.label.equals(labelWithSpaces)) {
          return st;
        }
      }
      return notDefined;
    }
  }
}
