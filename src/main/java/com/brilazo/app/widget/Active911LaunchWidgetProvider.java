/*
 * Draws every placed launch widget as an icon with a number and a tap that opens the splash
 * screen. The number is the count of unread alerts across all agencies, computed from the model
 * each time the widget is drawn. Redraws come either from the system through onUpdate or from the
 * app calling updateWidgets, and both go through render.
 */
package com.brilazo.app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.collection.SparseArrayCompat;

import com.brilazo.app.R;
import com.brilazo.app.SplashScreenActivity;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.model.type.DbAgency;
import com.brilazo.app.model.type.DbAlert;
import com.brilazo.app.shared.Active911Application;
import com.brilazo.app.util.WidgetIconUtil;

/**
 * Home-screen shortcut that opens the app and shows the number of unread alerts as a badge on the
 * icon.
 */
public class Active911LaunchWidgetProvider extends AppWidgetProvider {

    /** Redraws every placed launch widget; called whenever alerts or their read state change. */
    public static void updateWidgets() {
        Context context = Active911Application.getInstance();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Asks for every placed instance of this provider, because the app-side call is not given
        // any widget ids.
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, Active911LaunchWidgetProvider.class));
        render(context, manager, ids);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        render(context, appWidgetManager, appWidgetIds);
    }

    private static void render(Context context, AppWidgetManager manager, int[] ids) {
        // No widgets are placed, so nothing is drawn and the alerts are not counted.
        if (ids == null || ids.length == 0) {
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_launch);
        // The count is shown as text, so zero unread alerts still draws a "0" on the icon.
        views.setImageViewBitmap(R.id.launch_widget_icon, WidgetIconUtil.createTextIcon(String.valueOf(countUnreadAlerts())));
        Intent open = new Intent(context, SplashScreenActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every widget share one PendingIntent.
        views.setOnClickPendingIntent(R.id.launch_widget_icon,
                PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        manager.updateAppWidget(ids, views);
    }

    private static int countUnreadAlerts() {
        Active911Singleton model = Active911Application.getModel();
        SparseArrayCompat<DbAgency> agencies = model.getAgencies();
        int unread = 0;
        for (int i = 0; i < agencies.size(); i++) {
            // Alerts are fetched per agency using the agency's key, so alerts of agencies that are
            // not in the model are not counted.
            SparseArrayCompat<DbAlert> alerts = model.getAlerts(agencies.keyAt(i));
            for (int j = 0; j < alerts.size(); j++) {
                if (!alerts.valueAt(j).read) {
                    unread++;
                }
            }
        }
        return unread;
    }
}
