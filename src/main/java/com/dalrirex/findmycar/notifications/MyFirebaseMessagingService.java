/*
 * Receives Firebase Cloud Messaging events. A new token is saved to the default SharedPreferences
 * and, when a user is stored in Realm, handed to RegistrationIntentService for that user. For a
 * data message, the "action" entry picks the handling, and only "default" reaches
 * showNotificationDefault, which opens MainActivity on tap and goes through NotificationUtils as
 * an action notification. Each show helper builds a fresh NotificationUtils and replaces the
 * intent's flags before handing it over. Before a message is shown, the static
 * Consts.appendNotificationMessages is cleared, which steers NotificationUtils to a big-text
 * notification under its own id instead of the shared id 100.
 */
package com.dalrirex.findmycar.notifications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalrirex.findmycar.MainActivity;
import com.dalrirex.findmycar.Util.Consts;
import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.findmycar.objects.ObjectUser;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Clase para las notificaciones push
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Replaced with a new instance by every show helper below.
     */
    private NotificationUtils notificationUtils;

    private Realm realm;

    private ObjectUser userLogged;

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        Utils.logE(TAG, "Nuevo token: " + s);

        Utils.logE(TAG, "Refreshed token: " + s);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // commit() writes synchronously, so the token is stored before registration is started
        // below.
        sharedPreferences.edit().putString("KDKLCASDFLNXSJDFSDYHFSDF", s).commit();

        // Realm is opened here and closed at the end on both branches; only the first stored
        // ObjectUser is read.
        realm = Realm.getDefaultInstance();
        ObjectUser objectUser = realm.where(ObjectUser.class).findFirst();

        if (objectUser != null) {

            Intent intent = new Intent(this, RegistrationIntentService.class);
            intent.putExtra("IDUser", objectUser.getIduser());
            intent.putExtra("key", "default");
            // The user id and key "default" go to RegistrationIntentService through its static
            // startService helper rather than the plain startService used by the topic methods.
            RegistrationIntentService.startService(this, intent);
        } else {
            Utils.logE(TAG, "Usuario null en MyFirebaseInstanceID");
        }
        realm.close();
    }

    /**
     * Metodo que recibe el mensaje Push
     *
     * @param remoteMessage
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // The Realm is closed right after the first ObjectUser is read into userLogged.
        realm = Realm.getDefaultInstance();
        userLogged = realm.where(ObjectUser.class).findFirst();
        realm.close();

        String message = String.valueOf(remoteMessage.getData());

        Utils.logE("Notificaciones", "" + message);

        remoteMessage.getFrom().startsWith("/topics/");

        Map<String, String> data = remoteMessage.getData();

        /* Check if message contains a data payload. */
        if (data == null) {
            return;
        }

        // A missing action or title comes back from the map as null; the action is mapped to ""
        // below because a switch on a null String throws.
        String action = data.get("action");
        String title = data.get("title");

        String messageBig = "";

        try {
            messageBig = data.get("message");
        } catch (Exception e) {
            Utils.logE(TAG, "Message of notification not avaible");
        }

        // Null, blank, or the literal text "null" all become "", so a message entry of "null" is
        // not shown as that word.
        if (isStringNullOrEmpty(messageBig)) {
            messageBig = "";
        }

        // Only "default" is handled; any other action, or none, shows nothing.
        switch (action != null ? action : "") {

            case "default":
                // Clearing the flag sends the message down NotificationUtils' big-text path,
                // posted under the random id from showNotificationDefault rather than the shared
                // id 100.
                Consts.appendNotificationMessages = false;
                // The title is read from the map again; a missing or blank one is passed as "",
                // which NotificationUtils replaces with the app name.
                showNotificationDefault(!Utils.isStringNullOrEmpty(data.get("title")) ? data.get("title") : "", messageBig, data);
                break;

        }

    }

    private void showNotificationDefault(String title, String message, Map<String, String> data) {
        // A random id, so a new push does not replace an earlier one unless the ids collide.
        int idNotification = Utils.randomInt(0, 9999999);
        // Uses the same "yyyy-MM-dd HH:mm:ss" pattern that NotificationUtils.getTimeMilliSec
        // parses back into the notification's time.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        showNotificationMessageHeadsUp(getApplicationContext(), idNotification, title, message, timestamp, intent);
    }

    /**
     * Metodo para registro a topics de las salas publicas
     *
     * @param id
     */
    private void subscribeToTopicsOfRoom(String id) {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        intent.putExtra("key", "subscribe");
        // Example: id "42" gives topic "topic_42".
        intent.putExtra("topic", "topic_" + id);
        startService(intent);
    }

    /**
     * Metodo para desuscribirse de los topic de las salas
     *
     * @param id
     */
    private void unSubscribeToTopicsOfRoom(String id) {
        String TOPIC_GLOBAL = "topic_" + id;
        Intent intent = new Intent(this, RegistrationIntentService.class);
        intent.putExtra("key", "unsubscribe");
        intent.putExtra("topic", TOPIC_GLOBAL);
        startService(intent);
    }

    /**
     * Metodo para mostrar una notificación cualquiera
     *
     * @param context
     * @param idNotification
     * @param title
     * @param message
     * @param timeStamp
     * @param intent
     */
    private void showNotificationMessage(Context context, int idNotification, String title, String message, String timeStamp, Intent intent) {
        notificationUtils = new NotificationUtils(context);
        // setFlags replaces any flags already on the intent with NEW_TASK and CLEAR_TASK;
        // NotificationUtils then adds CLEAR_TOP and SINGLE_TOP on top of these.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(idNotification, title, message, timeStamp, intent, false);
    }


    /**
     * Metodo para mostrar la notificiacion en push
     */
    private void showNotificationMessage(Context context, int idNotification, String title, String[] message, String timeStamp, Intent intent) {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(idNotification, title, message, timeStamp, intent, false);
    }

    /**
     * Metodo para mostrar la notificiacion en push
     */
    private void showNotificationMessageHeadsUp(Context context, int idNotification, String title, String message, String timeStamp, Intent intent) {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Passing true marks this as an action notification, which makes NotificationUtils raise
        // the priority to PRIORITY_HIGH.
        notificationUtils.showNotificationMessage(idNotification, title, message, timeStamp, intent, true);
    }


    /**
     * Metodo para mostrar la notificiacion en push
     */
    private void showNotificationMessageWithBigImage(Context context, int idNotification, String title, String message, String timeStamp, Intent intent, String imageUrl, boolean isActionNotification) {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Unlike the other helpers this one passes an image URL, so NotificationUtils may download
        // it and show a big-picture notification.
        notificationUtils.showNotificationMessage(idNotification, title, message, timeStamp, intent, imageUrl, isActionNotification);
    }

    /**
     * Returns true for null, for text that is blank after trimming, and for the literal "null";
     * example: " null " trims to "null" and counts as empty.
     */
    public boolean isStringNullOrEmpty(String strSource) {

        if (strSource == null) return true;

        if ("".equals(strSource.trim())) return true;

        if (" ".equals(strSource.trim())) return true;

        return "null".equals(strSource.trim());
    }

}
