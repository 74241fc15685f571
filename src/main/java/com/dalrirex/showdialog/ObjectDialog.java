/*
 * Plain holder of one dialog's texts, title colour and button styling, read and written through
 * getter and setter pairs that do no checks. The defaults set here decide the dialog's look when
 * ShowDialog leaves a setting untouched: cancelable, both buttons shown, non-bold text, size 14
 * and colour -1.
 */
package com.dalrirex.showdialog;

import android.content.Context;

/**
 * Settings of one dialog, filled by ShowDialog and read by CustomDialog. A button text size of 14 and
 * a button colour of -1 keep the layout's defaults.
 */
public class ObjectDialog {
    private String title;
    private String description;
    /**
     * Left at 0 unless set; as an ARGB colour int, 0 is fully transparent.
     */
    private int backgroundColorTitle;
    private String textOk;
    private String textCancel;
    /**
     * False by default, so both buttons are kept unless a caller hides the cancel one.
     */
    private boolean hideCancel;
    /**
     * True by default, so the dialog can be dismissed unless a caller turns this off.
     */
    private boolean cancelable = true;
    private float textSizeButtonCancel = 14;
    private float textSizeButtonOk = 14;
    private boolean textBoldButtonCancel;
    private boolean textBoldButtonOk;
    /**
     * -1 is also the ARGB int of opaque white, so passing white here reads as keeping the layout's
     * colour.
     */
    private int textColorButtonCancel = -1;
    private int textColorButtonOk = -1;

    public ObjectDialog(Context context) {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getBackgroundColorTitle() {
        return backgroundColorTitle;
    }

    public void setBackgroundColorTitle(int backgroundColorTitle) {
        this.backgroundColorTitle = backgroundColorTitle;
    }

    public String getTextOk() {
        return textOk;
    }

    public void setTextOk(String textOk) {
        this.textOk = textOk;
    }

    public String getTextCancel() {
        return textCancel;
    }

    public void setTextCancel(String textCancel) {
        this.textCancel = textCancel;
    }

    public boolean isHideCancel() {
        return hideCancel;
    }

    public void setHideCancel(boolean hideCancel) {
        this.hideCancel = hideCancel;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public float getTextSizeButtonCancel() {
        return textSizeButtonCancel;
    }

    public void setTextSizeButtonCancel(float textSizeButtonCancel) {
        this.textSizeButtonCancel = textSizeButtonCancel;
    }

    public float getTextSizeButtonOk() {
        return textSizeButtonOk;
    }

    public void setTextSizeButtonOk(float textSizeButtonOk) {
        this.textSizeButtonOk = textSizeButtonOk;
    }

    public boolean isTextBoldButtonCancel() {
        return textBoldButtonCancel;
    }

    public void setTextBoldButtonCancel(boolean textBoldButtonCancel) {
        this.textBoldButtonCancel = textBoldButtonCancel;
    }

    public boolean isTextBoldButtonOk() {
        return textBoldButtonOk;
    }

    public void setTextBoldButtonOk(boolean textBoldButtonOk) {
        this.textBoldButtonOk = textBoldButtonOk;
    }

    public int getTextColorButtonCancel() {
        return textColorButtonCancel;
    }

    public void setTextColorButtonCancel(int textColorButtonCancel) {
        this.textColorButtonCancel = textColorButtonCancel;
    }

    public int getTextColorButtonOk() {
        return textColorButtonOk;
    }

    public void setTextColorButtonOk(int textColorButtonOk) {
        this.textColorButtonOk = textColorButtonOk;
    }
}
