/*
 * Registers the device's Firebase messaging token or changes its topic subscriptions, as
 * background work started by an intent. onStartCommand copies the start id into the intent, and
 * onHandleIntent then asks Firebase for the token. Once the token arrives, the intent's "key"
 * extra picks the action. "subscribe" and "unsubscribe" act on the intent's "topic" extra. Any
 * other key sends the token to the server for the "IDUser" extra and broadcasts
 * "registrationComplete". Each action that gets a token then stops the service for that start id.
 */
package com.dalrirex.findmycar.notifications;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cf.ApiClient;
import cf.TokenStore;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalrirex.findmycar.MyApplication;

import yd.TokenSender;

import utils.AppLog;

public class RegistrationIntentServiceNew extends IntentService {
    private final String className = getClass().getSimpleName();

    public RegistrationIntentServiceNew() {
        super("RegistrationIntentServiceNew");
    }

    /**
     * Set from the "IDUser" extra only for logging; registerToken reads the extra from the intent
     * again.
     */
    private String userId = null;

    @Override
    protected void onHandleIntent(final Intent intent) {
        try {

            userId = intent.getStringExtra("IDUser");
            AppLog.log(className, "Registration Intent Service " + userId);
            // getToken is asynchronous, so onHandleIntent returns before the listener runs, and
            // the listener still uses the intent captured here.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            if (!task.isSuccessful()) {
                                AppLog.log(className, "Error al obtener el ID device" + task
                                        .getException());
                            } else {

                                String token = (String) task.getResult();
                                AppLog.log(className, "ID Device listo 2: " + token);
                                String key = intent.getStringExtra("key");
                                // Any key other than the two topic actions, including an
                                // unrecognised one, falls to token registration.
                                switch (key) {
                                    case "subscribe":

                                        String topic = intent.getStringExtra("topic");
                                        subscribeToTopic(topic, token);
                                        break;
                                    case "unsubscribe":

                                        String topicU = intent.getStringExtra("topic");
                                        unsubscribeFromTopic(topicU, token);
                                        break;
                                    default:
                                        // The broadcast below is sent even when registerToken
                                        // skips its work because the user id is null.
                                        registerToken(token, intent.getStringExtra("IDUser"));
                                        Intent registrationComplete = new Intent("registrationComplete");
                                        LocalBroadcastManager.getInstance(RegistrationIntentServiceNew.this).sendBroadcast(registrationComplete);
                                        break;
                                }
                                // Only this intent's start: intents still queued keep the service.
                                stopSelf(intent.getIntExtra("start_id", -1));
                            }
                        }
                    });

        } catch (Exception e) {
            AppLog.log(className, "Failed to complete token refresh " + e);
            // Stops for the same start id as the success path, so a failure does not leave this
            // start pending.
            stopSelf(intent.getIntExtra("start_id", -1));
        }
    }

    /**
     * Does nothing unless both token and user id are non-null. When both are set it sends the
     * token with TokenSender, built from the application's token store and API client, then saves
     * the token to the default shared preferences.
     */
    private void registerToken(String token, String userId) {
        AppLog.log(className, "Usuario: : " + userId);
        AppLog.log(className, "Token a resgitrar: " + token);

        if (token != null) {
            if (userId != null) {
                TokenStore tokenStore = ((MyApplication) getApplication()).getTokenStore();
                ApiClient api = ((MyApplication) getApplication()).getApiClient();
                TokenSender tokenSender = new TokenSender(this,
                        tokenStore,
                        api);
                tokenSender.send(token, userId, null);
                // Remember the last registered token
                SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                ed.putString("KDKLCASDFLNXSJDFSDYHFSDF", token);
                ed.apply();
            }

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.log(className, "Starting " + className + " service");
        // onHandleIntent gets the same intent, and stops the service with this id.
        intent.putExtra("start_id", startId);
        return super.onStartCommand(intent, flags, startId);
    }

    // --------------------------------------------------------------------------------
    // Public methods
    // --------------------------------------------------------------------------------

    public static void startServiceSafely(Context context, Intent intent) {
        // startService can throw IllegalStateException, for example when the app is in the
        // background on newer Android releases; here that is logged rather than passed to the
        // caller.
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            AppLog.log(RegistrationIntentServiceNew.class.getSimpleName(), "No se pudo arrancar el servicio. " + e);
        }
    }

    /**
     * The token is only checked for null; the subscription goes through the FirebaseMessaging
     * instance, not through the token.
     */
    public void subscribeToTopic(String topic, String token) {
        if (token != null) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
            AppLog.log(className, "Subscribed to topic: " + topic);

        }
        else {
            AppLog.log(className, "error: gcm registration id is null");
        }
    }

    /**
     * Unlike subscribeToTopic, a null token is silently ignored here.
     */
    public void unsubscribeFromTopic(String topic, String token) {
        if (token != null) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            AppLog.log(className, "Unsubscribed from topic " + topic);
        }
    }

}
