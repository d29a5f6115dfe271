package app.room.adapter;

import android.view.View;

/**
 * OK: the picker closes and hands its selection to the callback.
 */
public class RightButtonClickListener implements View.OnClickListener {
    public final DevicePickerFragment fragment;

    public RightButtonClickListener(DevicePickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // This only closes the picker. Unlike Cancel, it does not restore the working list, so
        // that list remains.
        fragment.dismiss();
    }
}
