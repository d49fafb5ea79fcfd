package com.brilazo.app.alerts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;

import com.brilazo.app.R;
import com.brilazo.app.account.Host;
import com.brilazo.app.shared.Active911Application;

import org.robolectric.Robolectric;
import standin.ApiStandIn;
import standin.Start;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Helpers for the alert tests: a signed-in device 1001-ABCD, and waiting for the app's own work (the API work it
 * enqueues runs through the job-scheduler stand-in and the app's own thread pool).
 */
public final class AlertsTestSupport {
    private AlertsTestSupport() {}

    public static void signIn() {
        try {
            Host.freshProcess();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("active911_connected", app.getString(R.string.pref_val_connected_true))
                .putString("active911_device_id", "1001-ABCD")
                // The push token FCM gave the app (onNewToken), so a call home that finds the device unregistered re-registers it.
                .putString("active911_registration_id", "fcm-token-1001").putString("active911_app_version_name", "1.15.0.606").commit();
        // A device has an ANDROID_ID; Robolectric's has none.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5eed00a1e2750001");
        // Android hands a bound service's binder to the caller; Robolectric needs to be told it.
        try { Start.bindableServices(app); } catch (Exception e) { throw new AssertionError(e); }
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

    /** Calls home (as the app's sync does) until the condition holds. */
    public static void sync(Supplier<Boolean> done) {
        Active911Application.callHome();
        Host.awaitTrue(done);
    }
}
