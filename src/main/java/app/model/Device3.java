/*
 * Holds one eLAN's connection data along with the metadata that its API and the local table fill
 * in. Only id, name, ip, port, macAddress and selected travel through a Parcel, so every other
 * field keeps its default on the receiving side. A second constructor builds an entry from the
 * JSON reply to a UDP search.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One eLAN connection: its address and login, the links that its API hands out, and the
 * flags that the app keeps for it in the elan table.
 */
public class Device3 implements Parcelable {

    public long id = -1;
    public String name;
    public String ip;
    public int port;
    public String macAddress;
    public int hwVersion;
    public String fwVersion;
    public String fwType;
    public boolean selected;
    public String apiVersion;
    public int changesCounter = -1;
    public String wsUrl;
    public String configurationUrl;
    public String devicesUrl;
    public String roomsUrl;
    public String floorplanUrl;
    public String scenesUrl;
    public String irUrl;
    public String energyUrl;
    public String giomUrl;
    public String temperatureUrl;
    public int activeEnergy = -1;
    public int activeGiom;
    public String activeTempSources;
    public String activeTempSchedules;
    public String weatherData;
    public String elanType;
    public boolean available;
    public boolean rfpm;
    public long lastAuthRefresh;
    public String authToken;
    public String password;
    public String username;
    public String currentTime;
    public int timezone;
    public boolean rememberPassword;
    public boolean keepData;
    public boolean promo;

    public Device3() {
    }

    /**
     * An answer to the UDP search: a JSON object with "mac" and, optionally, "name", "ip" and
     * "port". Without "ip" the address that the search ran from is taken.
     */
    public Device3(byte[] data, String localAddress) throws JSONException {
        // The reply is decoded as UTF-8; malformed JSON or a missing "mac" throws JSONException to
        // the caller, so no half-filled entry is returned.
        JSONObject object = new JSONObject(new String(data, StandardCharsets.UTF_8));
        macAddress = object.getString("mac");
        // The name falls back to the MAC address, so a reply without "name" still has a label; a
        // reply without "port" gets port 80.
        name = object.optString("name", macAddress);
        ip = object.has("ip") ? object.getString("ip") : localAddress;
        port = object.optInt("port", 80);
        // An entry built from a live reply starts out as available.
        available = true;
    }

    public Device3(Parcel source) {
        // Fields are read in exactly the order writeToParcel writes them (id, name, ip, port,
        // macAddress, selected); changing one side without the other misreads every later field.
        id = source.readLong();
        name = source.readString();
        ip = source.readString();
        port = source.readInt();
        macAddress = source.readString();
        // Any value other than 1 reads as false.
        selected = source.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(ip);
        dest.writeInt(port);
        dest.writeString(macAddress);
        // The boolean is written as an int, 1 or 0, to match the reading constructor.
        dest.writeInt(selected ? 1 : 0);
    }

    /**
     * The Android framework finds the unpacker by the name CREATOR, so Device3 parcels are rebuilt
     * through ScheduleCreator.
     */
    public static final Parcelable.Creator<Device3> CREATOR = new ScheduleCreator();

    public enum ElanInfoSaveState {
        saved, updated, newest
    }

    /**
     * The outcome of saving an eLAN's info: one of the three states, plus the row id and the name.
     */
    public static class ElanInfoSaveResult {
        public ElanInfoSaveState state;
        public long id;
        public String name;

        public void setState(ElanInfoSaveState state) {
            this.state = state;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
