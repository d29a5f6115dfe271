package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Device3 from a Parcel and creates arrays of them for Android's Parcelable
 * mechanism.
 */
public final class ScheduleCreator implements Parcelable.Creator<Device3>{

    @Override
    public Device3 createFromParcel(Parcel source) {
        return new Device3(source);
    }

    @Override
    public Device3[] newArray(int size) {
        return new Device3[size];
    }

}
