/*
 * Carries a payment's kind, an order id and card details as seven strings, and moves them between
 * Android components as a Parcelable. The no-argument constructor leaves every field null. The
 * Parcel constructor and writeToParcel read and write the fields in one fixed order, and CREATOR
 * relies on that order to rebuild an instance.
 */
package com.dalrirex.paymentwappsstudio.Object;

import android.os.Parcel;
import android.os.Parcelable;

public class TypePay implements Parcelable {

    private String typePay;
    private String idOrder;
    private String cardHolder;
    private String numCard;
    private String monthExpires;
    private String yearExpires;
    private String ccv;

    public TypePay(){
        this.typePay = null;
        this.idOrder = null;
        this.cardHolder = null;
        this.numCard = null;
        this.monthExpires = null;
        this.yearExpires = null;
        this.ccv = null;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or reordering a
     * field on one side only would shift every later value into the wrong field.
     */
    protected TypePay(Parcel in) {
        typePay = in.readString();
        idOrder = in.readString();
        cardHolder = in.readString();
        numCard = in.readString();
        monthExpires = in.readString();
        yearExpires = in.readString();
        ccv = in.readString();
    }

    /**
     * Android uses this static CREATOR to unparcel instances; newArray only allocates an array of
     * the given size filled with nulls.
     */
    public static final Creator<TypePay> CREATOR = new Creator<TypePay>() {
        @Override
        public TypePay createFromParcel(Parcel in) {
            return new TypePay(in);
        }

        @Override
        public TypePay[] newArray(int size) {
            return new TypePay[size];
        }
    };

    public String getCardHolder() {
        return cardHolder;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public String getCcv() {
        return ccv;
    }

    public void setCcv(String ccv) {
        this.ccv = ccv;
    }

    public String getYearExpires() {
        return yearExpires;
    }

    public void setYearExpires(String yearExpires) {
        this.yearExpires = yearExpires;
    }

    public String getNumCard() {
        return numCard;
    }

    public void setNumCard(String numCard) {
        this.numCard = numCard;
    }

    public String getMonthExpires() {
        return monthExpires;
    }

    public void setMonthExpires(String monthExpires) {
        this.monthExpires = monthExpires;
    }

    public String getTypePay() {
        return typePay;
    }

    public void setTypePay(String typePay) {
        this.typePay = typePay;
    }

    public String getIdOrder() {
        return idOrder;
    }

    public void setIdOrder(String idOrder) {
        this.idOrder = idOrder;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields survive the round trip, because Parcel.writeString accepts null and
        // readString gives it back.
        dest.writeString(typePay);
        dest.writeString(idOrder);
        dest.writeString(cardHolder);
        dest.writeString(numCard);
        dest.writeString(monthExpires);
        dest.writeString(yearExpires);
        dest.writeString(ccv);
    }
}
