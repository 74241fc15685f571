package com.dalrirex.libs.backgroundtasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs posted tasks on the main (UI) thread.
 */
public class UITaskThread {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
