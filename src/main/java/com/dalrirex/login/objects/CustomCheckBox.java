/*
 * Holds the settings of one checkbox (its label text, a title used when reporting an error, and
 * whether it is required and clickable) and lets it travel between Android components as a
 * Parcelable. The Parcel constructor reads the fields in the same order that writeToParcel writes
 * them, so the two must always be changed together.
 */
package com.dalrirex.login.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomCheckBox implements Parcelable {
    private String textToShow;
    private String titleToShowInError;
    private boolean required;
    private boolean clickable;

    public CustomCheckBox(String textToShow, String titleToShowInError, boolean required, boolean clickable) {
        this.textToShow = textToShow;
        this.titleToShowInError = titleToShowInError;
        this.required = required;
        this.clickable = clickable;
    }

    /**
     * Reads the two strings and then the two flags, each flag stored as one byte where any
     * non-zero value means true; this order must match writeToParcel or every later read is
     * shifted.
     */
    protected CustomCheckBox(Parcel in) {
        textToShow = in.readString();
        titleToShowInError = in.readString();
        required = in.readByte() != 0;
        clickable = in.readByte() != 0;
    }

    public String getTextToShow() {
        return textToShow;
    }

    public void setTextToShow(String textToShow) {
        this.textToShow = textToShow;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public String getTitleToShowInError() {
        return titleToShowInError;
    }

    public void setTitleToShowInError(String titleToShowInError) {
        this.titleToShowInError = titleToShowInError;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(textToShow);
        parcel.writeString(titleToShowInError);
        // Booleans are written as a byte, 1 for true and 0 for false, because Parcel has no
        // single-boolean write used here and the read side treats any non-zero byte as true.
        parcel.writeByte((byte) (required ? 1 : 0));
        parcel.writeByte((byte) (clickable ? 1 : 0));
    }

    /**
     * The Android framework calls this to rebuild instances from a Parcel and to allocate typed
     * arrays of them.
     */
    public static final Creator<CustomCheckBox> CREATOR = new Creator<CustomCheckBox>() {
        @Override
        public CustomCheckBox createFromParcel(Parcel in) {
            return new CustomCheckBox(in);
        }

        @Override
        public CustomCheckBox[] newArray(int size) {
            return new CustomCheckBox[size];
        }
    };
}
