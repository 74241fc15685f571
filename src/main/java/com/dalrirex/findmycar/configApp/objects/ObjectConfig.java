/*
 * Holds one named configuration parameter with a boolean flag, defaulting to null and false.
 */
package com.dalrirex.findmycar.configApp.objects;

public class ObjectConfig {

    private String param;
    private boolean value;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
