/*
 * Carries a tracker's battery status, level and date between Android components by flattening them
 * into a Parcel and rebuilding them through CREATOR. writeToParcel and the protected constructor
 * share this three-field layout.
 */
package com.dalrirex.findmycar.TrackerActivity.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable battery snapshot. The parcel order, status, level then date, must be identical in the
 * constructor and in writeToParcel. setPercentage sets the level.
 */
public class BatteryInfoTracker implements Parcelable {

    private String status;
    private double level;
    private String date;

    /**
     * Starts with null strings and a level of 0. No setter shown writes status, so it only gets a
     * value when rebuilt from a parcel.
     */
    public BatteryInfoTracker() {
        status = null;
        level = 0;
        date = null;
    }

    public double getLevel() {
        return level;
    }

    public void setPercentage(double percentage) {
        this.level = percentage;
    }

    public void setDate(String date) {
        this.date = date;
    }

    protected BatteryInfoTracker(Parcel in) {
        status = in.readString();
        level = in.readDouble();
        date = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeDouble(level);
        dest.writeString(date);
    }

    /**
     * Android finds this field by name when unparceling, so it must stay public, static and final.
     */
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
