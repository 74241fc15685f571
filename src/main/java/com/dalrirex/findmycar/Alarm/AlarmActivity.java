/*
 * Shows a full-screen alarm that turns the screen on over the lock screen and loops the default
 * alarm sound. It looks up the stored alarm whose id came in the launch intent. The discard button
 * and the back key both go through discardAlarm. There a one-shot alarm is cancelled and saved as
 * inactive, and a repeating one is cancelled and armed again through AlarmReceiver. Then the sound
 * stops and the screen finishes. onDestroy releases the player and closes the Realm instance that
 * onCreate opened.
 */
package com.dalrirex.findmycar.Alarm;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dalrirex.findmycar.R;
import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.findmycar.objects.ObjectAlarms;

import io.realm.Realm;
import io.realm.RealmQuery;

public class AlarmActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "AlarmActivity";
    private MediaPlayer mp;
    private ObjectAlarms alarmReceived;
    private LinearLayout buttonDiscard;
    private int maxVolume = 80;
    private Realm realm;
    /**
     * -1 means no weekday came with the intent; discardAlarm re-arms a repeating alarm only when
     * this holds a real Calendar day.
     */
    private int dayToRepeat = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags wake the screen and show this activity above the keyguard, so the alarm is
        // visible while the phone is locked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_alarm);
        getSupportActionBar().hide();

        buttonDiscard = findViewById(R.id.buttonDiscard);
        buttonDiscard.setOnClickListener(this);

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (notification != null) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Raises the media stream by passing index 100 to AudioManager; flags 0 shows no
            // volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 100, 0);
            // MediaPlayer.create returns null when the sound cannot be prepared, which is why mp
            // is checked before use and in every later call.
            mp = MediaPlayer.create(this, notification);

            if (mp != null) {
                try {
                    mp.setVolume(1.0f, 1.0f);
                    // Looping keeps the sound playing until discardAlarm stops it or onDestroy
                    // releases the player.
                    mp.setLooping(true);
                    Utils.logE(TAG, "Playing sound...");
                    mp.start();
                } catch (Exception ex) {
                    Utils.logE(TAG, "Error al hacer sonar la alarma: " + ex.toString());
                }
            }
        }

        // AlarmReceiver.onReceive puts these extras; day_to_repeat is only present for alarms
        // armed per weekday.
        int idAlarm = getIntent().getIntExtra("id_alarm", -1);
        dayToRepeat = getIntent().getIntExtra("day_to_repeat", -1);

        if (idAlarm != -1) {
            // The found object is a managed Realm object. It may only be modified inside a write
            // transaction, as discardAlarm does, and is read until onDestroy closes this instance.
            realm = Realm.getDefaultInstance();
            RealmQuery<ObjectAlarms> realmQuery = realm.where(ObjectAlarms.class);
            realmQuery.equalTo("idAlarm", idAlarm);
            ObjectAlarms alarms = realmQuery.findFirst();
            // If no alarm matches, alarmReceived stays null and discarding only stops the sound
            // and closes the screen.
            if (alarms != null) {
                alarmReceived = alarms;
            }
        }
    }

    private void discardAlarm() {
        if (alarmReceived != null) {
            // An empty repeat-day list marks a one-shot alarm, which must not fire again, so it is
            // saved as inactive.
            if (alarmReceived.getRepeatDays().size() == 0) {
                AlarmReceiver alarmReceiver = new AlarmReceiver(this, alarmReceived);
                alarmReceiver.cancelAlarm(AlarmActivity.this, alarmReceived.getIdAlarm(), false);
                // The write uses its own default instance, closed right after the commit; the
                // instance opened in onCreate stays open until onDestroy.
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                alarmReceived.setActive(false);
                realm.insertOrUpdate(alarmReceived);
                realm.commitTransaction();
                realm.close();
            } else if (alarmReceived != null && dayToRepeat != -1) {
                Utils.logE(TAG, "Hora de la alarma actual: " + alarmReceived.getHour());
                AlarmReceiver alarmReceiver = new AlarmReceiver(this, alarmReceived);
                alarmReceiver.cancelAlarm(AlarmActivity.this, alarmReceived.getIdAlarm(), false);
                alarmReceiver.setAlarm(false);
                Utils.logE(TAG, "Alarma creada desde el Alarm Activity");

            }

        }
        // Only stops playback here; the player is released in onDestroy.
        if (mp != null)
            mp.stop();
        AlarmActivity.this.finish();
    }

    @Override
    protected void onDestroy() {
        // Also on recreation (rotation), where the new screen starts its own player.
        if (mp != null)
            mp.release();
        if (realm != null)
            realm.close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does not just leave the screen; it dismisses the alarm exactly like the button.
        discardAlarm();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonDiscard:
                discardAlarm();
                break;
        }
    }
}
