package app.core.lib.listener;

import cz.dratemex.ihcmarf.device_schedule.EventType;

/**
 * The screen that takes the intervals a TimeScheduleDialog made, with the values that the event
 * type carries.
 */
public interface DeviceEventListener {

    /**
     * The number, types and order of params depend on the event type.
     */
    void handleEvent(EventType type, Object... params);
}
