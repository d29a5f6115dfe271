/*
 * Fills spinners and number pickers from the schedule and interval serialised into its arguments,
 * and on save turns them into minute offsets and events for the DeviceEventListener. create must
 * be used so onCreate finds its arguments; without setListener a click only closes the dialog.
 * Times are minutes since midnight, from 0 to 1440.
 */
package app.core.lib.colorpicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.NumberPicker;
import android.widget.Spinner;

import app.core.lib.listener.DeviceEventListener;
import app.model.Schedule;
import app.prefs.IconResolver;
import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.device_schedule.DeviceScheduleTimeView;
import cz.dratemex.ihcmarf.device_schedule.EventType;

/**
 * Sets one interval of a device schedule: its day, start and end time and the level it holds. An
 * interval whose end lies before its start runs past midnight into the next day. A day chosen
 * under "until" sets the same interval on every day up to it. An interval that is edited can also
 * be cleared back to the day's default level.
 */
public class TimeScheduleDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener {

    public Schedule schedule;
    public Schedule.Interval interval;
    public int day;
    public int index;
    public boolean edit;
    public DeviceEventListener listener;

    public Spinner daySpinner, toDaySpinner, modeSpinner;
    public NumberPicker startHour, startMinute, endHour, endMinute;

    public static TimeScheduleDialog create(Schedule schedule, Schedule.Interval interval, int day, int index, boolean edit) {
        TimeScheduleDialog dialog = new TimeScheduleDialog();
        Bundle args = new Bundle();
        args.putSerializable("schedule", schedule);
        args.putSerializable("interval", interval);
        args.putInt("day", day);
        args.putInt("index", index);
        args.putBoolean("edit", edit);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(DeviceEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        schedule = (Schedule) getArguments().getSerializable("schedule");
        interval = (Schedule.Interval) getArguments().getSerializable("interval");
        day = getArguments().getInt("day");
        index = getArguments().getInt("index");
        edit = getArguments().getBoolean("edit");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_time_schedule, container, false);
        String[] days = DeviceScheduleTimeView.dayNames(false);
        // The until list is the day list shifted by one, with "only this day" at 0; onClick
        // subtracts 1, so position 0 gives toDay -1 and position 3 gives day 2.
        String[] untilDays = new String[days.length + 1];
        untilDays[0] = getString(R.string.schedule_only_this_day);
        System.arraycopy(days, 0, untilDays, 1, days.length);
        String[] modes = new String[schedule.levels.length];
        int selectedMode = 0;
        for (int i = 0; i < modes.length; i++) {
            modes[i] = getString(IconResolver.labelFor(schedule.levels[i].position, schedule.type));
            // Levels are listed in schedule order; the selection is the level whose position
            // equals the interval's mode, else the first.
            if (interval != null && schedule.levels[i].position == interval.mode)
                selectedMode = i;
        }

        daySpinner = (Spinner) v.findViewById(R.id.scheduleDay);
        daySpinner.setAdapter(adapter(days));
        // A negative day selects the first day.
        daySpinner.setSelection(day < 0 ? 0 : day);
        // While editing, the day stays fixed, since the index passed back belongs to that day.
        daySpinner.setEnabled(!edit);
        toDaySpinner = (Spinner) v.findViewById(R.id.scheduleUntil);
        toDaySpinner.setAdapter(adapter(untilDays));
        modeSpinner = (Spinner) v.findViewById(R.id.scheduleMode);
        modeSpinner.setAdapter(adapter(modes));
        modeSpinner.setSelection(selectedMode);

        // Minutes are split into hour and minute, e.g. start 450 shows 7:30; the end hour goes up
        // to 24 so an interval can end at midnight.
        startHour = picker(v, R.id.startHour, 23, interval != null ? interval.start / 60 : 0);
        startMinute = picker(v, R.id.startMinute, 59, interval != null ? interval.start % 60 : 0);
        endHour = picker(v, R.id.endHour, 24, interval != null ? interval.end / 60 : 0);
        endMinute = picker(v, R.id.endMinute, 59, interval != null ? interval.end % 60 : 0);

        v.findViewById(R.id.intervalSave).setOnClickListener(this);
        v.findViewById(R.id.intervalDelete).setOnClickListener(this);
        // Delete is shown only when editing, since a new interval has no index to delete.
        v.findViewById(R.id.intervalDelete).setVisibility(edit ? View.VISIBLE : View.GONE);
        return v;
    }

    public final ArrayAdapter<String> adapter(String[] items) {
        // Needs getActivity, so it works only once the dialog is attached.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    public static NumberPicker picker(View v, int id, int max, int value) {
        NumberPicker picker = (NumberPicker) v.findViewById(id);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }

    public static Schedule.Interval interval(int mode, int start, int end) {
        // The second argument is the length in minutes, end minus start; each part of an interval
        // split at midnight gets its own length.
        Schedule.Interval item = new Schedule.Interval(mode, end - start);
        item.start = start;
        item.end = end;
        return item;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (v.getId() == R.id.intervalDelete) {
                // Delete sends the dialog's own day and index, not the spinner values.
                listener.handleEvent(EventType.deleteTimeSchedule, day, index);
            } else {
                int start = startHour.getValue() * 60 + startMinute.getValue();
                // End is capped at 1440, so a picked 24:59 becomes 24:00.
                int end = Math.min(24 * 60, endHour.getValue() * 60 + endMinute.getValue());
                int fromDay = daySpinner.getSelectedItemPosition();
                // Position 0, "only this day", gives -1, which is never after fromDay.
                int toDay = toDaySpinner.getSelectedItemPosition() - 1;
                int mode = schedule.levels[modeSpinner.getSelectedItemPosition()].position;
                // Equal start and end sends nothing, and the dialog still closes.
                if (start != end) {
                    if (end < start) {
                        // An end before start wraps past midnight: 22:00 to 06:00, that is 1320 to
                        // 360, first sends 0 to 360 as addNextDaySchedule with index -1 and
                        // fromDay, and the current day then keeps 1320 to 1440.
                        listener.handleEvent(EventType.addNextDaySchedule, interval(mode, 0, end), -1, fromDay);
                        end = 24 * 60;
                    }
                    // Only a toDay after fromDay passes the range; otherwise the single-day form
                    // is used, with the index included only when editing.
                    if (toDay > fromDay)
                        listener.handleEvent(EventType.addCurrentDaySchedule, interval(mode, start, end), fromDay, index, toDay);
                    else if (edit)
                        listener.handleEvent(EventType.addCurrentDaySchedule, interval(mode, start, end), fromDay, index);
                    else
                        listener.handleEvent(EventType.addCurrentDaySchedule, interval(mode, start, end), fromDay);
                }
            }
        }
        // Closes on every click, with or without a listener.
        dismiss();
    }
}
