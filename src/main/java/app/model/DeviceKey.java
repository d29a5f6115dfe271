/*
 * Identifies a device by host, index and serial. key joins host and serial with ";", so host "h"
 * and serial "s" give "h;s", and state starts as notDefined.
 */
package app.model;

import java.io.Serializable;

public class DeviceKey  implements Serializable {
	public String host;
	public int index;
	public String key;
	public String serial;
	public Room.RoomType state;
	
	public DeviceKey() {}
	
	public DeviceKey(String host, int index, String serial) {
		super();
		this.index = index;
		this.host = host;
		this.serial = serial;
		this.state = Room.RoomType.notDefined;
		this.key = this.host+";"+this.serial;
	}
}
