package com.dalrirex.findmycar.trackerActivity.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A status code with a description and a timestamp.
 */
public class StatusTracker implements Parcelable {

    private String code;
    private long timestamp;
    private String description;

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The parcel order is code, description, timestamp, which differs from the field declaration
     * order. writeToParcel must keep this same order.
     */
    protected StatusTracker(Parcel in) {
        code = in.readString();
        description = in.readString();
        timestamp = in.readLong();
    }

    public static final Creator<StatusTracker> CREATOR = new Creator<StatusTracker>() {
        @Override
        public StatusTracker createFromParcel(Parcel in) {
            return new StatusTracker(in);
        }

        @Override
        public StatusTracker[] newArray(int size) {
            return new StatusTracker[size];
        }
    };

    public StatusTracker() {
        code = null;
        timestamp = 0;
        description = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(description);
        dest.writeLong(timestamp);
    }
}
