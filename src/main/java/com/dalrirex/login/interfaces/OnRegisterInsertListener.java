package com.dalrirex.login.interfaces;

import com.dalrirex.login.objects.CustomEditText;

import java.util.ArrayList;

public interface OnRegisterInsertListener {
    /**
     * The fields of RegisterActivity, in order, with the values typed.
     */
    void onRegisterListener(ArrayList<CustomEditText> arrayEditText);

    /**
     * The same, when the register screen was opened to register as a business.
     */
    void onRegisterAsBusinessListener(ArrayList<CustomEditText> arrayEditText);

    /**
     * The text of a clickable check box was clicked: its 0-based position.
     */
    void onCheckBoxClicked(int position);
}
