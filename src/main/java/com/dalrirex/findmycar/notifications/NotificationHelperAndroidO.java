/*
 * Creates the app's two notification channels on construction, for Android 8.0 and later:
 * "findmycar_channel_00" for ordinary notifications and "findmycar_channel_02" for parking-meter
 * alarms. NotificationUtils passes these same ids to its builders. Both channels are high
 * importance, with accent-colored lights, no vibration and a badge. They differ in name, sound
 * (default notification versus default alarm) and lock-screen visibility.
 */
package com.dalrirex.findmycar.notifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.dalrirex.findmycar.R;

@TargetApi(Build.VERSION_CODES.O)
public class NotificationHelperAndroidO extends ContextWrapper {

    private NotificationManager manager;

    public NotificationHelperAndroidO(Context ctx) {

        super(ctx);

        createChannel(ctx);

        createChannelAlarm(ctx);
    }

    public void createChannel(Context ctx) {
        String channelName = ctx.getString(R.string.app_name);
        NotificationChannel notificationChannel =
                new NotificationChannel("findmycar_channel_00", channelName, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableLights(true);
        // Context.getColor needs API 23, which the class's API 26 target covers.
        notificationChannel.setLightColor(ctx.getColor(R.color.colorAccent));
        notificationChannel.enableVibration(false);

        AudioAttributes att = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();

        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        notificationChannel
                .setSound(defaultSoundUri,
                        att);

        // VISIBILITY_PRIVATE hides the content on a secure lock screen, while the alarm channel
        // below uses PUBLIC so that its text shows.
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        notificationChannel.setShowBadge(true);

        // If a channel with this id already exists, only its name and description change; the
        // sound, lights and vibration set above stay as first created, so editing them here does
        // not affect installed channels.
        getManager().createNotificationChannel(notificationChannel);

    }

    public void createChannelAlarm(Context ctx) {

        String channelName = ctx.getString(R.string.nav_parking_meter);

        NotificationChannel alarmChannel =
                new NotificationChannel("findmycar_channel_02", channelName, NotificationManager.IMPORTANCE_HIGH);
        alarmChannel.enableLights(true);
        alarmChannel.setLightColor(ctx.getColor(R.color.colorAccent));
        alarmChannel.enableVibration(false);

        AudioAttributes att = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();

        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_ALARM);

        alarmChannel
                .setSound(defaultSoundUri,
                        att);

        alarmChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        alarmChannel.setShowBadge(true);

        getManager().createNotificationChannel(alarmChannel);
    }

    /**
     * Fetched on first use and cached, so both channel calls share one manager.
     */
    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return (manager);
    }
}
