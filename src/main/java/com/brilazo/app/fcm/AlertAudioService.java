/*
 * Foreground service that plays an alert sound on the alarm stream and runs a vibration pattern,
 * both driven by extras on the start intent. Each onStartCommand first goes to the foreground,
 * then tears down any earlier player and vibration so a new start replaces the old one, then
 * starts whichever of audio and vibration the extras supply. The service stops itself on playback
 * completion, player error, a null intent, nothing to play, or an ACTION_STOP intent. onDestroy
 * releases the player, cancels vibration and restores any alarm volume it raised; a
 * savedAlarmVolume of -1 means the volume is unchanged.
 */
package com.brilazo.app.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;

/**
 * Foreground service that plays alert audio (ringtone + vibration).
 * <p>
 * Intent extras:
 *   - EXTRA_RINGTONE_URI: String URI of the sound (required to play audio)
 *   - EXTRA_VIBRATE_PATTERN: long[] vibration pattern (optional)
 *   - EXTRA_LOOP: boolean whether to loop the audio and vibration
 * <p>
 * To stop: call stop() or send an intent with ACTION_STOP.
 */
public class AlertAudioService extends Service {
    private static final String TAG = "AlertAudioService";
    /**
     * Matches the id that ForegroundServiceHelper passes, so both foreground paths post under the
     * same notification id.
     */
    private static final int FOREGROUND_NOTIFICATION_ID = 9999;

    public static final String EXTRA_RINGTONE_URI = "ringtone_uri";
    public static final String EXTRA_VIBRATE_PATTERN = "vibrate_pattern";
    public static final String EXTRA_LOOP = "loop";
    public static final String ACTION_STOP = "com.brilazo.app.fcm.AlertAudioService.STOP";

    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    private AudioManager audioManager;
    /**
     * -1 means the alarm volume has not been changed, and onDestroy restores only a saved value
     * other than -1.
     */
    private int savedAlarmVolume = -1;

    /**
     * Stops the service by sending a stop intent.
     */
    public static void stop(Context context) {
        Intent intent = new Intent(context, AlertAudioService.class);
        intent.setAction(ACTION_STOP);
        // Stopping goes through onStartCommand, which recognises ACTION_STOP before doing anything
        // else.
        context.startService(intent);
    }

    private void cancelVibration() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    private void playAudio(Uri uri, boolean loop) {
        try {
            mediaPlayer = new MediaPlayer();

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            mediaPlayer.setAudioAttributes(audioAttributes);
            mediaPlayer.setDataSource(this, uri);
            // While looping, MediaPlayer never reports completion, so a looping alert plays until
            // it is stopped or fails.
            mediaPlayer.setLooping(loop);

            mediaPlayer.setOnCompletionListener(mp -> {
                Log.i(TAG, "Playback complete");
                stopSelf();
            });

            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                Log.e(TAG, "MediaPlayer error: what=" + what + " extra=" + extra);
                stopSelf();
                // Returning true marks the error as handled, so the completion listener is not
                // also called.
                return true;
            });

            // prepare runs synchronously on the calling thread, and a bad URI or unreadable source
            // throws into the catch.
            mediaPlayer.prepare();
            mediaPlayer.start();

            Log.i(TAG, "Playing alert audio: " + uri + " (loop=" + loop + ")");
        }
        catch (Exception ex) {
            Log.e(TAG, "Failed to play alert audio", ex);
            stopSelf();
        }
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (Exception ex) {
                Log.w(TAG, "Error releasing MediaPlayer", ex);
            } finally {
                // release runs even if stop throws, and the field is cleared afterwards so repeat
                // calls do nothing.
                mediaPlayer.release();
            }
            mediaPlayer = null;
        }
    }

    private void startForegroundNotification() {
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0,
                new Intent(this, MainActivity.class),
                PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new Notification.Builder(this, NotificationUtils.GENERAL_CHANNEL_ID)
                .setContentTitle(getString(R.string.alert_audio_active))
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(pendingIntent)
                .build();

        // Earlier versions use the plain startForeground call, because the typed overload exists
        // only from API 29 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ supports specifying foreground service type
            try {
                ForegroundServiceHelper.startForegroundWithType(this, notification);
            } catch (Exception ex) {
                // Fallback if the type causes issues
                Log.e(TAG, "Failed to start foreground with media playback type, falling back", ex);
                startForeground(FOREGROUND_NOTIFICATION_ID, notification);
            }
        } else {
            startForeground(FOREGROUND_NOTIFICATION_ID, notification);
        }
    }

    private void startVibration(long[] pattern, boolean loop) {
        // Does nothing on devices without a vibrator, so only the audio part runs there.
        if (vibrator != null && vibrator.hasVibrator()) {
            VibrationEffect vibrationEffect;
            if (loop) {
                // A repeat index of 0 restarts the waveform from its start, while -1 plays it
                // once. For example, {0, 500, 250} waits 0 ms, vibrates 500 ms, then pauses 250
                // ms.
                vibrationEffect = VibrationEffect.createWaveform(pattern, 0);
            } else {
                vibrationEffect = VibrationEffect.createWaveform(pattern, -1);
            }
            vibrator.vibrate(vibrationEffect);
            Log.i(TAG, "Started vibration pattern (loop=" + loop + ")");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "Service destroying — cleaning up");
        releaseMediaPlayer();
        cancelVibration();

        // Restore alarm volume if we changed it
        if (savedAlarmVolume != -1 && audioManager != null) {
            Log.i(TAG, "Restoring alarm volume to " + savedAlarmVolume);
            // Puts back the volume saved on the first start, without showing volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedAlarmVolume, 0);
            savedAlarmVolume = -1;
        }

        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handle stop action
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            Log.i(TAG, "Received stop action");
            stopSelf();
            return START_NOT_STICKY;
        }

        // Runs before the null-intent check, so the notification is posted even when the service
        // then stops at once.
        startForegroundNotification();

        // Clears any earlier playback and vibration so that a new alert replaces the previous one
        // instead of overlapping it.
        releaseMediaPlayer();
        cancelVibration();

        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        String ringtoneUri = intent.getStringExtra(EXTRA_RINGTONE_URI);
        long[] vibratePattern = intent.getLongArrayExtra(EXTRA_VIBRATE_PATTERN);
        boolean loop = intent.getBooleanExtra(EXTRA_LOOP, false);

        // On Samsung devices, maximize alarm volume (remembering the original)
        if (Build.MANUFACTURER.equals("samsung")) {
            // The original is saved only once, so a second start while at max volume does not
            // overwrite it with the raised value.
            if (savedAlarmVolume == -1) {
                savedAlarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            }
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, maxVolume, 0);
        }

        if (ringtoneUri != null) {
            playAudio(Uri.parse(ringtoneUri), loop);
        }

        if (vibratePattern != null && vibratePattern.length > 0) {
            startVibration(vibratePattern, loop);
        }

        // If nothing to play, stop
        if (ringtoneUri == null && (vibratePattern == null || vibratePattern.length == 0)) {
            // With no URI and an empty or missing pattern, nothing was started, so the service
            // ends right away.
            stopSelf();
        }

        // Not sticky, so the system does not restart the service with a null intent after killing
        // it.
        return START_NOT_STICKY;
    }
}
