/*
 * Holds a device's list position, name, MAC and version strings, built from a JSON object whose
 * "name" and "MAC" fields must exist, or getString throws JSONException.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo  implements Serializable {
	
	public int position;
	public String name;
	public String fwVersion = "";
	public String apiVersion = "";
    public boolean configured = false;
	public boolean canEditScene = true;
	public String mac;

    public DeviceInfo(){

    }

	public DeviceInfo(JSONObject device, int index) throws JSONException {
		this.position = index;
		this.name = device.getString("name");
		if(this.name.equalsIgnoreCase("LABEL_NOT_SUPPORTED")) {	//Just a hack for now...
			// The match above ignores case, so "label_not_supported" is replaced as well.
			name = "ELANRF";
		}
		this.mac = device.getString("MAC");
        this.configured = true;
		this.canEditScene=true;
	}
}
