package com.dalrirex.login.interfaces;

import com.dalrirex.login.objects.CustomEditText;

import java.util.ArrayList;

public interface OnChangeAddressListener {
    /**
     * The address fields of ChangeAddressActivity, in order, with the values typed.
     */
    void onChangedAddress(ArrayList<CustomEditText> arrayEditText);
}
