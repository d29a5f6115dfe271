/*
 * Copies the whole edited text into fragment.schedule.label after each edit; the before and during
 * callbacks stay empty because only the final text is needed.
 */
package app.colorpicker;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the schedule's label equal to the name being typed.
 */
public class ProgramData implements TextWatcher {
    public final DeviceScheduleFragment fragment;

    public ProgramData(DeviceScheduleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.schedule.label = s.toString();
    }
}
