package app.device.listener;

/**
 * A schedule editor that its host asks to save the schedule under the name entered.
 */
public interface ScheduleNameListener {

    /**
     * Takes no name; the editor reads the entered name from its own field.
     */
    void save();
}
