/*
 * Distinguishes phone from tablet devices, each with a string returned by value().
 */
package com.dalrirex.findmycar.enums;

public enum TypeMobile {
    PHONE("Phone"),
    TABLET("Tablet");

    private String value;

    TypeMobile(String value){
        this.value = value;
    }

    public String value(){
        return value;
    }
}
