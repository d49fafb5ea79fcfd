package com.pelvivio.nyota;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class ActiveCommsForegroundService extends Service {

    public final LocalBinder mBinder = new LocalBinder();

    @Override
    public final IBinder onBind(final Intent intent) {
        return this.mBinder;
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
