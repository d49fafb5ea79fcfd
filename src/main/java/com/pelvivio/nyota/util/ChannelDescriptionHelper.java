/*
 * Gives a notification channel a fixed description for unexpected-disconnect notifications, which
 * users see in the system notification settings.
 */
package com.pelvivio.nyota.util;

import android.app.NotificationChannel;

public class ChannelDescriptionHelper
{
    public static void setDisconnectDescription(NotificationChannel notificationChannel)
    {
        String description = "Channel for Unexpected Disconnect notifications";
        notificationChannel.setDescription(description);
    }
}
