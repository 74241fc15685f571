/*
 * Holds one tracked device and carries it through Android Parcels: its identity, last position,
 * speed and update time, plus nested status, last status, movement state and battery objects.
 * writeToParcel writes the sixteen fields in declaration order and nests the StatusTracker and
 * BatteryInfoTracker objects with writeParcelable. The protected constructor reads them back in
 * that order when CREATOR rebuilds an instance. Changing the order in one method, or in a nested
 * class's own layout, shifts every later read.
 */
package com.dalrirex.findmycar.TrackerActivity.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class ObjectTracker implements Parcelable {

    private String id;
    private String imei;
    private String model;
    private String plate;
    private String name;
    private double latitude;
    private double longitude;
    private double speed;
    private String lastUpdate;
    /**
     * status, lastStatus and movementState share the StatusTracker type and are told apart only by
     * their slot in the parcel.
     */
    private StatusTracker status;
    private StatusTracker lastStatus;
    private BatteryInfoTracker battery;
    private String label;
    private String boxId;
    private String countryCode;
    private StatusTracker movementState;

    /**
     * imei, model and lastStatus have no setter here, so they take values only from a parcel.
     * Nested objects are read with their own class loaders, and a null written for them reads back
     * as null.
     */
    protected ObjectTracker(Parcel in) {
        id = in.readString();
        imei = in.readString();
        model = in.readString();
        plate = in.readString();
        name = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        speed = in.readDouble();
        lastUpdate = in.readString();
        status = in.readParcelable(StatusTracker.class.getClassLoader());
        lastStatus = in.readParcelable(StatusTracker.class.getClassLoader());
        battery = in.readParcelable(BatteryInfoTracker.class.getClassLoader());
        label = in.readString();
        boxId = in.readString();
        countryCode = in.readString();
        movementState = in.readParcelable(StatusTracker.class.getClassLoader());
    }

    public static final Creator<ObjectTracker> CREATOR = new Creator<ObjectTracker>() {
        @Override
        public ObjectTracker createFromParcel(Parcel in) {
            return new ObjectTracker(in);
        }

        @Override
        public ObjectTracker[] newArray(int size) {
            return new ObjectTracker[size];
        }
    };

    public BatteryInfoTracker getBattery() {
        return battery;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getId() {
        return id;
    }

    public String getPlate() {
        return plate;
    }

    /**
     * Returns null while both coordinates are exactly 0. setLatitude(48.1) with longitude still 0
     * already gives a LatLng at 48.1, 0.
     */
    public LatLng getLatLng(){
        LatLng tmpLatLng = null;
        if(this.latitude == 0 && this.longitude == 0)
            return tmpLatLng;

        tmpLatLng = new LatLng(this.latitude,this.longitude);
        return tmpLatLng;
    }

    public String getName() {
        return name;
    }

    public double getSpeed() {
        return speed;
    }

    public StatusTracker getStatus() {
        return status;
    }

    public void setDateLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    /**
     * Writes the status field; movement state has its own setter below.
     */
    public void setState(StatusTracker status) {
        this.status = status;
    }

    public void setMovementState(StatusTracker movementState) {
        this.movementState = movementState;
    }

    public void setBatteryInfo(BatteryInfoTracker batteryInfo) {
        this.battery = batteryInfo;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Every reference starts null and every number 0, so getLatLng gives null and getSpeed gives 0
     * until the setters run.
     */
    public ObjectTracker(){
        id = null;
        imei = null;
        model = null;
        plate = null;
        name = null;
        latitude = 0;
        longitude = 0;
        speed = 0;
        lastUpdate = null;
        status = null;
        lastStatus = null;
        battery = null;
        label = null;
        boxId = null;
        countryCode = null;
        movementState = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(imei);
        dest.writeString(model);
        dest.writeString(plate);
        dest.writeString(name);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(speed);
        dest.writeString(lastUpdate);
        // flags is handed to each nested Parcelable so they write under the same context as the
        // tracker.
        dest.writeParcelable(status,flags);
        dest.writeParcelable(lastStatus,flags);
        dest.writeParcelable(battery,flags);
        dest.writeString(label);
        dest.writeString(boxId);
        dest.writeString(countryCode);
        // Written last to match the final read in the protected constructor.
        dest.writeParcelable(movementState,flags);
    }
}
