/*
 * Callback that clears all Device3 entries or adds or removes one.
 */
package app.device.listener;

import app.model.Device3;

public interface RoomCallback {

    void clearAll();

    void add(Device3 place);

    void remove(Device3 place);
}
