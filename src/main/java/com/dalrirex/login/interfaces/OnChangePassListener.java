package com.dalrirex.login.interfaces;

public interface OnChangePassListener {
    /**
     * The current and the new password typed in ChangePassActivity (plain text, trimmed).
     */
    void onChangedListener(String oldPass, String newPass);
}
