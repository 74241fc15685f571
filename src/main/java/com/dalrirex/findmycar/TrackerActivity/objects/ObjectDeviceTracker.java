package com.dalrirex.findmycar.TrackerActivity.objects;

/**
 * A tracker linked to the user: its id on the tracker server, its model and how often, in
 * seconds, its position should be read again.
 */
public class ObjectDeviceTracker {

    private String idBusinessTracker;
    private String modelDevice;
    private int timeToRefresh;

    public String getIdBusinessTracker() {
        return idBusinessTracker;
    }

    public void setIdBusinessTracker(String idBusinessTracker) {
        this.idBusinessTracker = idBusinessTracker;
    }

    public void setModelDevice(String modelDevice) {
        this.modelDevice = modelDevice;
    }

    public void setTimeToRefresh(int timeToRefresh) {
        this.timeToRefresh = timeToRefresh;
    }
}
