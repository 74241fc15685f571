/*
 * Holds the end point of a route and passes it between components as a Parcel: a name, an address,
 * coordinates and a date-time string. getLatLng turns the stored coordinates into a Maps LatLng.
 * CREATOR and the protected constructor rebuild an instance from the five fields that
 * writeToParcel writes.
 */
package com.dalrirex.findmycar.TrackerActivity.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class ObjectRouteEnd implements Parcelable {

    private String name;
    private String address;
    private double latitude;
    private double longitude;
    private String dateTime;

    public ObjectRouteEnd() {
        this.name = null;
        this.address = null;
        this.latitude = 0;
        this.longitude = 0;
        this.dateTime = null;
    }

    /**
     * The read order name, address, latitude, longitude, dateTime must match writeToParcel.
     */
    protected ObjectRouteEnd(Parcel in) {
        name = in.readString();
        address = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        dateTime = in.readString();
    }

    public static final Creator<ObjectRouteEnd> CREATOR = new Creator<ObjectRouteEnd>() {
        @Override
        public ObjectRouteEnd createFromParcel(Parcel in) {
            return new ObjectRouteEnd(in);
        }

        @Override
        public ObjectRouteEnd[] newArray(int size) {
            return new ObjectRouteEnd[size];
        }
    };

    public String getAddress() {
        return address;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns null when both coordinates are exactly 0, which is also the state after the
     * no-argument constructor. So setLat(0) with setLng(0) gives null, while setLat(0) with
     * setLng(12.5) gives a LatLng at 0, 12.5. LatLng clamps latitude to -90..90 and wraps
     * longitude into -180..180.
     */
    public LatLng getLatLng() {
        LatLng tmpLatLng = null;
        if(this.latitude == 0 && this.longitude == 0)
            return tmpLatLng;

        tmpLatLng = new LatLng(this.latitude,this.longitude);
        return tmpLatLng;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Latitude and longitude are set separately, and the point counts as set once either of them
     * is non-zero.
     */
    public void setLat(double latitude) {
        this.latitude = latitude;
    }

    public void setLng(double longitude) {
        this.longitude = longitude;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(dateTime);
    }
}
