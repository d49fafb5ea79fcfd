package com.brilazo.app.alerts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;

import com.brilazo.app.R;
import com.brilazo.app.api.Active911ApiService;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.shared.Active911Application;

import com.pelvivio.nyota.ActiveCommsForegroundService;

import org.robolectric.Robolectric;
import standin.ApiStandIn;
import standin.JobSchedulerStandIn;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the alert tests: a signed-in device 1001-ABCD, and the API work the app enqueues (Robolectric's job
 * scheduler drops the work items) run the way Active911ApiService runs it.
 */
public final class AlertsTestSupport {
    private AlertsTestSupport() {}

    /** Keeps the work items the app enqueues for its JobIntentServices. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class ShadowWorkQueue extends JobSchedulerStandIn {
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            synchronized (work) { work.add(item.getIntent()); }
            return android.app.job.JobScheduler.RESULT_SUCCESS;
        }
    }

    public static void signIn() {
        // The app's process-wide singletons outlive each test's Application in Robolectric's class loader: dropped as a
        // new process would start without them, and the Application's model made anew.
        try {
            for (String[] f : new String[][]{{"com.brilazo.app.model.Active911Singleton", "_instance"},
                    {"com.brilazo.app.api.Active911Api", "_instance"}, {"com.brilazo.app.api.XmppSingleton", "_instance"},
                    {"com.pelvivio.nyota.ActiveCommsModule", "instance"}}) {
                java.lang.reflect.Field s = Class.forName(f[0]).getDeclaredField(f[1]);
                s.setAccessible(true);
                s.set(null, null);
            }
            java.lang.reflect.Field model = Active911Application.class.getDeclaredField("mModel");
            model.setAccessible(true);
            model.set(null, Active911Singleton.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        synchronized (ShadowWorkQueue.work) { ShadowWorkQueue.work.clear(); }
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("active911_connected", app.getString(R.string.pref_val_connected_true))
                .putString("active911_device_id", "1001-ABCD")
                // The push token FCM gave the app (onNewToken), so a call home that finds the device unregistered re-registers it.
                .putString("active911_registration_id", "fcm-token-1001").putString("active911_app_version_name", "1.15.0.606").commit();
        // A device has an ANDROID_ID; Robolectric's has none.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5eed00a1e2750001");
        // Android hands a bound service's binder to the caller; Robolectric needs to be told it.
        Intent comms = new Intent(app, ActiveCommsForegroundService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(comms, comms.getComponent(),
                Robolectric.buildService(ActiveCommsForegroundService.class, comms).create().get().onBind(comms));
    }

    /** Runs the queued API work (and the work it queues) through Active911ApiService's task, idling the main looper. */
    public static void runApiWork() {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            synchronized (ShadowWorkQueue.work) {
                if (ShadowWorkQueue.work.isEmpty()) return;
                next = ShadowWorkQueue.work.remove(0);
            }
            if (Active911ApiService.class.getName().equals(next.getComponent().getClassName())) {
                new Active911ApiService.ApiCallTask(next).run();
            }
        }
    }

    /** Starts the API stand-in with the seed's alerts received in the last minutes (the list keeps 3 days), signed in. */
    public static ApiStandIn startWithRecentAlerts() throws Exception {
        ApiStandIn api = ApiStandIn.start();
        long now = System.currentTimeMillis() / 1000;
        api.find("alerts", "id", 9001).addProperty("timestamp", now - 600);
        api.find("alerts", "id", 9002).addProperty("timestamp", now - 300);
        signIn();
        return api;
    }

    /** Clicks the action bar (or action mode) button of a menu item. */
    public static void clickActionItem(Activity activity, int itemId) {
        shadowOf(Looper.getMainLooper()).idle();
        View item = find(activity.getWindow().getDecorView(), itemId);
        if (item == null) throw new AssertionError("no action item " + activity.getResources().getResourceName(itemId));
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown TextViews of an activity, in view order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static View find(View v, int itemId) {
        if (v instanceof ActionMenuItemView && v.isShown() && ((ActionMenuItemView) v).getItemData().getItemId() == itemId) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), itemId);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Calls home (as the app's sync does) and runs the work. */
    public static void sync() {
        Active911Application.callHome();
        runApiWork();
    }
}
