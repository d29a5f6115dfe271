/*
 * When the user releases a cell's brightness arc, finds the list item the arc belongs to and sends
 * that device a brightness state frame. The row's position is looked up at release time, not
 * stored, so a recycled row maps to the item it shows at that moment. Nothing is sent during the
 * drag.
 */
package app.room.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cz.dratemex.ihcmarf.view.CircularSeekBar;
import cz.dratemex.ihcmarf.view.CircularSeekBarSmall;

import app.model.BitFrame;
import app.model.Device;
import app.model.DeviceChannel;
import app.model.DeviceChannel2;

/**
 * The brightness arc of a cloud device's cell: a level set on it is sent to the device of the
 * cell as a state frame, as the dimmer detail does.
 */
public class SeekArcListener implements CircularSeekBar.OnSeekChangeListener {
    public final RoomDetailAdapter adapter;
    public final CircularSeekBarSmall seekBar;

    public SeekArcListener(RoomDetailAdapter adapter, CircularSeekBarSmall seekBar) {
        this.adapter = adapter;
        this.seekBar = seekBar;
    }

    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {
        View row = seekBar;
        // Climbs from the arc to the view whose parent is the RecyclerView, which is the row
        // itself, and stops early if it reaches a parent that is not a View.
        while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        // The arc is not inside a RecyclerView, so there is no item to send to.
        if (!(row.getParent() instanceof RecyclerView)) {
            return;
        }
        int position = ((RecyclerView) row.getParent()).getChildAdapterPosition(row);
        // getChildAdapterPosition returns -1 for a row that is being removed or not yet laid out;
        // that case, and any index past the end of the list, is skipped.
        if (position < 0 || position >= adapter.items.size()) {
            return;
        }
        Device device = adapter.items.get(position);
        DeviceChannel2 channel = device.findState(DeviceChannel2.ChannelType.brightness);
        DeviceChannel address = device.findAddress(DeviceChannel.ChannelType.brightness);
        // Both channels are needed: the state channel builds the frame, and the address channel
        // gives the index it is sent to.
        if (channel != null && address != null) {
            long frame = BitFrame.toLong(channel.createFrameExt(seekBar.getmProgress(), false, false, false));
            Device.sendState(device, null, address.index, frame);
        }
    }
}
