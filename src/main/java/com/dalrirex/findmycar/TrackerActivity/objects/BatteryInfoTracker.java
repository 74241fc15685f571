package com.dalrirex.findmycar.trackerActivity.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable battery snapshot. The parcel order, status then level, must be identical in the
 * constructor and in writeToParcel.
 */
public class BatteryInfoTracker implements Parcelable {

    private String status;
    private double level;

    public double getLevel() {
        return level;
    }

    protected BatteryInfoTracker(Parcel in) {
        status = in.readString();
        level = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeDouble(level);
    }

    public static final Creator<BatteryInfoTracker> CREATOR = new Creator<BatteryInfoTracker>() {
        @Override
        public BatteryInfoTracker createFromParcel(Parcel in) {
            return new BatteryInfoTracker(in);
        }

        @Override
        public BatteryInfoTracker[] newArray(int size) {
            return new BatteryInfoTracker[size];
        }
    };
}
