package com.dalrirex.login.interfaces;

public interface OnTextBottomClickListener {
    /**
     * The text at the bottom of LoginView was clicked.
     */
    void onTextBottomClicked();
}
