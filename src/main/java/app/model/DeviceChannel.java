/*
 * Describes one channel of a device by its index, its type name, the enum type parsed from that
 * name, and its raw integer values. parseType maps the name to a ChannelType, and toString shows
 * only the enum name.
 */
package app.model;

import java.io.Serializable;

public class DeviceChannel  implements Serializable {

	public int index;
	public String typeName;
	public ChannelType type;
	public int[] values;

	public DeviceChannel() {
	}

	public DeviceChannel(String channelType, int deviceID, int[] data) {
		// A null name is stored as "unknown", so parseType never receives null from this
		// constructor.
		if (channelType == null) {
			typeName = "unknown";
			type = parseType(typeName);
		} else {
			typeName = channelType;
			type = parseType(channelType);
		}
		this.index = deviceID;
		// The array reference is stored as given, so later changes to data show up in values.
		this.values = data;
	}

	public static ChannelType parseType(String typeName) {
		// Matching is exact and case-sensitive, and several names share one type, such as "A",
		// "dimmer" and "brightness". Any unmatched name gives unknown, so invalid never comes from
		// here. A null name throws NullPointerException.
		if (typeName.equals("on"))
			return ChannelType.on;
		if (typeName.equals("switch"))
			return ChannelType.switchOnOff;
		if (typeName.equals("R"))
			return ChannelType.red;
		if (typeName.equals("G"))
			return ChannelType.green;
		if (typeName.equals("B"))
			return ChannelType.blue;
		if (typeName.equals("A") || typeName.equals("dimmer")|| typeName.equals("brightness"))
			return ChannelType.brightness;
		if (typeName.equals("up"))
			return ChannelType.rollUp;
		if (typeName.equals("down"))
			return ChannelType.rollDown;
		if (typeName.equals("tsensor")|| typeName.equals("actual_temp"))
			return ChannelType.temperature;
		if (typeName.equals("white_balance"))
			return ChannelType.whiteBalance;
		if (typeName.equals("main"))
			return ChannelType.mainProgram;
		if (typeName.equals("holiday"))
			return ChannelType.holiday;
		if (typeName.equals("correction"))
			return ChannelType.correction;
		if (typeName.equals("mode"))
			return ChannelType.mode;
		if (typeName.equals("control")||typeName.equals("controll"))
			return ChannelType.control;
		if (typeName.equals("power"))
			return ChannelType.power;
		if (typeName.equals("state"))
			return ChannelType.state;
		if (typeName.equals("delayed_off"))
			return ChannelType.delayed_off;
		if (typeName.equals("delayed_on"))
			return ChannelType.delayed_on;
		if (typeName.equals("increase"))
			return ChannelType.increase;
		if (typeName.equals("decrease"))
			return ChannelType.decrease;
		if (typeName.equals("temperatures"))
			return ChannelType.temperatures;
		if (typeName.equals("temperature_1"))
			return ChannelType.temperatureIN;
		if (typeName.equals("temperature_2"))
			return ChannelType.temperatureOUT;
		if (typeName.equals("temp_uid"))
			return ChannelType.temp_uid;

		return ChannelType.unknown;
	}

	@Override
	public String toString() {
		// type must be set, so an object made by the no-argument constructor throws
		// NullPointerException here.
		return  ""+type.name();
	}

	public enum ChannelType {
		unknown, invalid, red, green, blue, brightness, on, temperature, switchOnOff, rollUp, rollDown,whiteBalance,mainProgram,holiday,correction,mode,control, power, state, delayed_off,delayed_on,increase,decrease, temperatures, temperatureIN, temperatureOUT,temp_uid
	}
}
