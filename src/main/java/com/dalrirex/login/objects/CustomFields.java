/*
 * Holds one custom field's required flag, label and value, and makes it Parcelable so it can be
 * passed between Android components. The Parcel constructor must read the three fields in the same
 * order that writeToParcel writes them.
 */
package com.dalrirex.login.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomFields implements Parcelable {

    private boolean required;
    private String label;
    private String value;

    protected CustomFields(Parcel in) {
        // The flag was written as a byte, 1 for true and 0 for false, so any nonzero byte reads as
        // true.
        required = in.readByte() != 0;
        label = in.readString();
        value = in.readString();
    }

    /**
     * Android locates this static CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<CustomFields> CREATOR = new Creator<CustomFields>() {
        @Override
        public CustomFields createFromParcel(Parcel in) {
            return new CustomFields(in);
        }

        @Override
        public CustomFields[] newArray(int size) {
            return new CustomFields[size];
        }
    };

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public boolean isRequired() {
        return required;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public CustomFields(boolean required, String label, String value) {
        this.required = required;
        this.label = label;
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeString(label);
        dest.writeString(value);
    }
}
