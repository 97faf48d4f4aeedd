package com.talnoria.esocialbike.mobileapp.model.helpers.ui;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;

/**
 * Process-wide player of the bike alarm sound (the device's default alarm tone, looping). The
 * sound is started with handleAlarmSound(1) and stopped with handleAlarmSound(0). A snoozed alarm
 * stays silent until snooze(false) is called.
 */
public class MediaPlayerHelpers {

    private static final String TAG = MediaPlayerHelpers.class.getSimpleName();

    private static MediaPlayerHelpers instance;

    private final Context context;
    private MediaPlayer mediaPlayer;
    /**
     * True once the data source has been set and the player prepared.
     */
    private boolean prepared;
    private boolean snoozed;

    private MediaPlayerHelpers(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first call keeps the application context of the given context; later calls return the
     * same instance.
     */
    public static synchronized MediaPlayerHelpers getInstance(Context context) {
        if (instance == null) {
            instance = new MediaPlayerHelpers(context);
        }
        return instance;
    }

    /**
     * Creates the player if there is none yet. The alarm tone is loaded only when it is first
     * played, so screens that never ring pay nothing for it.
     */
    public void initMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            prepared = false;
        }
    }

    /**
     * 1 starts the looping alarm sound (unless it is playing or snoozed), 0 stops it. Other values
     * are ignored.
     */
    public void handleAlarmSound(int state) {
        if (state == 1) {
            if (!snoozed) {
                play();
            }
        } else if (state == 0) {
            stop();
        }
    }

    /**
     * Snoozing stops a ringing alarm and keeps later alarm events silent until snooze(false).
     */
    public void snooze(boolean snooze) {
        snoozed = snooze;
        if (snooze) {
            stop();
        }
    }

    public boolean isSnoozed() {
        return snoozed;
    }

    private void play() {
        initMediaPlayer();
        try {
            if (!prepared) {
                Uri alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                if (alarmUri == null) {
                    alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }
                mediaPlayer.reset();
                mediaPlayer.setDataSource(context, alarmUri);
                mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build());
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                prepared = true;
            }
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            // A missing or unreadable alarm tone leaves the alarm silent; the rest of the alarm
            // handling goes on.
            TalnoriaLogger.logError(TAG, "Unable to play the alarm sound", e);
            mediaPlayer.reset();
            prepared = false;
        }
    }

    private void stop() {
        if (mediaPlayer != null && prepared) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                // Rewinds so the next alarm starts from the beginning of the tone.
                mediaPlayer.seekTo(0);
            } catch (IllegalStateException e) {
                TalnoriaLogger.logError(TAG, "Unable to stop the alarm sound", e);
                mediaPlayer.reset();
                prepared = false;
            }
        }
    }
}
