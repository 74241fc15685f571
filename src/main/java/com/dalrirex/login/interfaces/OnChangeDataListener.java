package com.dalrirex.login.interfaces;

public interface OnChangeDataListener {
    /**
     * A field of AccountView was edited: its row index and the new value.
     */
    void onChangedDataListener(int position, String value);
}
