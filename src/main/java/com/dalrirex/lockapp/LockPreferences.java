/*
 * Snapshot of lock settings read once when constructed: the stored PIN under "passwd", which is
 * null if unset, and a keypad switch flag fixed at false.
 */
package com.dalrirex.lockapp;

import android.content.Context;

import com.dalrirex.lockapp.util.Consts;

public class LockPreferences {
    public final String password;
    public final boolean passwordSwitchButtons;

    public LockPreferences(Context context){
        passwordSwitchButtons = false;

        password = context.getSharedPreferences(Consts.SHARED_PREFERENCES, Context.MODE_PRIVATE).getString("passwd",null);
    }
}
