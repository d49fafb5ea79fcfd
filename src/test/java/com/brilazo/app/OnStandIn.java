package com.brilazo.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.ListPreference;

import com.brilazo.app.api.Active911Api;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.shared.Active911Application;
import com.pelvivio.nyota.ActiveCommsForegroundService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.ApiStandIn;

/**
 * Test helper: the app on the API stand-in, registered as a seed device. Tests using it run with
 * {@code @Config(shadows = OnStandIn.DeliverOnHandler.class)}; enqueued work runs through standin.JobSchedulerStandIn.
 */
public final class OnStandIn {
    private OnStandIn() { }

    /**
     * Android delivers a ResultReceiver's result through the Handler it was made with; Robolectric's shadow calls
     * it on the sending thread. With this shadow, which implements nothing, ResultReceiver's own code runs.
     */
    @Implements(ResultReceiver.class)
    public static class DeliverOnHandler { }

    /**
     * Starts the stand-in and registers the app as the given device through the Application, as activation does.
     * The app's singletons outlive a test's Application, so they are made anew for this one.
     */
    public static ApiStandIn start(String deviceCode) throws Exception { return start(deviceCode, api -> { }); }

    /** The same, with the stand-in's state set up by the test before the app registers. */
    public static ApiStandIn start(String deviceCode, Consumer<ApiStandIn> state) throws Exception {
        for (Class<?> c : new Class<?>[]{Active911Singleton.class, Active911Api.class}) {
            Field f = c.getDeclaredField("_instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // JobIntentService keeps the first test's JobScheduler per service; this test's one is to take the work.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
        Field model = Active911Application.class.getDeclaredField("mModel");
        model.setAccessible(true);
        model.set(null, Active911Singleton.getInstance());

        // Android gives every app an ANDROID_ID; Robolectric's host leaves it unset.
        Settings.Secure.putString(Active911Application.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Binding answers with the service's own binder, as Android does (Robolectric's default binder is null).
        Service comms = Robolectric.buildService(ActiveCommsForegroundService.class).create().get();
        shadowOf(Active911Application.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName(Active911Application.getInstance(), ActiveCommsForegroundService.class), comms.onBind(null));
        ApiStandIn api = ApiStandIn.start();
        state.accept(api);
        SharedPreferences prefs = prefs();
        prefs.edit().putString("active911_device_id", deviceCode).putString("active911_registration_id", "push-token-1")
                .putString("active911_app_version_name", "1.0").commit();
        Active911Application.getInstance().register(prefs);
        String connected = Active911Application.getInstance().getString(R.string.pref_val_connected_true);
        await(() -> connected.equals(prefs.getString("active911_connected", ""))
                && prefs.getBoolean("finished_reregistering_device", false));
        return api;
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());
    }

    /** Runs posted work until the condition holds (at most 10 s). */
    public static void await(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
        fail("condition not reached in 10 s");
    }

    /** Opens the main screen (on settings, when asked) and returns it. */
    public static MainActivity mainScreen(boolean settings) {
        Intent intent = new Intent(Active911Application.getInstance(), MainActivity.class);
        if (settings) intent.putExtra("show_settings_on_launch", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Picks a value of a list preference the way its dialog does on OK. */
    public static void choose(ListPreference preference, String value) {
        if (preference.callChangeListener(value)) preference.setValue(value);
    }

    /** The fragment the navigation host shows. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(MainActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return (T) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
