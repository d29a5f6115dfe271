/*
 * A Parcelable creator that rebuilds a CameraInfo from a parcel and makes typed arrays of the
 * requested size for the framework.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class CameraInfoCreator implements Parcelable.Creator<CameraInfo> {

    @Override
    public CameraInfo createFromParcel(Parcel source) {
        return new CameraInfo(source);
    }

    @Override
    public CameraInfo[] newArray(int size) {
        return new CameraInfo[size];
    }
}
