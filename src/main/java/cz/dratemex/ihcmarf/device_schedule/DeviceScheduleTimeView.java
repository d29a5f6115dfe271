/*
 * Draws a seven-row week with hour labels every six hours above it, and each day's intervals as
 * bars coloured by mode. Minutes 0 to 1440 map linearly onto the width to the right of a day-label
 * column. On ACTION_DOWN the view picks one of two gestures: a press within about 8 dp of a
 * non-first interval's start border begins a drag of that start, while a press inside an interval
 * records it so that ACTION_UP opens TimeScheduleDialog for it. editDay and editIndex outlive the
 * drag and keep further drags on that day until applyEdit compacts it and clears them; while they
 * are set, taps open no dialog.
 */
package cz.dratemex.ihcmarf.device_schedule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import app.core.lib.colorpicker.TimeScheduleDialog;
import app.loader.ScheduleContract;
import app.model.Schedule;

/**
 * The week of a device schedule: a bar for each day from midnight to midnight, each interval in
 * the colour of its level. A tap on an interval opens it in TimeScheduleDialog. Dragging the border
 * in front of an interval moves its start, its neighbours following; the screen's OK (applyEdit)
 * keeps the move.
 */
public class DeviceScheduleTimeView extends View {

    /**
     * Indexed by the absolute mode modulo six, so every mode gets a colour, including negative
     * ones and those above five; for example, mode 7 uses the second entry.
     */
    public static final int[] MODE_COLORS = {Color.DKGRAY, Color.rgb(96, 125, 139), Color.rgb(255, 193, 7),
            Color.rgb(76, 175, 80), Color.rgb(33, 150, 243), Color.rgb(233, 30, 99)};

    public Schedule deviceSchedule;
    /**
     * Remembered on every editInterval call, including the day -1 case, where the schedule is
     * neither changed nor redrawn.
     */
    public Schedule.Interval lastInterval;
    public int lastIndex = -1;
    /**
     * Day and index of the interval whose start border was grabbed, or -1 when no edit is pending;
     * set when a drag starts and cleared only by applyEdit.
     */
    public int editDay = -1;
    public int editIndex = -1;
    /**
     * True only from a drag-starting ACTION_DOWN until its ACTION_UP or applyEdit.
     */
    public boolean dragging = false;
    /**
     * Row and interval under the last ACTION_DOWN, which ACTION_UP uses to open the dialog;
     * touchIndex stays -1 when the press hit no interval.
     */
    public int touchDay = -1;
    public int touchIndex = -1;

    public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DeviceScheduleTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.LTGRAY);
        textPaint.setTextSize(dp(12));
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(dp(2));
    }

    public final float dp(float value) {
        // Converts dp to pixels using the display density; for example, 12 dp at density 2.0 is 24
        // px.
        return value * getResources().getDisplayMetrics().density;
    }

    /** The names of the days, monday first. */
    public static String[] dayNames(boolean shortNames) {
        DateFormatSymbols symbols = DateFormatSymbols.getInstance();
        String[] weekdays = shortNames ? symbols.getShortWeekdays() : symbols.getWeekdays();
        String[] names = new String[7];
        for (int i = 0; i < 7; i++) {
            // The DateFormatSymbols arrays are indexed by Calendar constants, where SUNDAY is 1
            // and MONDAY is 2, so i from 0 to 5 maps to Monday through Saturday and i 6 wraps to
            // Sunday.
            names[i] = weekdays[i == 6 ? Calendar.SUNDAY : Calendar.MONDAY + i];
        }
        return names;
    }

    public static Schedule.Interval copyOf(Schedule.Interval interval) {
        // The constructor gets the mode and the length end minus start; start and end are then
        // copied so that the copy keeps the original's position.
        Schedule.Interval copy = new Schedule.Interval(interval.mode, interval.end - interval.start);
        copy.start = interval.start;
        copy.end = interval.end;
        return copy;
    }

    public void setDeviceSchedule(Schedule schedule) {
        deviceSchedule = schedule;
        refreshView();
    }

    public void setDeviceScheduleById(String id) {
        setDeviceSchedule(ScheduleContract.findByServerId(id));
    }

    public Schedule getDeviceSchedule() {
        return deviceSchedule;
    }

    public void addInterval(Schedule.Interval interval, int day) {
        editInterval(interval, day, -1);
    }

    /**
     * Sets the interval on the day, in place of the one at index (-1: as a new one). With day -1
     * the interval is only kept for DelayedAddRunnable, which sets it on a range of days.
     */
    public void editInterval(Schedule.Interval interval, int day, int index) {
        lastInterval = interval;
        lastIndex = index;
        if (day != -1) {
            deviceSchedule.findDay(day).setInterval(interval, index);
            refreshView();
        }
    }

    public void deleteInterval(int day, int index) {
        deviceSchedule.findDay(day).resetMode(index, deviceSchedule.type);
        refreshView();
    }

    public void applyEdit() {
        if (editDay != -1) {
            // Only the dragged day is compacted, because every drag is confined to editDay.
            deviceSchedule.findDay(editDay).compact(-1);
        }
        // Clearing the edit state lets taps open the dialog again and lets drags start on any day.
        editDay = -1;
        editIndex = -1;
        dragging = false;
    }

    public void refreshView() {
        invalidate();
    }

    public final float labelWidth() {
        return dp(40);
    }

    public final float rowHeight() {
        // The top 16 dp hold the hour labels; the rest is split into seven equal rows.
        return (getHeight() - dp(16)) / 7f;
    }

    public final float xOf(int minute) {
        // For example, a width of 1040 px with a 40 px label column at density 1 puts minute 720
        // at 40 + 1000 × 720 / 1440 = 540.
        return labelWidth() + (getWidth() - labelWidth()) * minute / 1440f;
    }

    public final int minuteAt(float x) {
        int minute = Math.round((x - labelWidth()) / (getWidth() - labelWidth()) * 1440f);
        // The inverse of xOf, rounded and clamped, so touches on the label column or past the
        // right edge give 0 or 1440.
        return Math.max(0, Math.min(1440, minute));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (deviceSchedule == null || deviceSchedule.days == null)
            return;
        String[] names = dayNames(true);
        float row = rowHeight();
        for (int hour = 0; hour <= 24; hour += 6) {
            // The labels 0, 6, 12, 18 and 24 sit at their x; "24" is moved 14 dp left so it stays
            // inside the view.
            canvas.drawText(String.valueOf(hour), xOf(hour * 60) - (hour == 24 ? dp(14) : 0), dp(12), textPaint);
        }
        for (int day = 0; day < 7; day++) {
            float top = dp(16) + day * row;
            canvas.drawText(names[day], 0, top + row / 2 + dp(4), textPaint);
            Schedule.DaySchedule daySchedule = deviceSchedule.findDay(day);
            // A day the schedule lacks leaves its row with only the name.
            if (daySchedule == null)
                continue;
            for (Schedule.Interval interval : daySchedule.intervals) {
                barPaint.setColor(MODE_COLORS[Math.abs(interval.mode) % MODE_COLORS.length]);
                canvas.drawRect(xOf(interval.start), top + dp(4), xOf(interval.end), top + row - dp(4), barPaint);
            }
            // The bounds check keeps a stale editIndex from indexing past a shorter day; the white
            // line marks the border being edited.
            if (day == editDay && editIndex >= 0 && editIndex < daySchedule.intervals.size()) {
                float x = xOf(daySchedule.intervals.get(editIndex).start);
                canvas.drawLine(x, top, x, top + row, linePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A width of 0 would make the minute mapping divide by zero; returning false lets the
        // touch pass on.
        if (deviceSchedule == null || deviceSchedule.days == null || getWidth() == 0)
            return false;
        int minute = minuteAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The row is taken from y below the 16 dp header; presses above it give a negative
                // row and, like presses on the label column, are ignored.
                touchDay = (int) Math.floor((event.getY() - dp(16)) / rowHeight());
                touchIndex = -1;
                if (touchDay < 0 || touchDay > 6 || event.getX() < labelWidth())
                    return false;
                Schedule.DaySchedule day = deviceSchedule.findDay(touchDay);
                // Converts the 8 dp grab distance into minutes; for example, 1000 px of timeline
                // at density 1 gives round(8 / 1000 × 1440) = 12.
                int slop = Math.round(dp(8) / (getWidth() - labelWidth()) * 1440f);
                for (int i = 0; i < day.intervals.size(); i++) {
                    Schedule.Interval interval = day.intervals.get(i);
                    // The first interval's start cannot be grabbed; while an edit is pending on
                    // one day, borders on other days are not grabbed until applyEdit.
                    if (i > 0 && Math.abs(interval.start - minute) <= slop && (editDay == -1 || editDay == touchDay)) {
                        dragging = true;
                        editDay = touchDay;
                        editIndex = i;
                        if (getContext() instanceof ActivityDeviceTimeSchedule)
                            ((ActivityDeviceTimeSchedule) getContext()).showPage(true);
                        break;
                    }
                    // Start is inclusive and end exclusive, so a minute on a shared border belongs
                    // to the later interval.
                    if (minute >= interval.start && minute < interval.end)
                        touchIndex = i;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    Schedule.DaySchedule edited = deviceSchedule.findDay(editDay);
                    Schedule.Interval current = edited.intervals.get(editIndex);
                    // Clamps the new start between the previous interval's start and this
                    // interval's end; for example, previous start 360, end 720 and finger at 800
                    // give 720.
                    current.start = Math.max(edited.intervals.get(editIndex - 1).start, Math.min(current.end, minute));
                    edited.adjustIntervals(true, editIndex);
                    refreshView();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Releasing a drag only ends the gesture; the edit stays pending until
                    // applyEdit.
                    dragging = false;
                } else if (touchIndex != -1 && editDay == -1 && getContext() instanceof ActivityDeviceTimeSchedule) {
                    ActivityDeviceTimeSchedule activity = (ActivityDeviceTimeSchedule) getContext();
                    Schedule.DaySchedule touched = deviceSchedule.findDay(touchDay);
                    // Reached only when no edit is pending and the host is the schedule screen,
                    // which also receives the dialog's result.
                    TimeScheduleDialog dialog = TimeScheduleDialog.create(deviceSchedule, touched.intervals.get(touchIndex), touchDay, touchIndex, true);
                    dialog.setListener(activity);
                    dialog.show(activity.getSupportFragmentManager(), "timeScheduleDialog");
                }
                return true;
            default:
                return true;
        }
    }
}
