package com.dalrirex.lockapp;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dalrirex.lockapp.util.Utils;

/**
 * Counts activity lifecycle events in static counters to tell when the whole app goes to and from
 * the background.
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private static int resumed;
    private static int paused;
    private static int started;
    private static int stopped;
    private final String TAG = "MyLifecycleHandler";


    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityResumed(Activity activity) {
        ++resumed;
    }

    public void onActivityPaused(Activity activity) {
        ++paused;
    }

    public void onActivityStarted(Activity activity) {
        ++started;

        Utils.logE(TAG,"Is app killed before: "+LockApp.isAppKilled(activity.getApplicationContext()));
        // Fires the reopen listener once after a return from the background, then clears the flag.
        // The splash screen is skipped so it does not use up the flag.
        if(LockApp.isAppKilled(activity.getApplicationContext()) && !activity.getLocalClassName().equals("SplashScreenActivity")){
            LockApp.saveAppKilled(activity.getApplicationContext(),false);
            Utils.logE(TAG,"Notificamos al listener");
            LockApp.notifyToAppReopened(activity);
        }
    }

    public void onActivityStopped(Activity activity) {
        ++stopped;
        // A stop that leaves no started activity marks the app as gone and stores the exit time
        // for the reopen check; a stop for a recreation (rotation) does not.
        if(isApplicationInBackground() && !activity.isChangingConfigurations()){
            LockApp.saveAppKilled(activity.getApplicationContext(),true);
            LockApp.saveDateNowOfExitApp();
        }
    }

    /**
     * The application is in the background when every started activity has been stopped.
     * @return Boolean (true if the application is in the background)
     */
    public static boolean isApplicationInBackground() {
        // The counters only grow. Start A (1), start B (2), stop A (1): 2 > 1, so the app is in
        // the foreground; stop B makes 2 <= 2, so it is in the background.
        return started <= stopped;
    }
}
