package app.ui.control;

import android.widget.BaseAdapter;

import app.model.DeviceCommand;

import java.util.HashMap;

/**
 * A list of a device's actions whose rows can be selected. The row listeners
 * (ItemToggleClickListener, SeekBarPercentListener, RgbPickerListener) reach it through a
 * ScreenOwnerHolder; the rows themselves are drawn by the list that extends it.
 */
public abstract class DeviceListAdapter extends BaseAdapter {

    // Selected flag of each row, by position
    public final HashMap<Integer, Boolean> selected = new HashMap<>();

    /**
     * stateOf and adapterOf both return the adapter they are given, unchanged.
     */
    public static DeviceListAdapter stateOf(DeviceListAdapter adapter) {
        return adapter;
    }

    public static DeviceListAdapter adapterOf(DeviceListAdapter adapter) {
        return adapter;
    }

    /**
     * Gives a row listener its adapter; the field is final, so a holder never switches to another
     * adapter.
     */
    public static class ScreenOwnerHolder {
        public final DeviceListAdapter adapter;

        public ScreenOwnerHolder(DeviceListAdapter adapter) {
            this.adapter = adapter;
        }
    }

    // The command of a seek bar's row and the value picked for it
    public static class ItemTag {
        public DeviceCommand command;
        public Object value;
    }
}
