/*
 * Checks day plans. Each test builds intervals with start and end set by hand and prints a day as
 * mode:start-end items through describe. Schedule covers dimmer and switch days, ThermostatProgram
 * covers thermostat days and temperature levels. The tests fix how setInterval and addInterval
 * split and trim neighbours while the day still covers 0 to 1440, and how getDayCodes packs each
 * interval as mode << 16 plus its length in minutes.
 */
package app.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/** The day plans of device schedules and thermostat programs: edits keep a day whole, codes carry length and mode. */
public class ScheduleRulesTest {

  @Test
  public void intervalSetIntoDimmerDaySplitsItAndEncodesLengthAndMode() {
    Schedule schedule = new Schedule(Device2.ProductType.diming_type);

    schedule.findDay(0).setInterval(interval(3, 1080, 1200), -1);

    // A dimmer day starts as one mode-1 interval of 1440 minutes; mode 3 over 1080-1200 cuts it
    // into three.
    assertEquals("[1:0-1080, 3:1080-1200, 1:1200-1440]", describe(schedule.findDay(0).intervals));
    long[] codes = schedule.getDayCodes();
    // Each code is mode << 16 plus length: 3:1080-1200 gives (3 << 16) | 120; the fourth code is
    // 0, after the last interval.
    assertArrayEquals(new long[]{(1 << 16) | 1080, (3 << 16) | 120, (1 << 16) | 240, 0}, new long[]{codes[0], codes[1], codes[2], codes[3]});
    // codes[8] is one mode-1 interval that spans all 1440 minutes.
    assertEquals((1 << 16) | 1440, codes[8]);
  }

  @Test
  public void intervalSetAcrossTwoKeepsTheDayWhole() {
    Schedule schedule = new Schedule(Device2.ProductType.diming_type);
    Schedule.DaySchedule monday = schedule.findDay(0);
    monday.setInterval(interval(3, 1080, 1200), -1);

    // 1150-1300 overlaps the end of the mode-3 interval; mode 3 is cut back to 1150 and merges
    // with the mode-1 tail, which then runs from 1150 to 1440.
    monday.setInterval(interval(1, 1150, 1300), -1);

    assertEquals("[1:0-1080, 3:1080-1150, 1:1150-1440]", describe(monday.intervals));
  }

  @Test
  public void switchIntervalEditedInPlaceLeavesTheRestOfTheDayOff() {
    Schedule schedule = new Schedule(Device2.ProductType.switch_type);

    // The second argument is 0 here and -1 in the dimmer tests; the rest of the switch day stays
    // mode 0.
    schedule.findDay(0).setInterval(interval(1, 600, 700), 0);

    assertEquals("[0:0-600, 1:600-700, 0:700-1440]", describe(schedule.findDay(0).intervals));
  }

  @Test
  public void switchDayFromElanIsFilledToMidnightAndModeTwoIsSentAsOff() throws Exception {
    Schedule schedule = new Schedule(Device2.ProductType.switch_type);
    schedule.days = Schedule.parseDays("{\"monday\": [{\"mode\": 1, \"duration\": 420}, {\"mode\": 2, \"duration\": 600}]}",
        Device2.ProductType.switch_type, false);

    // The parsed intervals end at 1020, so a mode-0 interval fills the day to 1440.
    assertEquals("[1:0-420, 2:420-1020, 0:1020-1440]", describe(schedule.findDay(0).intervals));
    long[] codes = schedule.getDayCodes();
    // Mode 2 is sent with mode bits 0, so its 600 minutes encode as plain 600; the third code is
    // the 420-minute filler, also mode 0.
    assertArrayEquals(new long[]{(1 << 16) | 420, 600, 420}, new long[]{codes[0], codes[1], codes[2]});
  }

  @Test
  public void thermostatDayEditsPullNeighboursAndKeepTheDayWhole() throws Exception {
    ThermostatProgram.DaySchedule monday = ThermostatProgram.parseDays(
        "{\"monday\": [{\"mode\": 1, \"duration\": 360}, {\"mode\": 3, \"duration\": 960}, {\"mode\": 1, \"duration\": 120}]}")[0];

    // Placing mode 3 over 300-1320 at index 1 cuts the first interval from 360 to 300 minutes and
    // leaves the tail alone; addInterval returns 1.
    assertEquals(1, monday.addInterval(level(3, 300, 1320), 1));
    assertEquals("[1:0-300, 3:300-1320, 1:1320-1440]", describe(monday.intervals));

    // Mode 1 over 1200-1380 with -1 merges into the mode-1 tail, which now starts at 1200 and
    // still ends at 1440.
    monday.addInterval(level(1, 1200, 1380), -1);
    assertEquals("[1:0-300, 3:300-1200, 1:1200-1440]", describe(monday.intervals));
  }

  @Test
  public void temperatureLevelsComeSortedById() throws Exception {
    // The keys come in as 3, 1, 2, and the levels come out sorted by id.
    ThermostatProgram.TemperatureLevel[] levels = ThermostatProgram.parseTemperatureLevels(
        "{\"3\": {\"min\": 21, \"max\": 22}, \"1\": {\"min\": 17, \"max\": 18}, \"2\": {\"min\": 19, \"max\": 20}}");

    assertEquals(1, levels[0].id);
    assertEquals(17.0, levels[0].minTemp, 0);
    assertEquals(22.0, levels[2].maxTemp, 0);
  }

  private static Schedule.Interval interval(int mode, int start, int end) {
    // The constructor is given the length; start and end are set afterwards, and describe reads
    // only mode, start and end.
    Schedule.Interval interval = new Schedule.Interval(mode, end - start);
    interval.start = start;
    interval.end = end;
    return interval;
  }

  private static ThermostatProgram.ScheduleInterval level(int mode, int start, int end) {
    ThermostatProgram.ScheduleInterval interval = new ThermostatProgram.ScheduleInterval(mode, end - start);
    interval.start = start;
    interval.end = end;
    return interval;
  }

  private static String describe(List<?> intervals) {
    StringBuilder text = new StringBuilder("[");
    for (Object item : intervals) {
      int[] span = item instanceof Schedule.Interval
          ? new int[]{((Schedule.Interval) item).mode, ((Schedule.Interval) item).start, ((Schedule.Interval) item).end}
          : new int[]{((ThermostatProgram.ScheduleInterval) item).mode, ((ThermostatProgram.ScheduleInterval) item).start, ((ThermostatProgram.ScheduleInterval) item).end};
      // A length of 1 means only the opening bracket has been written, so no comma goes before the
      // first item.
      text.append(text.length() == 1 ? "" : ", ").append(span[0]).append(':').append(span[1]).append('-').append(span[2]);
    }
    return text.append(']').toString();
  }
}
