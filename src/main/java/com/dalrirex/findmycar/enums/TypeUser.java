/*
 * Lists user account kinds, each pairing a numeric code from value() with a label from
 * typeBuyedText(); for example, PREMIUM gives 80 and "Premium".
 */
package com.dalrirex.findmycar.enums;

public enum TypeUser {
    USER(1,"User"),
    PREMIUM(80,"Premium"),
    PREMIUM_DIARY(70,"Premium Diary");

    private int value;
    private String typeBuyed;

    TypeUser(int value, String typeBuys){
        this.value = value;
        this.typeBuyed = typeBuys;
    }

    public int value(){
        return value;
    }
    public String typeBuyedText(){
        return typeBuyed;
    }

}
