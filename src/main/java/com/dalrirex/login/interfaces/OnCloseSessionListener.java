package com.dalrirex.login.interfaces;

public interface OnCloseSessionListener {
    /**
     * The close-session button of AccountView was pressed.
     */
    void onClickedListener();
}
