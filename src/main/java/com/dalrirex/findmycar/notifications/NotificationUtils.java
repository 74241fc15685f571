/*
 * Builds and posts the app's notifications through NotificationCompat and a lazily fetched
 * NotificationManager. The public showNotificationMessage overloads replace a blank title with the
 * app name, wrap the tap intent in a PendingIntent and choose a style. An image URL that downloads
 * to a bitmap gives a big-picture notification under id 101; otherwise a text notification is
 * built, whose id and style depend on the static Consts.appendNotificationMessages. With that flag
 * set, text notifications share id 100, so each replaces the previous one; with it cleared, text
 * goes under the caller's id. Alarms take their own path on the alarm channel, with a discard
 * action and an insistent sound.
 */
package com.dalrirex.findmycar.notifications;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.dalrirex.findmycar.Alarm.AlarmReceiver;
import com.dalrirex.findmycar.MyApplication;
import com.dalrirex.findmycar.R;
import com.dalrirex.findmycar.Util.Consts;
import com.dalrirex.findmycar.Util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Clase encargada de mostrar las notificaciones push
 */
public class NotificationUtils {

    private static String TAG = NotificationUtils.class.getSimpleName();

    private NotificationManager manager;

    private Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Reports background unless a running process at IMPORTANCE_FOREGROUND lists this package; a
     * null process list also counts as background.
     */
    public static boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if (runningProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        }

        return isInBackground;
    }

    // Playing notification sound
    public void playDefaultNotificationSound() {

        // The catch covers any failure, including getRingtone returning null for an unusable URI,
        // so a missing sound never reaches the caller as an exception.
        try {

            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Ringtone r = RingtoneManager.getRingtone(mContext, notification);

            r.play();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to show notification with all notifications
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void showNotificationMessage(final int idNotification, String title, String message, String timeStamp, Intent intent, boolean isActionNotification) {

        // A blank title, as judged by this class's isStringNullOrEmpty, becomes the app name; the
        // null image URL sends the call down the text path.
        showNotificationMessage(idNotification, isStringNullOrEmpty(title) ? mContext.getString(R.string.app_name) : title, message, timeStamp, intent, null, isActionNotification);

    }

    /**
     * Method to show notification with all notifications
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void showNotificationMessage(final int idNotification, String title, String[] message, String timeStamp, Intent intent, boolean isActionNotification) {

        // Works like the single-message version but takes an array, of which the small
        // notification shows only the first entry.
        showNotificationMessage(idNotification, isStringNullOrEmpty(title) ? mContext.getString(R.string.app_name) : title, message, timeStamp, intent, null, isActionNotification);

    }

    /**
     * Show notification with text only or with notification with text and image
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void showNotificationMessage(final int idNotification, final String title, final String message, final String timeStamp, Intent intent, String imageUrl, boolean isActionNotification) {

        // Check for empty push message
        if (Utils.isStringNullOrEmpty(message)) return;

        // notification icon
        final int icon = R.mipmap.ic_launcher;

        // CLEAR_TOP and SINGLE_TOP are added to whatever flags the caller set, so an already open
        // target activity is reused instead of stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Every PendingIntent here uses request code 0, and FLAG_UPDATE_CURRENT would otherwise
        // overwrite the extras of an earlier matching one; an action made from the current time
        // keeps each intent distinct, so every notification keeps its own tap target.
        intent.setAction(Long.toString(System.currentTimeMillis()));

        final PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        mContext,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        // On Android 8.0 and later this channel must already exist, as NotificationHelperAndroidO
        // creates it, for the notification to appear.
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, "findmycar_channel_00");

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Example: imageUrl "abc" passes this empty check but is only 3 characters long, so a text
        // notification is shown.
        if (!TextUtils.isEmpty(imageUrl)) {

            // Only a URL longer than 4 characters that matches WEB_URL is downloaded; any other
            // gives the text-only notification.
            if (imageUrl != null && imageUrl.length() > 4 && Patterns.WEB_URL.matcher(imageUrl).matches()) {

                // The download runs on the calling thread and blocks it until it finishes; a
                // failed or undecodable download yields null and falls back to text.
                Bitmap bitmap = getBitmapFromURL(imageUrl);

                if (bitmap != null) {
                    showBigNotification(bitmap, mBuilder, icon, title, message, timeStamp, resultPendingIntent, alarmSound);
                } else {
                    showSmallNotification(mBuilder, idNotification, icon, title, message, timeStamp, resultPendingIntent, alarmSound, isActionNotification);
                }
            } else {
                showSmallNotification(mBuilder, idNotification, icon, title, message, timeStamp, resultPendingIntent, alarmSound, isActionNotification);
            }
        } else {
            showSmallNotification(mBuilder, idNotification, icon, title, message, timeStamp, resultPendingIntent, alarmSound, isActionNotification);
        }

    }

    /**
     * Show alarm notification with a discard action
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void showNotificationOfAlarm(final int idNotification, final String title, final String message, final String timeStamp, Intent intent, boolean isActionNotification, Uri alarmSound) {

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The time-based action keeps this tap intent apart from earlier ones that share request
        // code 0.
        intent.setAction(Long.toString(System.currentTimeMillis()));

        final PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        mContext,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();

        Intent discardAlarm = new Intent(mContext, AlarmReceiver.class);
        // The alarm id and the discard marker let AlarmReceiver tell which alarm the button
        // dismisses.
        discardAlarm.putExtra("id_alarm", idNotification);
        discardAlarm.putExtra("from_discard_alarm", true);
        // Using the alarm id as request code keeps one discard PendingIntent per alarm;
        // FLAG_CANCEL_CURRENT drops an older one with the same id before the new one is made.
        PendingIntent pendingIntentDiscard = PendingIntent.getBroadcast(mContext, idNotification, discardAlarm, PendingIntent.FLAG_CANCEL_CURRENT);

        // Uses the alarm channel, which NotificationHelperAndroidO creates with the default alarm
        // sound and public lock-screen visibility.
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, "findmycar_channel_02");

        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setColor(mContext.getResources().getColor(R.color.colorPrimary))
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setContentText(message)
                .setSound(alarmSound)
                .addAction(new NotificationCompat.Action(R.drawable.ic_close_black, mContext.getString(R.string.discard), pendingIntentDiscard))
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(bigStyle)
                .setPriority(Notification.PRIORITY_MAX);

        Notification notification = mBuilder.build();

        // Added to the builder's flags: FLAG_INSISTENT repeats the sound until the notification is
        // handled.
        notification.flags |= Notification.FLAG_INSISTENT;

        // The alarm id doubles as the notification id, so clearNotification with that id removes
        // this alarm.
        getManager().notify(idNotification, notification);

    }

    /**
     * Show text notification built from a list of messages
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void showNotificationMessage(final int idNotification, final String title, final String[] message, final String timeStamp, Intent intent, String imageUrl, boolean isActionNotification) {

        // Check for empty push message
        if (message == null || message.length == 0) return;

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.setAction(Long.toString(System.currentTimeMillis()));

        final PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        mContext,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, "findmycar_channel_00");

        final Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        final int icon = R.mipmap.ic_launcher;

        // The small-notification path shows only message[0] as content text.
        showSmallNotification(mBuilder, idNotification, icon, title, message, timeStamp, resultPendingIntent, alarmSound, isActionNotification);

    }

    /**
     * Show text notification without image
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void showSmallNotification(NotificationCompat.Builder mBuilder, int idNotification, int icon, String title, String message, String timeStamp, PendingIntent resultPendingIntent, Uri alarmSound, boolean isActionNotification) {

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        // With the flag set, the notification uses inbox style and the shared id; with it cleared,
        // the work goes to showNotification, which uses BigTextStyle and the caller's id.
        if (Consts.appendNotificationMessages) {

            if (isActionNotification) {
                mBuilder.setPriority(Notification.PRIORITY_HIGH);
            }

            // setWhen(0) is followed by setWhen with the parsed timestamp, and the later call is
            // the one kept; a timestamp that fails to parse still gives 0.
            mBuilder.setSmallIcon(icon)
                    .setTicker(title)
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentIntent(resultPendingIntent)
                    .setContentText(message)
                    .setSound(alarmSound)
                    .setWhen(getTimeMilliSec(timeStamp))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setStyle(inboxStyle)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), icon));

            Notification notification = mBuilder.build();

            if (Consts.appendNotificationMessages) {
                // Inside this branch the flag is set, so id 100 is used and each new message
                // replaces the one before it.
                getManager().notify(100, notification);
            } else {
                getManager().notify(idNotification, notification);
            }

        } else {
            showNotification(mBuilder, idNotification, icon, title, message, timeStamp, resultPendingIntent, alarmSound, isActionNotification);
        }
    }

    /**
     * Show text notification without image
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void showSmallNotification(NotificationCompat.Builder mBuilder, int idNotification, int icon, String title, String[] message, String timeStamp, PendingIntent resultPendingIntent, Uri alarmSound, boolean isActionNotification) {

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        if (Consts.appendNotificationMessages) {

            if (isActionNotification) {
                mBuilder.setPriority(Notification.PRIORITY_HIGH);
            }

            mBuilder.setSmallIcon(icon)
                    .setTicker(title)
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentIntent(resultPendingIntent)
                    .setContentText(message[0])
                    .setSound(alarmSound)
                    .setWhen(getTimeMilliSec(timeStamp))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setStyle(inboxStyle)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), icon));

            Notification notification = mBuilder.build();

            Utils.logE(TAG, "Notificacion creada");

            if (Consts.appendNotificationMessages) {
                getManager().notify(100, notification);
            } else {
                getManager().notify(idNotification, notification);
            }

        }

    }

    /**
     * Show notification with text and image
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void showBigNotification(Bitmap bitmap, NotificationCompat.Builder mBuilder, int icon, String title, String message, String timeStamp, PendingIntent resultPendingIntent, Uri alarmSound) {
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        // Html.fromHtml strips markup for the expanded summary, e.g. "<b>Hi</b>" becomes "Hi",
        // while the collapsed content text keeps the raw message.
        bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
        bigPictureStyle.bigPicture(bitmap);

        Notification notification = mBuilder.setSmallIcon(R.drawable.ic_notification).setTicker(title).setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setContentText(message)
                .setSound(alarmSound)
                .setWhen(getTimeMilliSec(timeStamp))
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(bigPictureStyle)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), icon)).build();
        // The fixed id 101 means a new picture notification replaces the previous one.
        getManager().notify(101, notification);
    }

    /**
     * Show text notification without image
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification(NotificationCompat.Builder mBuilder, int idNotification, int icon, String title, String message, String timeStamp, PendingIntent resultPendingIntent, Uri alarmSound, boolean isActionNotification) {

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

        // The full message goes into the expanded text, so lines cut off in the collapsed view can
        // be read when expanded.
        bigTextStyle.bigText(message);

        // PRIORITY_HIGH matters only before Android 8.0; on later versions the channel's
        // importance decides.
        if (isActionNotification) {
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
        }

        Notification notification = mBuilder.setSmallIcon(R.drawable.ic_notification)
                .setTicker(title)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setContentText(message)
                .setSound(alarmSound)
                .setWhen(getTimeMilliSec(timeStamp))
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(bigTextStyle)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), icon))
                .build();

        getManager().notify(idNotification, notification);
    }

    /**
     * Connection or read failures throw IOException, which is logged and turned into null;
     * BitmapFactory also returns null when the bytes are not an image.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fetched on first use and cached for this instance.
     */
    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return (manager);
    }

    // Clearing notification tray
    public static void clearNotifications() {
        // Uses the application instance, so no caller context is needed; cancelAll removes every
        // notification this app has posted.
        NotificationManager notificationManager = (NotificationManager) MyApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancelAll();
    }

    // Clearing a single notification
    public static void clearNotification(int id) {
        NotificationManager notificationManager = (NotificationManager) MyApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(id);
    }

    /**
     * Parses with the same pattern the messaging service formats with, in the device's default
     * time zone; null or unparseable input gives 0, which the builder takes as the epoch.
     */
    public static long getTimeMilliSec(String timeStamp) {

        if (timeStamp == null) {
            return 0;
        }

        SimpleDateFormat format = null;
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = format.parse(timeStamp);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same rule as in MyFirebaseMessagingService: null, text blank after trimming, or the literal
     * "null" count as empty.
     */
    public boolean isStringNullOrEmpty(String strSource) {

        if (strSource == null) return true;

        if ("".equals(strSource.trim())) return true;

        if (" ".equals(strSource.trim())) return true;

        return "null".equals(strSource.trim());
    }
}
