/*
 * Holds one saved place as five strings, each with a plain getter and setter that do no checks or
 * conversion; the coordinates stay text, and parsing them into numbers is left to the code that
 * reads them.
 */
package com.dalrirex.findmycar.objects;

/**
 * A place the user saved, as the server lists it.
 */
public class ObjectMyUbications {

    private String ID;
    /**
     * Kept as the exact text that was set, with no range or format check.
     */
    private String lat;
    private String lng;
    private String description;
    /**
     * Stored as given and never parsed here, so its format is whatever the setter received.
     */
    private String date;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
