package com.dalrirex.findmycar.TrackerActivity.enums;

/**
 * Kind of an entry in a tracker's route list. value() is the "type" the tracker server sends for
 * it: "stop" for a stop, "route" for a movement.
 */
public enum TypeRoute {
    STOP("stop"),
    ROUTE("route");

    private String value;

    TypeRoute(String value){
        this.value = value;
    }

    public String value(){
        return value;
    }
}
