/*
 * Lists premium subscription lengths, each carrying the string returned by value().
 */
package com.dalrirex.findmycar.enums;

public enum DurationPremium {
    MONTHLY("monthly"),
    YEARLY("year");

    private String value;

    DurationPremium(String value) {
        this.value = value;
    }

    public String value(){
        return value;
    }
}
