package app.device.listener;

/**
 * The activity hosting a schedule editor, told when the editor has saved its schedule.
 */
public interface DeviceScheduleHost {

    /**
     * Carries no data, so the host has to read the saved schedule itself.
     */
    void onScheduleSaved();
}
