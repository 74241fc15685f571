/*
 * Pairs an icon string with a CustomEditText so that a form field and its icon can be passed
 * together as one Parcelable. The nested field is written with writeParcelable and read back with
 * CustomEditText's class loader, so a null field comes back as null after the round trip.
 */
package com.dalrirex.login.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomFieldsAccount implements Parcelable {
    private String icon = null;
    private CustomEditText customEditText = null;

    public CustomFieldsAccount() {
    }

    public CustomFieldsAccount(String fontAwesomeIcon, CustomEditText customEditText) {
        this.icon = fontAwesomeIcon;
        this.customEditText = customEditText;
    }

    protected CustomFieldsAccount(Parcel in) {
        icon = in.readString();
        // The class loader is needed so the framework can find CustomEditText's CREATOR when it
        // unmarshals the nested object.
        customEditText = in.readParcelable(CustomEditText.class.getClassLoader());
    }

    public static final Creator<CustomFieldsAccount> CREATOR = new Creator<CustomFieldsAccount>() {
        @Override
        public CustomFieldsAccount createFromParcel(Parcel in) {
            return new CustomFieldsAccount(in);
        }

        @Override
        public CustomFieldsAccount[] newArray(int size) {
            return new CustomFieldsAccount[size];
        }
    };

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public CustomEditText getCustomEditText() {
        return customEditText;
    }

    public void setCustomEditText(CustomEditText customEditText) {
        this.customEditText = customEditText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(icon);
        // Passes the caller's flags through unchanged to the nested write.
        parcel.writeParcelable(customEditText, i);
    }
}
