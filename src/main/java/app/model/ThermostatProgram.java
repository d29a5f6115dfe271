/*
 * Holds a weekly thermostat program: temperature levels looked up by id, and seven day schedules,
 * each an ordered list of intervals that tile the day's 1440 minutes. Intervals are created from
 * mode and duration, and layoutIntervals turns the durations into consecutive start and end
 * minutes. Edits go through addInterval, which either splits a new interval into place or
 * stretches an existing one. Afterwards rebalance merges neighbours of equal mode, drops
 * zero-length intervals and snapshots the bounds that shiftIntervals later treats as limits.
 * parseDays and parseTemperatureLevels build the same structures from JSON.
 */
package app.model;

import app.prefs.ScheduleLimits;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThermostatProgram implements Serializable {
  public static class TemperatureLevel implements Comparable<TemperatureLevel>, Serializable {
    public double minTemp;
    public double maxTemp;
    public int id;

    public TemperatureLevel() {

    }

    public TemperatureLevel(int i, double min, double max) {

      id = i;
      minTemp = min;
      maxTemp = max;
    }

    /**
     * Orders levels by ascending id, which is what Arrays.sort relies on in
     * parseTemperatureLevels.
     */
    @Override
    public int compareTo(TemperatureLevel o) {
      return id - o.id;
    }
  }

  /**
   * Times are minutes from midnight, up to 24 * 60. layoutIntervals reads duration, the editing
   * methods change start and end, and minStart and maxEnd hold the bounds from the last snapshot
   * or layout.
   */
  public static class ScheduleInterval implements Serializable {
    public int mode;
    public int duration;
    public int start;
    public int end;
    public int minStart;
    public int maxEnd;

    public ScheduleInterval() {

    }

    public ScheduleInterval(int m, int d) {

      mode = m;
      duration = d;
    }
  }

  public static class DaySchedule implements Serializable {
    public String dayName;
    public ArrayList<ScheduleInterval> intervals;

    public DaySchedule() {

    }

    /**
     * Starts as one mode-1 interval lasting the whole day; its start and end stay 0 until
     * layoutIntervals runs.
     */
    public DaySchedule(String d) {

      dayName = d;
      intervals = new ArrayList<>();
      ScheduleInterval dayInterval = new ScheduleInterval(1, 24 * 60);
      intervals.add(dayInterval);
    }

    /**
     * An index of -1 inserts the interval by its start time; any other index reshapes the existing
     * interval at that position. Returns the edited interval's index after rebalancing, which on
     * the insert path is always -1.
     */
    public int addInterval(ScheduleInterval interval, int index) {

      if (index == -1)
        return insertInterval(interval);
      return placeInterval(interval, index);
    }

    // First interval at or after index that is not collapsed (start != end).
    public final ScheduleInterval findNextMovable(int index) {

      // Returns null only when index already lies past the list. If every remaining interval is
      // collapsed, the last one examined is returned even though it is collapsed.
      int last = intervals.size();
      ScheduleInterval interval = null;
      while (index < last) {
        interval = intervals.get(index);
        if (interval.start == interval.end) {
          index++;
        }
        else
          break;
      }
      return interval;
    }

    // First interval at or before index that is not collapsed (start != end).
    public final ScheduleInterval findPreviousMovable(int index) {

      // index must be below the list size. Returns null only for a negative starting index; when
      // every earlier interval is collapsed, the first interval is returned.
      ScheduleInterval interval = null;
      while (index >= 0) {
        interval = intervals.get(index);
        if (interval.start == interval.end) {
          index--;
        }
        else
          break;
      }
      return interval;
    }

    /**
     * Stretches or shrinks the interval at index to the new bounds and mode, pulling the nearest
     * non-collapsed neighbours to meet it. Example: with [0-480 mode 1, 480-1440 mode 2], placing
     * start 360, end 1440, mode 2 at index 1 moves the left neighbour's end to 360 and gives
     * [0-360, 360-1440].
     */
    public final int placeInterval(ScheduleInterval interval, int index) {

      ScheduleInterval baseRegion = intervals.get(index);
      if (baseRegion.start != interval.start) {
        ScheduleInterval leftNeighbor = findPreviousMovable(index - 1);
        if (leftNeighbor != null)
          leftNeighbor.end = interval.start;
        else {
          // There is nothing to the left (index 0), so a mode-1 interval from midnight fills the
          // gap, and index moves up by one so it still points at the base interval.
          leftNeighbor = new ScheduleInterval();
          leftNeighbor.mode = 1;
          leftNeighbor.start = 0;
          leftNeighbor.end = interval.start;
          intervals.add(0, leftNeighbor);
          index++;
        }
      }
      if (baseRegion.end != interval.end) {
        ScheduleInterval rightNeighbor = findNextMovable(index + 1);
        if (rightNeighbor != null)
          rightNeighbor.start = interval.end;
        else {
          // Nothing lies to the right, so a mode-1 interval fills from the new end up to 1440.
          rightNeighbor = new ScheduleInterval();
          rightNeighbor.mode = 1;
          rightNeighbor.start = interval.end;
          rightNeighbor.end = 24 * 60;
          intervals.add(intervals.size(), rightNeighbor);
        }
      }
      baseRegion.start = interval.start;
      baseRegion.end = interval.end;
      baseRegion.mode = interval.mode;
      // Intervals lying strictly inside the new range are collapsed to zero length so that
      // rebalance removes them; intervals touching either edge are left for the shifts.
      for (ScheduleInterval i : intervals) {
        if (i.start > interval.start && i.end < interval.end) {
          i.start = i.end;
        }
      }
      // The first rebalance merges and snapshots before the shifts, so the shifts compare against
      // post-placement bounds. The second rebalance cleans up anything the shifts collapsed or
      // left adjacent with an equal mode.
      index = rebalance(index);
      shiftIntervals(true, index);
      shiftIntervals(false, index);
      index = rebalance(index);
      return index;
    }

    /**
     * Sets the interval at index to mode 1 so that rebalance merges it into neighbouring mode-1
     * intervals. A lone interval is left untouched. Both paths return -1, because rebalance(-1)
     * returns -1 unchanged.
     */
    public int activateInterval(Integer index) {

      if (index == 0 && intervals.size() == 1)
        return -1;
      ScheduleInterval current = intervals.get(index);
      current.mode = 1;
      return rebalance(-1);
    }

    // Inserts the interval after the one it starts in, splitting that one if the new interval ends inside it.
    public final int insertInterval(ScheduleInterval interval) {

      // index stays Integer.MAX_VALUE when no interval ends after the new start, and then the add
      // below throws IndexOutOfBoundsException. Callers must keep the start below the day's last
      // end.
      int index = Integer.MAX_VALUE;
      int pos = 0;
      ScheduleInterval rem = null;
      // Every interval reaching past the new start is cut back to end there. Example: a single
      // 0-1440 mode-1 interval plus a new 360-600 mode-2 interval gives [0-360 mode 1, 360-600
      // mode 2, 600-1440 mode 1], the last being the split-off remainder.
      for (ScheduleInterval i : intervals) {
        if (i.end > interval.start) {
          index = pos + 1;
          if (i.end > interval.end) {
            rem = new ScheduleInterval();
            rem.start = interval.end;
            rem.end = i.end;
            rem.mode = i.mode;
            if (rem.duration == 0)
              rem.duration = rem.end - rem.start;
            // The cut can leave start past end, so start is clamped and the interval collapses to
            // zero length instead of having a negative length.
            i.end = interval.start;
            if (i.start > i.end)
              i.start = i.end;
            if (i.duration != (i.end - i.start))
              i.duration = i.end - i.start;
            break;
          }
          i.end = interval.start;
          if (i.start > i.end)
            i.start = i.end;
        }
        pos++;
      }
      intervals.add(index, interval);
      if (rem != null)
        intervals.add(index + 1, rem);
      return rebalance(-1);
    }

    /**
     * Walks backwards so that removals never shift positions still to be visited. For each removal
     * at or before the tracked index it decrements that index, so the index keeps pointing at the
     * same interval or, if that interval was removed, at the one before it.
     */
    public final int removeEmpty(int index) {

      for (int i = intervals.size() - 1; i >= 0; i--) {
        ScheduleInterval interval = intervals.get(i);
        if (interval.start >= interval.end) {
          intervals.remove(i);
          if (index >= i)
            index--;
        }
      }
      return index;
    }

    /**
     * Walks backwards joining each interval into its left neighbour when both share a mode; the
     * left one takes the right one's end. The index is tracked as in removeEmpty.
     */
    public final int mergeAdjacent(int index) {

      for (int i = intervals.size() - 1; i >= 1; i--) {
        ScheduleInterval ii = intervals.get(i);
        ScheduleInterval io = intervals.get(i - 1);
        if (ii.mode == io.mode) {
          io.end = ii.end;
          intervals.remove(ii);
          if (index >= i)
            index--;
        }
      }
      return index;
    }

    /**
     * Rebuilds all bounds from durations alone, placing intervals back to back from minute 0:
     * durations 360, 240 and 840 give 0-360, 360-600 and 600-1440. It also resets minStart and
     * maxEnd to those bounds.
     */
    public void layoutIntervals() {

      int startPos = 0;
      for (ScheduleInterval i : intervals) {
        i.start = i.minStart = startPos;
        i.end = i.maxEnd = startPos + i.duration;
        startPos = i.end;
      }
    }

    // Moves the neighbours on the left (dx) or right of baseIndex so they follow the base interval.
    public void shiftIntervals(boolean dx, int baseIndex) {

      int size = intervals.size();
      ScheduleInterval base = intervals.get(baseIndex);
      // Left pass: for each position down to 1, the nearest non-collapsed interval left of i is
      // made to end where the interval at i starts, clamped so its length never goes negative.
      // findPreviousMovable cannot return null here because i - 1 is never negative.
      if (dx) {
        for (int i = baseIndex; i >= 1; i--) {
          ScheduleInterval rightRegion = intervals.get(i);
          ScheduleInterval leftRegion = findPreviousMovable(i - 1);
          // A collapsed interval is skipped while the left region's end is still within its
          // snapshot maxEnd; otherwise its end is set to the base's start before the left region
          // follows.
          if (rightRegion.end == rightRegion.start) {
            if (leftRegion.end <= leftRegion.maxEnd)
              continue;
            rightRegion.end = base.start;
          }
          leftRegion.end = rightRegion.start;
          if (leftRegion.end < leftRegion.start)
            leftRegion.end = leftRegion.start;
        }
      }
      else {
        // The right pass mirrors the left one, using minStart as the limit; findNextMovable cannot
        // return null because i + 1 stays inside the list.
        for (int i = baseIndex; i < size - 1; i++) {
          ScheduleInterval leftRegion = intervals.get(i);
          ScheduleInterval rightRegion = findNextMovable(i + 1);
          if (leftRegion.end == leftRegion.start) {
            if (rightRegion.start >= rightRegion.minStart)
              continue;
            leftRegion.start = base.end;
          }
          rightRegion.start = leftRegion.end;
          if (rightRegion.start > rightRegion.end)
            rightRegion.start = rightRegion.end;
        }
      }
    }

    /**
     * Records the current bounds as minStart and maxEnd, the reference that shiftIntervals checks
     * collapsed neighbours against.
     */
    public void snapshot() {

      for (ScheduleInterval interval : intervals) {
        interval.minStart = interval.start;
        interval.maxEnd = interval.end;
      }
    }

    /**
     * Merging runs again after removal because dropping a zero-length interval can leave two
     * equal-mode intervals side by side: [mode 1, empty mode 2, mode 1] becomes one mode-1
     * interval. An index of -1 passes through unchanged.
     */
    public int rebalance(int index) {

      index = mergeAdjacent(index);
      index = removeEmpty(index);
      index = mergeAdjacent(index);
      snapshot();
      return index;
    }
  }

  /**
   * The default levels have ids 1 to 4; getTemperatureLevel finds them by id, not by array
   * position.
   */
  public TemperatureLevel[] temperatureLevels = new TemperatureLevel[4];
  public DaySchedule[] days;
  public double lastUpdated;
  public String title;
  public String code;
  public String owner;
  public String location;

  public ThermostatProgram() {

    temperatureLevels[0] = new TemperatureLevel(1, 15, 26);
    temperatureLevels[1] = new TemperatureLevel(2, 20, 24);
    temperatureLevels[2] = new TemperatureLevel(3, 24, 22);
    temperatureLevels[3] = new TemperatureLevel(4, 28, 20);
    days = new DaySchedule[7];
    days[0] = new DaySchedule("monday");
    days[1] = new DaySchedule("tuesday");
    days[2] = new DaySchedule("wednesday");
    days[3] = new DaySchedule("thursday");
    days[4] = new DaySchedule("friday");
    days[5] = new DaySchedule("saturday");
    days[6] = new DaySchedule("sunday");
    // Lays out each default day so that its single interval spans 0 to 1440.
    for (DaySchedule d : days) {
      d.layoutIntervals();
    }
    lastUpdated = ScheduleLimits.getLimit();
  }

  /**
   * Indexes 0 to 6 mean Monday to Sunday, and any other value means Monday. The day is found by
   * name rather than by array position, so lookup also works on parsed arrays in any order.
   * Returns null when no entry has that name.
   */
  public DaySchedule getDaySchedule(int index) {

    if (days == null)
      return null;
    String day;
    switch (index) {
      case 1:
        day = "tuesday";
        break;
      case 2:
        day = "wednesday";
        break;
      case 3:
        day = "thursday";
        break;
      case 4:
        day = "friday";
        break;
      case 5:
        day = "saturday";
        break;
      case 6:
        day = "sunday";
        break;
      case 0:
      default:
        day = "monday";
        break;
    }
    for (DaySchedule schedule : days) {
      if (schedule.dayName.equals(day))
        return schedule;
    }
    return null;
  }

  public TemperatureLevel getTemperatureLevel(int id) {

    if (temperatureLevels == null)
      return null;
    for (TemperatureLevel level : temperatureLevels) {
      if (level.id == id)
        return level;
    }
    return null;
  }

  /**
   * Expects an object keyed by day name, each value an array of objects with integer duration and
   * mode. Bounds come from layoutIntervals, so they depend only on order and durations. The result
   * follows the object's key iteration order, which is why getDaySchedule searches by name.
   */
  public static DaySchedule[] parseDays(String data) throws JSONException {

    JSONObject list = new JSONObject(data);
    Iterator<String> keyIterator = list.keys();
    DaySchedule[] result = new DaySchedule[list.length()];
    int ind = 0;
    while (keyIterator.hasNext()) {
      String day = keyIterator.next();
      JSONArray intervals = list.getJSONArray(day);
      DaySchedule dayInfo = new DaySchedule();
      dayInfo.dayName = day;
      dayInfo.intervals = new ArrayList<>();
      for (int i = 0; i < intervals.length(); i++) {
        JSONObject interval = intervals.getJSONObject(i);
        ScheduleInterval info = new ScheduleInterval();
        info.duration = interval.getInt("duration");
        info.mode = interval.getInt("mode");
        dayInfo.intervals.add(info);
      }
      dayInfo.layoutIntervals();
      result[ind++] = dayInfo;
    }
    return result;
  }

  /**
   * Expects an object whose keys are integer ids, each holding numeric min and max; a non-numeric
   * key makes Integer.valueOf throw NumberFormatException. The result is sorted by id.
   */
  public static TemperatureLevel[] parseTemperatureLevels(String data) throws JSONException {

    JSONObject list = new JSONObject(data);
    Iterator<String> keyIterator = list.keys();
    TemperatureLevel[] result = new TemperatureLevel[list.length()];
    int ind = 0;
    while (keyIterator.hasNext()) {
      String level = keyIterator.next();
      JSONObject data1 = list.getJSONObject(level);
      TemperatureLevel levelInfo = new TemperatureLevel();
      levelInfo.maxTemp = data1.getDouble("max");
      levelInfo.minTemp = data1.getDouble("min");
      levelInfo.id = Integer.valueOf(level);
      result[ind++] = levelInfo;
    }
    Arrays.sort(result);
    return result;
  }
}
