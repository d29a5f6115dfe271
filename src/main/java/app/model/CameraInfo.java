/*
 * Describes one camera connection (address, credentials, stream URLs, identity and type) and lets
 * it travel between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * handle the fields in the same fixed order, so a change to one must be mirrored in the other.
 * settings and preview are not written, so a copy rebuilt from a parcel has them null.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.room.adapter.CameraSettings;
import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.view.MjpegView;

import java.lang.ref.WeakReference;

public class CameraInfo implements Parcelable {
  public enum CameraType {
    DrateMex,
    Axis,
    Foscam,
    Dahua,
    Nest,
    Custom,
    RTSP;

    /**
     * Every constant has its own case, so no value reaches the trailing 0; it only satisfies the
     * compiler.
     */
    public int getNameResId() {

      switch (this) {
        case DrateMex:
          return R.string.camera_type_elko_ep;
        case Axis:
          return R.string.camera_type_axis;
        case Foscam:
          return R.string.camera_type_foscam;
        case Dahua:
          return R.string.camera_type_dahua;
        case Nest:
          return R.string.camera_type_nest;
        case Custom:
          return R.string.camera_type_custom;
        case RTSP:
          return R.string.camera_type_rtsp;
      }
      return 0;
    }

    /**
     * Compares against the localized display strings, so it inverts getNameResId for the current
     * app language. There is no Axis comparison: the Axis label and any unmatched text, such as a
     * label from another language, all fall through to Axis. A null name throws
     * NullPointerException.
     */
    public static CameraType fromName(String name) {

      if (name.equals(Application.getAppString(R.string.camera_type_elko_ep)))
        return DrateMex;
      else if (name.equals(Application.getAppString(R.string.camera_type_custom)))
        return Custom;
      else if (name.equals(Application.getAppString(R.string.camera_type_foscam)))
        return Foscam;
      else if (name.equals(Application.getAppString(R.string.camera_type_dahua)))
        return Dahua;
      else if (name.equals(Application.getAppString(R.string.camera_type_nest)))
        return Nest;
      else if (name.equals(Application.getAppString(R.string.camera_type_rtsp)))
        return RTSP;
      return Axis;
    }
  }

  public String name;
  public String host;
  public String username;
  public String password;
  public String mainUrl;
  public String subUrl;

  /**
   * Returns displayName alone, so a camera whose display name was never set returns null here.
   */
  @Override
  public String toString() {

    return displayName;
  }

  public String snapshotUrl;
  public String streamUrl;
  public String serial;
  public String model;
  public String displayName;
  public CameraType type;
  public CameraSettings settings;
  public int port;
  public String description;
  /**
   * Held through a weak reference, so this record does not keep a preview view alive; being
   * transient and unwritten, it never survives parceling.
   */
  public transient WeakReference<MjpegView> preview;
  public long lastSeen;

  public CameraInfo() {

  }

  @Override
  public int describeContents() {

    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {

    dest.writeString(name);
    dest.writeString(host);
    dest.writeString(username);
    dest.writeString(password);
    dest.writeString(mainUrl);
    dest.writeString(subUrl);
    dest.writeString(snapshotUrl);
    dest.writeString(streamUrl);
    dest.writeString(model);
    dest.writeString(serial);
    dest.writeString(displayName);
    dest.writeLong(lastSeen);
    // Stored as the constant's name and restored with CameraType.valueOf, which throws if the text
    // matches no constant; type must be set before writing.
    dest.writeString(type.toString());
    dest.writeInt(port);
    dest.writeString(description);
  }

  /**
   * Reads in exactly the order writeToParcel writes; model comes before serial on both sides.
   */
  public CameraInfo(Parcel source) {

    name = source.readString();
    host = source.readString();
    username = source.readString();
    password = source.readString();
    mainUrl = source.readString();
    subUrl = source.readString();
    snapshotUrl = source.readString();
    streamUrl = source.readString();
    model = source.readString();
    serial = source.readString();
    displayName = source.readString();
    lastSeen = source.readLong();
    type = CameraType.valueOf(source.readString());
    port = source.readInt();
    description = source.readString();
  }

  /**
   * Android looks up this static CREATOR field by name to rebuild instances from a parcel.
   */
  public static final Parcelable.Creator<CameraInfo> CREATOR = new CameraInfoCreator();

}
