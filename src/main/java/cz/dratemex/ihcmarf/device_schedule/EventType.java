package cz.dratemex.ihcmarf.device_schedule;

/**
 * What TimeScheduleDialog hands to the schedule screen: an interval for the day it was set on, the
 * part of an interval that runs past midnight into the next day, or an interval to clear.
 */
public enum EventType {
    addCurrentDaySchedule,
    addNextDaySchedule,
    deleteTimeSchedule
}
