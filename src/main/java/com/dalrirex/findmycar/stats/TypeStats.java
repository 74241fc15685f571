/*
 * Names the statistics counters; each constant holds the path segment that Stats appends to its
 * addStat URL.
 */
package com.dalrirex.findmycar.stats;

public enum TypeStats {

    DOWNLOAD("Downloads"),
    NEW_VEHICLE("NewVehicles"),
    NEW_USER_REGISTER("NewRegisterUsers"),
    NEW_ACCESS("Access"),
    NEW_UBICATION("UbicationsSaved");

    TypeStats(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    private String value;
}
