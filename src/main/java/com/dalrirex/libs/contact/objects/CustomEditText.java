package com.dalrirex.libs.contact.objects;

import android.os.Parcel;

/**
 * One field of the contact form: the login library's field (hint, InputType flags, required flag
 * and the value typed), always enabled, kept as this type when it travels in a Parcel.
 */
public class CustomEditText extends com.dalrirex.login.objects.CustomEditText {

    public CustomEditText(String hintEditText, int typeEditText, boolean required) {
        super(hintEditText, typeEditText, required, false, false, true);
    }

    protected CustomEditText(Parcel in) {
        super(in);
    }

    public static final Creator<CustomEditText> CREATOR = new Creator<CustomEditText>() {
        @Override
        public CustomEditText createFromParcel(Parcel in) {
            return new CustomEditText(in);
        }

        @Override
        public CustomEditText[] newArray(int size) {
            return new CustomEditText[size];
        }
    };
}
