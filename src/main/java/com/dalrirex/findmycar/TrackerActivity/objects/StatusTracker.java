package com.dalrirex.findmycar.TrackerActivity.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A status code with a description and a timestamp, or a named state with its start date and its
 * duration as the tracker server reports them.
 */
public class StatusTracker implements Parcelable {

    private String code;
    private long timestamp;
    private String description;
    private String name;
    private String dateStart;
    private long duration;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * The parcel order is code, description, timestamp, name, dateStart, duration, which differs
     * from the field declaration order. writeToParcel must keep this same order.
     */
    protected StatusTracker(Parcel in) {
        code = in.readString();
        description = in.readString();
        timestamp = in.readLong();
        name = in.readString();
        dateStart = in.readString();
        duration = in.readLong();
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
        name = null;
        dateStart = null;
        duration = 0;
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
        dest.writeString(name);
        dest.writeString(dateStart);
        dest.writeLong(duration);
    }
}
