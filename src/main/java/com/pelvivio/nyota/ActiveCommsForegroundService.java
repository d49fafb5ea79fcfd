package com.pelvivio.nyota;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import com.brilazo.app.R;

public class ActiveCommsForegroundService extends Service {

    public final LocalBinder mBinder = new LocalBinder();

    @Override
    public final IBinder onBind(final Intent intent) {
        return this.mBinder;
    }

    /**
     * Runs in the foreground for media playback with the ongoing notification of the background-service channel, so
     * the radio keeps playing while the app is in the background. onDestroy removes the notification.
     */
    public final void start() {
        Notification notification = new NotificationCompat.Builder(this, "com.pelvivio.comms")
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_logo_foreground)
                .setContentTitle("The comms radio is running in the background")
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build();
        ServiceCompat.startForeground(this, 2, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }

    /**
     * Removes the foreground notification, then stops the service before the superclass cleanup
     * runs.
     */
    @Override
    public final void onDestroy() {
        stopForeground(Service.STOP_FOREGROUND_REMOVE);
        stopSelf();
        super.onDestroy();
    }

    public final class LocalBinder extends Binder {
        public ActiveCommsForegroundService getService() {
            return ActiveCommsForegroundService.this;
        }
    }
}
