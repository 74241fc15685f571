/*
 * Describes one route or stop and moves it through Android Parcels: nested start and end points,
 * distance, duration, price, speeds and the encoded path. writeToParcel writes the twelve fields
 * in declaration order and nests the start and end objects with writeParcelable. The protected
 * constructor reads them back in that same order when CREATOR rebuilds an instance. Adding or
 * moving a field means changing both methods together, and the nested classes must keep their own
 * layouts matching.
 */
package com.dalrirex.findmycar.TrackerActivity.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A route or a stop (type, see TypeRoute) with optional start and end points, distance, duration,
 * summary, price, average and maximum speed and the encoded path (polyline). Units are not fixed by
 * this class. setId sets the routeId.
 */
public class ObjectRoute implements Parcelable {

    private String routeId;
    private String routeName;
    private ObjectRouteStart start;
    private ObjectRouteEnd end;
    private double distance;
    private double duration;
    private String summary;
    private double price;
    private String type;
    private double avgSpeed;
    private double maxSpeed;
    private String polyline;

    /**
     * Unset numbers are 0 and unset references are null, so a route that was never filled parcels
     * as all zeros and nulls.
     */
    public ObjectRoute() {
        routeId = null;
        routeName = null;
        start = null;
        end = null;
        distance = 0;
        duration = 0;
        summary = null;
        price = 0;
        type = null;
        avgSpeed = 0;
        maxSpeed = 0;
        polyline = null;
    }

    protected ObjectRoute(Parcel in) {
        routeId = in.readString();
        routeName = in.readString();
        // Each nested object is read with its own class's loader so its CREATOR can be found. A
        // null written by writeParcelable comes back as null, so a route without a start or end
        // survives the round trip.
        start = in.readParcelable(ObjectRouteStart.class.getClassLoader());
        end = in.readParcelable(ObjectRouteEnd.class.getClassLoader());
        distance = in.readDouble();
        duration = in.readDouble();
        summary = in.readString();
        price = in.readDouble();
        type = in.readString();
        avgSpeed = in.readDouble();
        maxSpeed = in.readDouble();
        polyline = in.readString();
    }

    /**
     * Android looks up this field by name when rebuilding an ObjectRoute from a parcel, including
     * when the route is nested inside another Parcelable. newArray supplies typed arrays for
     * parcelled lists.
     */
    public static final Creator<ObjectRoute> CREATOR = new Creator<ObjectRoute>() {
        @Override
        public ObjectRoute createFromParcel(Parcel in) {
            return new ObjectRoute(in);
        }

        @Override
        public ObjectRoute[] newArray(int size) {
            return new ObjectRoute[size];
        }
    };

    public double getDistance() {
        return distance;
    }

    public double getPrice() {
        return price;
    }

    public ObjectRouteEnd getEnd() {
        return end;
    }

    public double getDuration() {
        return duration;
    }

    public String getSummary() {
        return summary;
    }

    public ObjectRouteStart getStart() {
        return start;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setEnd(ObjectRouteEnd end) {
        this.end = end;
    }

    /**
     * Stores routeId, which has no getter here and is only carried through the parcel.
     */
    public void setId(String routeId) {
        this.routeId = routeId;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setStart(ObjectRouteStart start) {
        this.start = start;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public String getPolyline() {
        return polyline;
    }

    public void setPolyline(String polyline) {
        this.polyline = polyline;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(routeId);
        dest.writeString(routeName);
        // flags is passed on so the nested objects see the same write context as the route itself.
        dest.writeParcelable(start,flags);
        dest.writeParcelable(end,flags);
        dest.writeDouble(distance);
        dest.writeDouble(duration);
        dest.writeString(summary);
        dest.writeDouble(price);
        dest.writeString(type);
        dest.writeDouble(avgSpeed);
        dest.writeDouble(maxSpeed);
        dest.writeString(polyline);
    }
}
