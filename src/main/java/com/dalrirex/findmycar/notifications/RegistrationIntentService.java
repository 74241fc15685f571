/*
 * Fetches the device's Firebase messaging token in background work. Depending on the intent's
 * "key" extra, it then subscribes to a topic, unsubscribes from one, or registers the token for a
 * user on the server. startService queues each intent under one job ID. onHandleWork only starts
 * the token request, and the rest happens later in the completion listener, which reads its extras
 * from the captured intent. The default branch registers and saves the token, then broadcasts
 * "registrationComplete" locally so a listening screen can react.
 */
package com.dalrirex.findmycar.notifications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalrirex.findmycar.DownloadManager;
import com.dalrirex.findmycar.MyApplication;
import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.libs.backgroundtasks.BackgroundTaskThread;
import com.dalrirex.libs.backgroundtasks.UITaskThread;

public class RegistrationIntentService extends JobIntentService {

    private static final String TAG = "RegIntentService";

    /**
     * TOPIC and KEY are extra names; SUBSCRIBE and UNSUBSCRIBE are the two KEY values that pick a
     * topic action, and any other KEY value falls through to server registration.
     */
    public static final String TOPIC = "topic";
    public static final String KEY = "key";
    public static final String SUBSCRIBE = "subscribe";
    public static final String UNSUBSCRIBE = "unsubscribe";

    /**
     * This is set again at the start of every work item, so the asynchronous token callback takes
     * the user from its own intent instead.
     */
    private String idUser = null;
    /**
     * Unique job ID for this service.
     */
    public static final int JOB_ID = 1;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void startService(Context context, Intent work) {
        // Work sent under the same JOB_ID is queued by JobIntentService and handled one intent at
        // a time.
        enqueueWork(context, RegistrationIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull final Intent intent) {

        idUser = intent.getStringExtra("IDUser");
        Utils.logE(TAG, "Registration Intent Service " +idUser);

        try {

            // getToken returns at once and the listener runs later, possibly after onHandleWork
            // has returned, so the try only covers starting the request and not anything thrown
            // inside the listener.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            // A failed task logs its exception and stops there, so no topic
                            // change, registration or broadcast happens for that intent.
                            if (!task.isSuccessful()) {
                                Utils.logE(TAG, "Error al obtener el ID device" + task.getException());
                                return;
                            } else {
                                final String currentToken = task.getResult();

                                Utils.logE(TAG, "ID Device listo 2: " + currentToken);

                                String key = intent.getStringExtra(KEY);
                                // Example: KEY=SUBSCRIBE with TOPIC="news" subscribes this app
                                // instance to "news"; any other KEY value ends in the default
                                // branch.
                                switch (key) {
                                    case SUBSCRIBE:
                                        // subscribe to a topic
                                        subscribeToTopic(intent.getStringExtra(TOPIC), currentToken);
                                        break;
                                    case UNSUBSCRIBE:
                                        // unsubscribe from a topic
                                        unSubscribeFromTopic(intent.getStringExtra(TOPIC), currentToken);
                                        break;
                                    default:
                                        // register device on the server
                                        sendRegistrationToServer(currentToken, intent.getStringExtra("IDUser"));

                                        // Notify UI that registration has completed.
                                        Intent registrationComplete = new Intent("registrationComplete");
                                        // Sent whether or not sendRegistrationToServer did its
                                        // work, so listeners also hear of completion when the
                                        // token or user was null.
                                        LocalBroadcastManager.getInstance(RegistrationIntentService.this).sendBroadcast(registrationComplete);
                                        break;
                                }
                            }
                        }
                    });
        }catch(Exception ex){
            Utils.logE(TAG,"Failed to complete token refresh "+ ex);

        }
    }

    /**
     * Registers the token on the server for the given user and stores it locally.
     * @param token The new token.
     * @param idUser The user of the work item that asked for the token.
     */
    private void sendRegistrationToServer( String token, String idUser) {
        Utils.logE(TAG,"Usuario: : "+ idUser);
        Utils.logE(TAG,"Token a resgitrar: "+ token);

        // Both values must be present; an intent without IDUser leads to no server call and
        // nothing stored.
        if (token != null && idUser!=null) {
            // The casts require MyApplication to be the app's Application class; its shared
            // background and UI task threads are handed to the DownloadManager.
            BackgroundTaskThread backgroundTaskThread = ((MyApplication) getApplication()).getBackgroundTaskThread();
            UITaskThread uiTaskThread = ((MyApplication) getApplication()).getUiTaskThread();
            DownloadManager downloadManager = new DownloadManager(this, backgroundTaskThread, uiTaskThread);
            downloadManager.registerDevice(token, idUser);

            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor editor = prefs.edit();
            // Saved under a fixed key in the default shared preferences; apply() writes to disk
            // asynchronously.
            editor.putString("KDKLCASDFLNXSJDFSDYHFSDF", token);
            editor.apply();
        }
    }

    /**
     * Subscribe to a messaging topic
     */
    public static void subscribeToTopic(String topic, String token) {
        // The token is only checked for null; the subscription is made through FirebaseMessaging
        // for this app instance, and the token itself is not passed on.
        if (token != null) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
            Utils.logE(TAG,"Subscribed to topic: " + topic);
        } else {
            Utils.logE(TAG,"error: gcm registration id is null");
        }
    }

    /**
     * UnSubscribe from a messaging topic
     *
     * */
    public static void unSubscribeFromTopic(String topic, String token) {
        // Unlike subscribeToTopic, a null token is ignored here without logging.
        if (token != null) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            Utils.logE(TAG,"Unsubscribed from topic " + topic);
        }
    }
}
