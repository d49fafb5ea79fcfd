/*
 * Wraps a lookup by fixed id that returns whatever NotificationManager.getNotificationChannel
 * gives back, including null when no channel has that id.
 */
package com.pelvivio.nyota.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public class AvailabilityChannelLookup
{
    /**
     * Finds the notification channel with the id "com.google.android.gms.availability".
     */
    public static NotificationChannel findAvailabilityChannel(NotificationManager manager)
    {
        return manager.getNotificationChannel("com.google.android.gms.availability");
    }
}
