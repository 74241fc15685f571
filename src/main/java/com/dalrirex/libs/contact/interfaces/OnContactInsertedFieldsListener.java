package com.dalrirex.libs.contact.interfaces;

import com.dalrirex.libs.contact.objects.CustomEditText;

import java.util.ArrayList;

public interface OnContactInsertedFieldsListener {
    /**
     * Receives the fields of a custom form, in order, each with the value typed by the user.
     */
    void onInsertedFieldsListener(ArrayList<CustomEditText> arrayEditText);
}
