package app.room.adapter;

import android.view.View;

import java.util.ArrayList;

/**
 * Cancel: the picker closes with the selection it was opened with.
 */
public class LeftButtonClickListener implements View.OnClickListener {
    public final DevicePickerFragment fragment;

    public LeftButtonClickListener(DevicePickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The working list is replaced by a copy, so later edits to it cannot alter the opening
        // selection.
        DevicePickerFragment.setDevices(fragment, new ArrayList<>(DevicePickerFragment.getSelectedDevices(fragment)));
        fragment.dismiss();
    }
}
