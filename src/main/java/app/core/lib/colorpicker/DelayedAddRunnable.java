package app.core.lib.colorpicker;

import app.model.Schedule;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceTimeSchedule;
import cz.dratemex.ihcmarf.device_schedule.DeviceScheduleTimeView;

/**
 * Sets the interval that the view last took on every day from fromDay to toDay: on fromDay in
 * place of the interval that was edited, on the others as a new one.
 */
public class DelayedAddRunnable implements Runnable {
    public final ActivityDeviceTimeSchedule activity;
    public final int fromDay;
    public final int toDay;

    public DelayedAddRunnable(ActivityDeviceTimeSchedule activity, int fromDay, int toDay) {
        this.activity = activity;
        this.fromDay = fromDay;
        this.toDay = toDay;
    }

    @Override
    public void run() {
        DeviceScheduleTimeView view = activity.scheduleView;
        Schedule.Interval interval = view.lastInterval;
        int index = view.lastIndex;
        // Only fromDay replaces the edited interval at index; the other days get it added with -1.
        // Each day gets its own copy. A toDay below fromDay sets nothing.
        for (int day = fromDay; day <= toDay; day++) {
            view.editInterval(DeviceScheduleTimeView.copyOf(interval), day, day == fromDay ? index : -1);
        }
    }
}
