package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a ParcelableDevice from a Parcel and creates arrays of them for Android's Parcelable
 * mechanism.
 */
public final class ScheduleCreator implements Parcelable.Creator<ParcelableDevice>{

    @Override
    public ParcelableDevice createFromParcel(Parcel source) {
        return new ParcelableDevice(source);
    }

    @Override
    public ParcelableDevice[] newArray(int size) {
        return new ParcelableDevice[size];
    }

}
