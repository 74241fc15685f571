/*
 * Stores one car-park position as a Realm object: an Integer primary key plus six free-text
 * fields, each with a plain getter and setter that do no checks. The fields must be reached
 * through these accessors, since Realm's generated proxy overrides them so a stored object reads
 * and writes the database.
 */
package com.dalrirex.findmycar.objects;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Where in a car park the car stands, kept in Realm on the phone only. The id comes from
 * MyApplication.parkingAreadId.
 */
public class ObjectParkingArea extends RealmObject {

    /**
     * Realm keeps at most one object per key, so saving another object with an id already stored
     * either replaces it or fails, depending on the Realm call used.
     */
    @PrimaryKey
    private Integer id;
    private String name;
    private String floor;
    private String color;
    private String letter;
    private String number;
    private String other;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }
}
