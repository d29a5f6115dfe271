/*
 * Loads rooms from a cursor, fills in temperatures from the matching devices, and groups the rooms
 * into pairs for display.
 */
package app.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.loader.CursorMapper;
import app.loader.DeviceTable;

public class RoomList extends ArrayList<RoomPair> {

  public RoomPair current;
  public List<Room> rooms;

  /**
   * Gathers every non-zero linkedId first, so all device states are fetched in one getStatesByIds
   * call. Then each linked room gets its readings and is added in cursor order.
   */
  public RoomList(Cursor cursor) {
    rooms = CursorMapper.fromCursor(cursor);
    List<Long> deviceIds = new ArrayList<>();
    for (Room room : rooms) {
      if (room.linkedId != 0) {
        deviceIds.add(room.linkedId);
      }
    }
    Long[] ids = deviceIds.toArray(new Long[deviceIds.size()]);
    List<Device2> devices = DeviceTable.getStatesByIds(ids);
    for (Room room : rooms) {
      if (room.linkedId != 0) {
        attachReadings(room, devices);
      }
      addRoom(room);
    }
  }

  public void attachReadings(Room room, List<Device2> devices) {
    // Every device whose uid matches is applied in list order, so a later matching device with a
    // temperature overwrites an earlier one.
    for (Device2 current : devices) {
      if (current.uid == room.linkedId) {
        room.updateFromMeasurements(current.currentStates);
      }
    }
  }

  /**
   * Returns the non-zero linkedIds of both rooms in every pair. Single pairs contribute only their
   * first room.
   */
  public List<Long> collectIds() {
    List<Long> uids = new ArrayList<>();
    for (RoomPair rm : this) {
      if (rm.first.linkedId != 0) {
        uids.add(rm.first.linkedId);
      }
      if (rm.second == null) {
        continue;
      }
      if (rm.second.linkedId != 0) {
        uids.add(rm.second.linkedId);
      }
    }
    return uids;
  }

  /**
   * Fills pairs two at a time, with current always the last pair. Rooms A, B, C give (A, B) then
   * (C, null).
   */
  public final void addRoom(Room room) {
    if (size() == 0) {
      // start a pair
      current = new RoomPair(room, null);
      add(current);
    } else {
      if (current.second == null) {
        // pair rooms
        current.pairWith(room);
      } else {
        // start a new pair
        current = new RoomPair(room, null);
        add(current);
      }
    }
  }

  public List<Room> getRooms() {
    return rooms;
  }
}
