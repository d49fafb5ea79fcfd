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
import com.brilazo.app.api.Active911Api;
import com.brilazo.app.api.Active911ApiService;
import com.brilazo.app.model.type.DbAgency;
import com.brilazo.app.shared.Active911Application;

/**
 * Home-screen switch for duty. It shows whether the device is on duty and, when tapped, sets the
 * shift of every agency to the other state. A "Duty Update" broadcast carries the shift that was
 * just set for all agencies; any other broadcast redraws from the agencies' stored shifts.
 */
public class Active911DutyWidgetProvider extends AppWidgetProvider {

    public static final String DUTY_UPDATE_ACTION = "Duty Update";
    public static final String DUTY_UPDATE_VALUE_EXTRA = "Duty Update Value";
    private static final String TOGGLE_DUTY_ACTION = "com.brilazo.app.widget.TOGGLE_DUTY";
    private static final String SHIFT_ON = DbAgency.SHIFT_VALUES[0];
    private static final String SHIFT_OFF = DbAgency.SHIFT_VALUES[1];

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DUTY_UPDATE_ACTION.equals(action)) {
            render(context, intent.getStringExtra(DUTY_UPDATE_VALUE_EXTRA));
        } else if (TOGGLE_DUTY_ACTION.equals(action)) {
            Intent change = new Intent(context, Active911ApiService.class);
            change.putExtra(Active911Api.ACTION_EXTRA, Active911Api.CHANGE_SHIFT_ACTION);
            change.putExtra(Active911Api.SHIFT_AGENCY_ID_EXTRA, "all");
            change.putExtra(Active911Api.SHIFT_VALUE_EXTRA, isOnDuty(null) ? SHIFT_OFF : SHIFT_ON);
            Active911ApiService.enqueueWork(change);
        } else if (action == null) {
            render(context, null);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        render(context, null);
    }

    /**
     * @param shift the shift just set for all agencies, or null to read the agencies' shifts.
     */
    private void render(Context context, String shift) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, Active911DutyWidgetProvider.class));
        if (ids == null || ids.length == 0) {
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_duty);
        boolean onDuty = isOnDuty(shift);
        views.setTextViewText(R.id.duty_widget_status, context.getString(onDuty ? R.string.on_duty : R.string.off_duty));
        views.setInt(R.id.duty_widget_status, "setBackgroundResource", onDuty ? R.color.successGreen : R.color.mid_grey);
        Intent toggle = new Intent(context, Active911DutyWidgetProvider.class).setAction(TOGGLE_DUTY_ACTION);
        views.setOnClickPendingIntent(R.id.duty_widget_status,
                PendingIntent.getBroadcast(context, 0, toggle, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        manager.updateAppWidget(ids, views);
    }

    /** On duty when the given shift is "on", or with no shift given, when any agency's shift is. */
    private static boolean isOnDuty(String shift) {
        if (shift != null) {
            return SHIFT_ON.equals(shift);
        }
        SparseArrayCompat<DbAgency> agencies = Active911Application.getModel().getAgencies();
        for (int i = 0; i < agencies.size(); i++) {
            if (SHIFT_ON.equals(agencies.valueAt(i).shift)) {
                return true;
            }
        }
        return false;
    }
}
