package app.smarthome.core.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import cz.dratemex.ihcmarf.activity.FragDevices;

import app.loader.CloudRoomContract;
import app.loader.CursorMapper;
import app.model.DeviceKey;
import app.model.Room;

import java.util.List;

/**
 * The pages of the main screen's room pager: a device list for each local room, then one for each
 * cloud unit ("host:serial"), in the order the main screen lists them.
 */
public class RoomPagerAdapter extends FragmentStatePagerAdapter {

    public final List<Room> rooms;
    public final List<DeviceKey> elans;

    public RoomPagerAdapter(android.support.v4.app.FragmentManager manager) {
        super(manager);
        // Both lists are read once here; later changes need a new adapter.
        rooms = CursorMapper.getAll();
        elans = CloudRoomContract.getForSelectedDevices();
    }

    @Override
    public Fragment getItem(int position) {
        // Rooms come first, then cloud units: with 3 rooms and 2 units, position 4 is the second
        // unit.
        if (position < rooms.size()) {
            return FragDevices.newInstance(rooms.get(position).houseId);
        }
        DeviceKey elan = elans.get(position - rooms.size());
        // A cloud page is keyed "host:serial".
        return FragDevices.newInstance(elan.host + ":" + elan.serial);
    }

    @Override
    public int getCount() {
        return rooms.size() + elans.size();
    }
}
