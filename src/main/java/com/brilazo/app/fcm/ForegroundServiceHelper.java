/*
 * Holds calls to API 29 methods in their own class, which callers reach only behind a version
 * check. startForegroundWithType posts the service notification as a media-playback foreground
 * service under id 9999. setMandatorySystemGestureInsets forwards the given insets to a
 * WindowInsets builder.
 */
package com.brilazo.app.fcm;

import android.app.Notification;
import android.content.pm.ServiceInfo;
import android.graphics.Insets;
import android.os.Build;
import android.view.WindowInsets;

import androidx.annotation.RequiresApi;

/**
 * Helper to call APIs that require API level 29+.
 */
final class ForegroundServiceHelper {
    @RequiresApi(api = Build.VERSION_CODES.Q)
    static void startForegroundWithType(AlertAudioService service, Notification notification) {
        service.startForeground(9999, notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    static void setMandatorySystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setMandatorySystemGestureInsets(insets);
    }
}
