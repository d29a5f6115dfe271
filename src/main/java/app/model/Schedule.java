/*
 * Holds a weekly schedule for a set of device outputs: a table of levels keyed by position, and
 * seven DaySchedules whose Interval lists tile the day's 1440 minutes, each interval carrying a
 * mode. The typed constructor builds per-type default levels and one full-day interval per day,
 * while the JSON constructor fills only the cloud metadata. Static parsers rebuild levels, days
 * and device lists from JSON strings, and getChannelCodes, getDayCodes and getLevelCodes pack the
 * model into long arrays through BitFrame. Interval edits go through setInterval and end in
 * compact, which merges equal-mode neighbours, drops empty intervals and records the new bounds.
 */
package app.model;

import android.content.Intent;

import cz.dratemex.ihcmarf.common.Application;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.loader.DeviceTable;
import app.model.Device2.ProductType;

/**
 * Represents a schedule data container.
 */
public class Schedule implements Serializable {

	public int slot;

	public String macAddress;

	public String label;

	public String autoshId;

	public ProductType type;

	public String schedule;

	public Device2[] devices;

	public Device[] channels;
	
	public Device2[] extraDevices;
	
	public Device[] targetChannels;

	public boolean isCloud = false;

	/**
	 * getLevelCodes places each level by its position field rather than its array index, and
	 * findLevel also searches by position.
	 */
	public Level[] levels;

	/**
	 * getDayCodes uses the array index as the day slot, while findDay looks days up by dayName.
	 */
	public DaySchedule[] days;
	
	public String ownerName;

	public Schedule() {
	}

	/**
	 * Creates a schedule with the default levels and intervals of the given product type.
	 * 
	 * @param type product type of the scheduled outputs
	 */
	public Schedule(ProductType type) {
		this.type = type;
		// A product type without a case here leaves levels null, which findLevel tolerates but
		// getLevelCodes does not.
		switch (this.type) {
			case switch_type:
				// Switch levels use positions 1 and 0, and getLevelCodes stores switch levels at
				// slot position rather than position - 1. The -1 arguments make the Level
				// constructor skip colour and white, leaving them 0.
				this.levels = new Level[2];
				this.levels[0] = new Level(1, "on", -1, -1, -1, -1);
				this.levels[1] = new Level(0, "off", -1, -1, -1, -1);
				break;
			case shutters_type:
				this.levels = new Level[2];
				this.levels[0] = new Level(1, "up", -1, -1, -1, -1);
				this.levels[1] = new Level(2, "down", -1, -1, -1, -1);
				break;
			case diming_type:
				this.levels = new Level[5];
				this.levels[0] = new Level(1, "0", -1, -1, -1, -1);
				this.levels[1] = new Level(2, "30", -1, -1, -1, -1);
				this.levels[2] = new Level(3, "50", -1, -1, -1, -1);
				this.levels[3] = new Level(4, "70", -1, -1, -1, -1);
				this.levels[4] = new Level(5, "100", -1, -1, -1, -1);
				break;
			case rgb:
				this.levels = new Level[5];
				this.levels[0] = new Level(1, "0", 255, 255, 255, -1);
				this.levels[1] = new Level(2, "76", 255, 255, 255, -1);
				this.levels[2] = new Level(3, "127", 255, 255, 255, -1);
				this.levels[3] = new Level(4, "191", 255, 255, 255, -1);
				this.levels[4] = new Level(5, "255", 255, 255, 255, -1);
				break;
			case white:
				this.levels = new Level[5];
				// Only red is non-negative among the colour arguments, and the Level constructor
				// sets colours only when all three are, so red, green and blue stay 0 while white
				// becomes 10.
				this.levels[0] = new Level(1, "0", 255, -1, -1, 10);
				this.levels[1] = new Level(2, "76", 255, -1, -1, 10);
				this.levels[2] = new Level(3, "127", 255, -1, -1, 10);
				this.levels[3] = new Level(4, "191", 255, -1, -1, 10);
				this.levels[4] = new Level(5, "255", 255, -1, -1, 10);
				break;
		}
		// DaySchedule's constructor sets only mode and duration, so recomputeBounds below is what
		// gives each full-day interval start 0 and end 1440.
		this.days = new DaySchedule[7];
		this.days[0] = new DaySchedule("monday", this.type);
		this.days[1] = new DaySchedule("tuesday", this.type);
		this.days[2] = new DaySchedule("wednesday", this.type);
		this.days[3] = new DaySchedule("thursday", this.type);
		this.days[4] = new DaySchedule("friday", this.type);
		this.days[5] = new DaySchedule("saturday", this.type);
		this.days[6] = new DaySchedule("sunday", this.type);
		for (DaySchedule d : this.days)
			d.recomputeBounds();
	}

	/**
	 * Levels, days and the device arrays stay null until the caller sets them. A missing key or a
	 * non-integer autosh_id makes getString or getInt throw JSONException.
	 */
	public Schedule(JSONObject schedule, int slot, String macAddress) throws JSONException {
		this.slot = slot;
		this.label = schedule.getString("label");
		this.macAddress = macAddress;
		this.autoshId = String.valueOf(schedule.getInt("autosh_id"));
		this.type = ProductType.fromLabel(schedule.getString("type"));
		this.schedule = schedule.getString("schedule");
		this.isCloud = true;
	}

	public static Device2[] toProductArray(List<Device2> list) {
		return list.toArray(new Device2[list.size()]);
	}

	public static Device[] toDeviceArray(List<Device> list) {
		return list.toArray(new Device[list.size()]);
	}

	/**
	 * Picks the channel carrying a device's main value by its kind: on for switches, brightness
	 * for dimmers and LEDs, roll-down for blinds, otherwise the first address, or null when there
	 * is none.
	 */
	public final DeviceChannel findAttribute(Device d) {
		if (d == null)
			return null;

		switch (d.kind) {
			case switchOnOff: return d.findAddress(DeviceChannel.ChannelType.on);
			case dimmer:
			case rgba:
			case white_led:
				return d.findAddress(DeviceChannel.ChannelType.brightness);
			case rf_blinds: return d.findAddress(DeviceChannel.ChannelType.rollDown);
			default:
				if (d.addresses.length > 0)
					return d.addresses[0];
				else
					return null;
		}
		
	}

	public static void sendSaveResult(JSONObject jmsg) throws JSONException {
		// A reply without a result key counts as failure; on success schedule_id must be present
		// or getInt throws.
		boolean result = jmsg.has("result") ? jmsg.getBoolean("result") : false;
		if (result) {
			int schedule_id = jmsg.getInt("schedule_id");
			Application.getInstance().sendBroadcast(new Intent("INTENT_CLOUD_SCHEDULE_SAVE_SUCCESS")
			.putExtra("SCHEDULE_ALTER_SCHEDULE_ID", schedule_id));
		} else
			Application.getInstance().sendBroadcast(new Intent("INTENT_CLOUD_SCHEDULE_SAVE_FAILED"));
	}

	public static void sendDeleteResult(JSONObject jmsg) throws JSONException {
		boolean result = jmsg.has("result") ? jmsg.getBoolean("result") : false;
		if (result) {
			String macAddress = jmsg.getString("mac");
			int schedule_id = jmsg.getInt("schedule_id");
			Application.getInstance().sendBroadcast(new Intent("SCHEDULE_DELETE_SUCCESS")
					.putExtra("SCHEDULE_DELETE_SCHEDULE_ID", schedule_id)
					.putExtra("INTENT_CLOUD_METHOD_REQUEST_ACTION_MAC_ADDRESS", macAddress)
					);
		} else {
			// err_code must be present on failure or getInt throws; a code other than 254 or 255
			// sends no broadcast.
			if (jmsg.getInt("err_code") == 254) {
				Application.getInstance().sendBroadcast(new Intent("SCHEDULE_DELETE_NOT_EXISTS"));
			}
			if (jmsg.getInt("err_code") == 255) {
				Application.getInstance().sendBroadcast(new Intent("SCHEDULE_DELETE_FAIL"));
			}
		}
	}

	/**
	 * Codes of the primary channel of every scheduled device.
	 * 
	 * @return one code per entry of channels that resolves to a channel; a device that is gone
	 *         (a null entry) or has no channel is left out
	 */
	public long[] getChannelCodes() {
		// Sized for the worst case and trimmed afterwards: three channels with a null second entry
		// give count 2 and a two-code result. channels must be non-null.
		long[] channelCodes = new long[this.channels.length];
		int count = 0;
		for (int i = 0; i < channelCodes.length; i++) {
			DeviceChannel channel = this.findAttribute(this.channels[i]);
			if (channel != null)
				channelCodes[count++] = channel.index;
		}
		return Arrays.copyOf(channelCodes, count);
	}

	public long[] getDayCodes() {
		// Slot layout is day * 8 + interval, so day 2, interval 3 lands at index 19; intervals
		// past the eighth of a day are dropped and unused slots stay 0.
		long[] dayCodes = new long[7 * 8]; // 7 days 8 intervals
		Arrays.fill(dayCodes, 0);
		for (int day = 0; day < this.days.length; day++) {
			DaySchedule d = days[day];
			for (int interval = 0; interval < d.intervals.size() && interval < 8; interval++) {
				// The encoded value is end - start, so start and end must be current; duration is
				// not read. A switch interval in mode 2 has 0 written in place of its mode.
				BitFrame bf = new BitFrame();
				// value
				bf.setValue(d.intervals.get(interval).end - d.intervals.get(interval).start);
				// type
				if (type == ProductType.switch_type && d.intervals.get(interval).mode == 2)
					bf.setByte(0, 2);
				else
					bf.setByte(d.intervals.get(interval).mode, 2);

				dayCodes[day * 8 + interval] = BitFrame.toLong(bf);
			}
		}
		return dayCodes;
	}

	public long[] getLevelCodes() {
		BitFrame bf;
		// Always five slots; a slot index outside 0..4 throws ArrayIndexOutOfBoundsException, and
		// a non-numeric value throws NumberFormatException for the dimming and colour types.
		// Example: the default rgb level 3 with value "127" fills slot 2 with red, green and blue
		// 255 and brightness 127.
		long[] levelCodes = new long[5];
		for (int i = 0; i < levels.length; i++) {
			Level l = levels[i];
			bf = new BitFrame();
			long p = l.position;
			if (type == ProductType.rgb) {
				bf.setByte(l.red, 1);
				bf.setByte(l.green, 2);
				bf.setByte(l.blue, 3);
				bf.setByte(Integer.valueOf(l.value), 4);
				levelCodes[l.position - 1] = BitFrame.toLong(bf);
			} else if (type == ProductType.white) {
				bf.setByte(l.white, 3);
				bf.setByte(Integer.valueOf(l.value), 4);
				levelCodes[l.position - 1] = BitFrame.toLong(bf);
			} else if (type == ProductType.diming_type) {
				bf.setByte(Integer.valueOf(l.value), 4);
				levelCodes[l.position - 1] = BitFrame.toLong(bf);
			} else if (type == ProductType.switch_type && p == 2)	 {
				levelCodes[0] = p;
			} else if (type != ProductType.switch_type) {
				levelCodes[l.position - 1] = p;
			} else {
				levelCodes[l.position] = p;
			}
			
		}
		return levelCodes;
	}

	public static Device2[] parseProductArray(String json) throws JSONException {
		// Each element is a server id string resolved through DeviceTable, one result entry per
		// element.
		JSONArray array = new JSONArray(json);
		Device2[] products = new Device2[array.length()];
		for (int i = 0; i < array.length(); i++) {
			products[i] = DeviceTable.getByServerId(array.getString(i));
		}
		return products;
	}

	public static List<Device2> toList(Device2[] products) {
		// Copies into an ArrayList because Arrays.asList alone gives a fixed-size list.
		List<Device2> list = new ArrayList<>();
		list.addAll(Arrays.asList(products));
		return list;
	}

	/**
	 * @return names joined by ", ", or null when the list is null or empty
	 */
	public static String joinProductNames(List<Device2> list) {
		// Labels A and B build "A, B, ", cut at the last separator to "A, B". An empty list leaves
		// lastIndexOf at -1, so substring throws and the catch returns null; a null list or
		// element ends the same way.
		try {
			String names = "";
			for (Device2 p : list)
				names = names + p.label + ", ";
			return names.substring(0, names.lastIndexOf(", "));
		} catch (Exception e) {
			return null;
		}
	}

	public static Device[] parseDeviceArray(String json, String macAddress) throws JSONException {
		JSONArray array = new JSONArray(json);
		Device[] result = new Device[array.length()];
		for (int i = 0; i < array.length(); i++) {
			result[i] = Device.findByAddress(macAddress, array.getInt(i));
		}
		return result;
	}

	/**
	 * Returns null when levels is null or no level has that position.
	 */
	public Level findLevel(int intervalType) {
		if (levels == null) 
			return null;
		for (Level l : levels) {
			if (l.position == intervalType)
				return l;
		}
		return null;
	}

	public static List<Device> toList(Device[] devices) {
		List<Device> list = new ArrayList<>();
		list.addAll(Arrays.asList(devices));
		return list;
	}

	/**
	 * @return names joined by ", ", or null when the list is null or empty
	 */
	public static String joinDeviceNames(List<Device> list) {
		try {
			String names = "";
			for (Device d : list)
				names = names + d.name + ", ";
			return names.substring(0, names.lastIndexOf(", "));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Keys are level positions as decimal strings; a non-numeric key throws NumberFormatException.
	 * shifted turns zero-based keys into the one-based positions used for every type but switch,
	 * so key "0" becomes position 1.
	 */
	public static Level[] parseLevels(String json, ProductType type, boolean shifted) throws JSONException {
		JSONObject object = new JSONObject(json);
		Iterator<String> keys = object.keys();
		Level[] result = new Level[object.length()];
		int i = 0;
		while (keys.hasNext()) {
			String key = keys.next();
			JSONObject levelJson = object.getJSONObject(key);
			Level l = new Level();
			l.position = Integer.valueOf(key);
			if (type != ProductType.switch_type && shifted)
				l.position++;
			if (type == ProductType.rgb) {
				// Both short (R, G, B) and long (red, green, blue) colour keys are accepted; when
				// both appear the long key wins, being read second.
				if (levelJson.has("brightness"))
					l.value = String.valueOf(levelJson.getInt("brightness"));
				if (levelJson.has("R"))
					l.red = levelJson.getInt("R");
				if (levelJson.has("red"))
					l.red = levelJson.getInt("red");
				if (levelJson.has("G"))
					l.green = levelJson.getInt("G");
				if (levelJson.has("green"))
					l.green = levelJson.getInt("green");
				if (levelJson.has("B"))
					l.blue = levelJson.getInt("B");
				if (levelJson.has("blue"))
					l.blue = levelJson.getInt("blue");
			} else if (type == ProductType.white) {
				if (levelJson.has("brightness"))
					l.value = String.valueOf(levelJson.getInt("brightness"));
				if (levelJson.has("white"))
					l.white = levelJson.getInt("white");
			} else if (type == ProductType.diming_type) {
				// Dimmers need an integer value, stored as text; other non-colour types read value
				// as a string. A missing value key throws JSONException.
				l.value = String.valueOf(levelJson.getInt("value"));
			} else {
				l.value = levelJson.getString("value");
			}
			result[i] = l;
			i++;
		}
		// JSONObject key order is not guaranteed, so levels are ordered by position through
		// Level.compareTo.
		Arrays.sort(result);
		return result;
	}

	/**
	 * @param dayIndex 0 = monday ... 6 = sunday, anything else falls back to monday
	 */
	public DaySchedule findDay(int dayIndex) {
		// Matching by dayName rather than index lets parsed days, which follow JSON key order, be
		// found; null when no day has the name.
		if (days == null)
			return null;
		String name;
		switch (dayIndex) {
			case 1:
				name = "tuesday";
				break;
			case 2:
				name = "wednesday";
				break;
			case 3:
				name = "thursday";
				break;
			case 4:
				name = "friday";
				break;
			case 5:
				name = "saturday";
				break;
			case 6:
				name = "sunday";
				break;
			default:
				name = "monday";
				break;
		}
		for (DaySchedule d : days) {
			if (d.dayName.equals(name))
				return d;
		}
		return null;
	}

	/**
	 * Keys are day names, each mapped to an array of duration and mode objects in array order.
	 * With shifted, switch modes are lowered by one. recomputeBounds lays intervals back to back
	 * from minute 0, and a total above 1440 is kept. An empty array gives a day with no intervals,
	 * since the fill runs only on the last element.
	 */
	public static DaySchedule[] parseDays(String json, ProductType type, boolean shifted) throws JSONException {
		JSONObject object = new JSONObject(json);
		Iterator<String> keys = object.keys();
		DaySchedule[] result = new DaySchedule[object.length()];
		int i = 0;
		while (keys.hasNext()) {
			String key = keys.next();
			JSONArray intervalsJson = object.getJSONArray(key);
			DaySchedule day = new DaySchedule();
			day.dayName = key;
			day.intervals = new ArrayList<>();
			int total = 0;
			for (int j = 0; j < intervalsJson.length(); j++) {
				JSONObject intervalJson = intervalsJson.getJSONObject(j);
				Interval interval = new Interval();
				interval.duration = intervalJson.getInt("duration");
				total += interval.duration;
				if (type == ProductType.switch_type && shifted)
					interval.mode = intervalJson.getInt("mode") - 1;
				else
					interval.mode = intervalJson.getInt("mode");
				day.intervals.add(interval);
				// fill the rest of the day (1440 minutes) after the last interval
				if (j == intervalsJson.length() - 1 && total < 1440) {
					// Example: durations 600 and 300 total 900, so a 540-minute rest interval is
					// appended, in mode 0 for switches and 1 for other types.
					Interval rest = new Interval();
					rest.duration = 1440 - total;
					if (type == ProductType.switch_type)
						rest.mode = 0;
					else
						rest.mode = 1;
					day.intervals.add(rest);
				}
			}
			day.recomputeBounds();
			result[i] = day;
			i++;
		}
		return result;
	}

	/**
	 * compareTo subtracts positions, which orders correctly while positions stay far from the int
	 * limits.
	 */
	public static class Level implements Comparable<Level>, Serializable {

		public int position;
		public String value;

		public int red, green, blue;
		public int white;
		
		public Level() {
			
		}
		
		@Override
		public int compareTo(Level another) {
			return position - another.position;
		}

		public Level(int position, String value, int red, int green, int blue, int white) {
			this.position = position;
			this.value = value;
			if (red >= 0 && green >= 0 && blue >= 0) {
				this.red = red;
				this.green = green;
				this.blue = blue;
			}
			if (white >= 0)
				this.white = white;
		}
	}

	/**
	 * duration is read only by recomputeBounds; edits change start and end directly and leave
	 * duration unchanged. minStart and maxEnd hold the last recorded bounds and act as limits in
	 * adjustIntervals.
	 */
	public static class Interval implements Serializable {
		public int mode;
		public int duration;

		/* bounds recorded by recomputeBounds and syncBounds */
		public int minStart; 
		public int start;
		public int maxEnd;
		public int end;

		public Interval() {

		}

		public Interval(int type, int durationArgument) {
			this.mode = type;
			this.duration = durationArgument;
		}
	}

	/**
	 * compact, run by each editing method here, removes empty intervals and merges equal-mode
	 * neighbours, keeping the list in time order without either.
	 */
	public static class DaySchedule implements Serializable {

		public DaySchedule() {
			
		}
		
		/*name of day, e.g. monday, tuesday, ...*/
		public String dayName;

		public ArrayList<Interval> intervals; // intervals within one day

		/**
		 * A type without a case leaves the list empty.
		 */
		public DaySchedule(String dayName, ProductType type) {
			this.dayName = dayName;
			this.intervals = new ArrayList<>();
			switch (type) {
				case rgb:
				case white:
				case diming_type:
					this.intervals.add(new Interval(1, 1440));
					break;
				case switch_type:
					this.intervals.add(new Interval(0, 1440));
					break;
				case shutters_type:
					this.intervals.add(new Interval(2, 1440));
					break;
			}
			
		}

		/**
		 * -1 places the interval by its start and end times; any other value is the index of an
		 * existing interval to overwrite. addInterval always returns -1, insertInterval the
		 * overwritten interval's index after compaction.
		 */
		public int setInterval(Interval interval, int disposableInterval) {
			if (disposableInterval == -1)
				return addInterval(interval);
			else
				return insertInterval(interval, disposableInterval);
		}
		
		/**
		 * Returns -1 unchanged when the day has only its first interval. Otherwise the interval
		 * takes the type's default mode and compact merges it into any neighbour of that mode;
		 * compact(-1) also returns -1, so the result is -1 either way. value must be non-null, as
		 * it is unboxed.
		 */
		public int resetMode(Integer value, ProductType type) {
			int i = value;
			if (i == 0 && intervals.size() == 1)
				return -1;
			Interval myInterval = intervals.get(i);
			switch (type) {
			case rgb:
			case diming_type:
			case white:
				myInterval.mode = 1;
				break;
			case shutters_type:
				myInterval.mode = 2;
				break;
			case switch_type:
				myInterval.mode = 0;
				break;
			}
			i = compact(-1);
			return i;
		}

		public void syncBounds() {
			for (Interval currentInterval: this.intervals) {
				currentInterval.minStart = currentInterval.start;
				currentInterval.maxEnd = currentInterval.end;
			}
		}

		/**
		 * Example: durations 600 and 840 give [0, 600) and [600, 1440), with minStart and maxEnd
		 * equal to start and end.
		 */
		public void recomputeBounds() {
			int i = 0;
			for (Interval currentInterval: this.intervals) {
				currentInterval.minStart = i;
				currentInterval.start = i;
				currentInterval.maxEnd = i + currentInterval.duration;
				currentInterval.end = currentInterval.maxEnd;
				i = currentInterval.end;
			}
		}

		/* nearest interval at or before i that is not empty; the last visited one otherwise */
		public final Interval previousUnsettled(int i) {
			Interval result = null;
			// A start below 0 returns null, which insertInterval reads as nothing lying before the
			// target.
			while (i >= 0) {
				result = intervals.get(i);
				if (result.start == result.end)
					--i;
				else 	
					break;
			}
			return result;
		}

		/* nearest interval at or after i that is not empty; the last visited one otherwise */
		public final Interval nextUnsettled(int i) {
			final int size = this.intervals.size(); 
			Interval result = null;
			// A start at or past the list end returns null, which insertInterval reads as nothing
			// following the target.
			while (i < size) {
				result = intervals.get(i);
				if (result.start == result.end)
					++i;
				else
					break;
			}
			return result;
		}

		/**
		 * Removing empty intervals can bring equal modes together, as in A, empty B, A, hence the
		 * second merge. The tracked index moves down with each removal at or before it.
		 */
		public int compact(int disposableIntervalId) {
			disposableIntervalId = mergeAdjacent(disposableIntervalId);
			disposableIntervalId = removeEmpty(disposableIntervalId);
			disposableIntervalId = mergeAdjacent(disposableIntervalId);
			syncBounds();
			return disposableIntervalId;
		}

		public final int mergeAdjacent(int disposableIntervalId) {
			// Walks from the end so removing current does not shift indices still to visit;
			// previous absorbs current's range, and removal is by reference since Interval keeps
			// Object's equals.
			int i = intervals.size() - 1;
			while (i >= 1) {
				Interval current = intervals.get(i);
				Interval previous = intervals.get(i - 1);
				if (current.mode == previous.mode) {
					previous.end = current.end;
					intervals.remove(current);
					if (disposableIntervalId >= i)
						--disposableIntervalId;
				}
				--i;
			}
			return disposableIntervalId;
		}

		public final int removeEmpty(int disposableGray) {
			int i = intervals.size() - 1;
			while (i >= 0) {
				final Interval current = intervals.get(i);
				// If the tracked interval is removed, the index falls to the one before it, or to
				// -1 at the list head.
				if (current.start >= current.end) {
					intervals.remove(i);
					if (disposableGray >= i)
						--disposableGray;
				}
				--i;
			}
			return disposableGray;
		}

		/**
		 * Example: one [0, 1440) mode 0 interval, inserting [480, 1020) mode 1 at 0: no
		 * predecessor, so [0, 480) mode 0 goes in front and insertPos becomes 1; no successor, so
		 * [1020, 1440) mode 0 is appended; the target becomes [480, 1020) mode 1 and the result is
		 * 1.
		 */
		public final int insertInterval(Interval toInsert, int insertPos) {
			Interval c = intervals.get(insertPos);

			// Find predecessor and adjust it
			if (c.start != toInsert.start) {
				// The nearest non-empty interval before the target is cut to end where the new one
				// starts; when none exists, an interval of the target's mode from minute 0 is placed in front and
				// the target index moves up by one.
				Interval predecessor = previousUnsettled(insertPos - 1);
				if (predecessor != null)
					predecessor.end = toInsert.start;
				else {
					predecessor = new Interval();
					predecessor.mode = c.mode;
					predecessor.start = 0;
					predecessor.end = toInsert.start;
					intervals.add(0, predecessor);
					insertPos++;
				}
			}

			// find successor and adjust it
			if (c.end != toInsert.end) {
				// The interval after the target is moved to start where the new one ends; when
				// none exists, an interval of the target's original mode running to minute 1440 is appended.
				Interval successor = nextUnsettled(insertPos + 1);
				if (successor != null)
					successor.start = toInsert.end;
				else {
					successor = new Interval();
					successor.mode = c.mode;
					successor.start = toInsert.end;
					successor.end = 1440;
					intervals.add(intervals.size(), successor);
				}
			}

			// actually ingest the new data
			c.start = toInsert.start;
			c.end = toInsert.end;
			c.mode = toInsert.mode;

			// intervals lying inside the new one become empty
			for (Interval interval: intervals) {
				if (interval.start > toInsert.start && interval.end < toInsert.end)
					interval.start = interval.end;
			}

			// The first compact drops collapsed intervals and gives the target index
			// adjustIntervals needs; pulling neighbours can clamp more intervals to empty, hence
			// the second compact.
			insertPos = compact(insertPos);
			adjustIntervals(true, insertPos);
			adjustIntervals(false, insertPos);
			insertPos = compact(insertPos);
			return insertPos;
		}

		/* moves the neighbours before (start) or after (!start) interval inum so they touch it */
		public void adjustIntervals(boolean start, int inum) {
			Interval current;
			Interval toTheSide;
			Interval last = intervals.get(inum);

			if (start) {
				// i stays at least 1, so previousUnsettled(i - 1) starts at 0 or above and never
				// returns null.
				for (int i = inum; i >= 1; --i) {
					current = intervals.get(i);
					toTheSide = previousUnsettled(i - 1);
					// A non-empty current cuts its neighbour to end at its start, clamped to empty
					// rather than inverted. An empty current leaves the neighbour while its end is
					// within maxEnd; otherwise its end moves to the anchor's start and the
					// neighbour is cut back to current.start.
					if (current.end != current.start) {
						toTheSide.end = current.start;
						if (toTheSide.end < toTheSide.start)
							toTheSide.end = toTheSide.start;
					} else {
						if (toTheSide.end <= toTheSide.maxEnd)
							continue;
						current.end = last.start;
						toTheSide.end = current.start;
						if (toTheSide.end < toTheSide.start)
							toTheSide.end = toTheSide.start;
					}
				}
			} else {
				int max = intervals.size();
				// i + 1 stays below the size, so nextUnsettled never returns null; this side
				// mirrors the start side with minStart and the anchor's end.
				for (int i = inum; i < max - 1; ++i) {
					current = intervals.get(i);
					toTheSide = nextUnsettled(i + 1);
					if (current.end != current.start) {
						toTheSide.start = current.end;
						if (toTheSide.start > toTheSide.end)
							toTheSide.start = toTheSide.end;
					} else {
						if (toTheSide.start >= toTheSide.minStart)
							continue;
						current.start = last.end;
						toTheSide.start = current.end;
						if (toTheSide.start > toTheSide.end) toTheSide.start = toTheSide.end;
					}
				}
			}
		}

		public final int addInterval(Interval newInterval) {
			// Each interval ending after the new start is cut back to end there, clamped to empty
			// if it started later, and firstToGo moves just past it. The first one also ending
			// after the new end is split, its remainder becoming toInsert in its mode, and the
			// walk stops. Some interval must end after newInterval.start, or firstToGo stays
			// Integer.MAX_VALUE and add throws IndexOutOfBoundsException.
			int firstToGo = Integer.MAX_VALUE;
			int lastToGo = 0;
			int i = 0;
			Interval toInsert = null;

			for (Interval item : intervals) {
				if (item.end > newInterval.start) {
					firstToGo = i + 1;
					if (item.end > newInterval.end) {
						// the new interval lies inside item: split item around it
						lastToGo = firstToGo + 1;
						toInsert = new Interval();
						toInsert.start = newInterval.end;
						toInsert.end = item.end;
						toInsert.mode = item.mode;
						item.end = newInterval.start;
						if (item.start > item.end)
							item.start = item.end;
						break;
					}

					item.end = newInterval.start;
					if (item.start > item.end)
						item.start = item.end;
				}
				++i;
			}

			// Example: one [0, 1440) mode 0 interval and a new [480, 1020) mode 1 give [0, 480),
			// the new interval at 1 and [1020, 1440) mode 0 at 2; intervals emptied by the cut are
			// removed by compact.
			intervals.add(firstToGo, newInterval);
			if (toInsert != null)
				intervals.add(lastToGo, toInsert);
			
			int disposableIntervalId = compact(-1);

			return disposableIntervalId;
		}
	}
}
