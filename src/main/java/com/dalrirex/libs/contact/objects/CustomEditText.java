package com.dalrirex.libs.contact.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable description of one field of the contact form: hint, InputType flags, required flag
 * and the value typed by the user.
 */
public class CustomEditText implements Parcelable {

    private String hintEditText;
    private int typeEditText;
    private boolean required;
    private String value = null;

    public CustomEditText(String hintEditText, int typeEditText, boolean required) {
        this.hintEditText = hintEditText;
        this.typeEditText = typeEditText;
        this.required = required;
    }

    /**
     * Must mirror writeToParcel field for field.
     */
    protected CustomEditText(Parcel in) {
        hintEditText = in.readString();
        typeEditText = in.readInt();
        required = in.readByte() != 0;
        value = in.readString();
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

    public String getHintEditText() {
        return hintEditText;
    }

    public int getTypeEditText() {
        return typeEditText;
    }

    public boolean isRequired() {
        return required;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(hintEditText);
        parcel.writeInt(typeEditText);
        parcel.writeByte((byte) (required ? 1 : 0));
        parcel.writeString(value);
    }
}
