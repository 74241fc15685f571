/*
 * Describes one text input field (its hint, an InputType bit mask, the current value and the flags
 * required, pass, rpass and enabled) and makes it Parcelable so it can be passed in Intents or
 * Bundles. Instances come from the no-argument constructor, which keeps the field defaults, from
 * the six-argument constructor, or from a Parcel. writeToParcel and the Parcel constructor must
 * list the fields in the same order: a string, an int, a string, then four bytes.
 */
package com.dalrirex.login.objects;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;

public class CustomEditText implements Parcelable {

    /**
     * Restores the fields in the exact write order; a mismatch would shift every later read and
     * corrupt the flags.
     */
    protected CustomEditText(Parcel in) {
        hintEditText = in.readString();
        typeEditText = in.readInt();
        value = in.readString();
        required = in.readByte() != 0;
        pass = in.readByte() != 0;
        rpass = in.readByte() != 0;
        enabled = in.readByte() != 0;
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

    /**
     * Leaves every field at its declared default: no hint, sentence-capitalised text input, no
     * value, not required, pass and rpass false, and enabled true.
     */
    public CustomEditText() {
    }

    private String hintEditText = null;
    /**
     * Combines the text class with the sentence-capitalisation flag by bitwise OR; a caller that
     * passes its own type replaces both bits.
     */
    private int typeEditText = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
    private String value = null;
    private boolean required = false;
    private boolean pass = false;
    private boolean rpass = false;
    private boolean enabled = true;

    /**
     * The value always starts as null here and is only filled in later through setValue.
     */
    public CustomEditText(String hintEditText, int typeEditText, boolean required, boolean pass, boolean rpass, boolean enabled) {
        this.hintEditText = hintEditText;
        this.typeEditText = typeEditText;
        this.required = required;
        this.value = null;
        this.pass = pass;
        this.rpass = rpass;
        this.enabled = enabled;
    }

    public String getHintEditText() {
        return hintEditText;
    }

    public void setHintEditText(String hintEditText) {
        this.hintEditText = hintEditText;
    }

    public int getTypeEditText() {
        return typeEditText;
    }

    public void setTypeEditText(int typeEditText) {
        this.typeEditText = typeEditText;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isPass() {
        return pass;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }

    public boolean isRpass() {
        return rpass;
    }

    public void setRpass(boolean rpass) {
        this.rpass = rpass;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The int flags argument is not used; the four booleans are written as single bytes after the
     * two strings and the int.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(hintEditText);
        parcel.writeInt(typeEditText);
        parcel.writeString(value);
        parcel.writeByte((byte) (required ? 1 : 0));
        parcel.writeByte((byte) (pass ? 1 : 0));
        parcel.writeByte((byte) (rpass ? 1 : 0));
        parcel.writeByte((byte) (enabled ? 1 : 0));
    }
}
