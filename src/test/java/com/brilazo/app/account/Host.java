package com.brilazo.app.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilazo.app.R;
import com.brilazo.app.api.Active911ApiService;
import com.brilazo.app.api.XmppSingleton;
import com.brilazo.app.fcm.A911FirebaseMessagingService;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.mvvm.model.access.remote.HttpQueue;
import com.brilazo.app.mvvm.ui.activation.ActivationActivity;
import com.brilazo.app.shared.Active911Application;
import com.pelvivio.nyota.ActiveCommsModule;

import androidx.core.app.JobIntentService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiStandIn;
import standin.JobSchedulerStandIn;
import standin.Start;

/**
 * The host's part in the account tests: the API stand-in running, the device's ANDROID_ID, FCM's new token, typing and
 * clicking, and waiting for the app's own work.
 */
public abstract class Host {
    protected ApiStandIn api;

    @Before
    public void device() throws Exception {
        freshProcess();
        api = ApiStandIn.start();
        // A device has an ANDROID_ID (a random 64-bit number per app signing key and user); Robolectric's has none.
        Settings.Secure.putString(Active911Application.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID,
                String.format("%016x", new SecureRandom().nextLong()));
        // Android creates a bound service and hands its binder to the caller; Robolectric hands over null unless told.
        Start.bindableServices(Active911Application.getInstance());
    }

    @After
    public void stop() throws Exception {
        endProcess();
        api.stop();
    }

    /** The singletons dropped by freshProcess, kept reachable: collected, Active911Singleton's finalizer would close the database its successor uses. */
    private static final List<Object> dropped = new ArrayList<>();

    /**
     * Each test gets a new Application, but the app's process-wide singletons (static fields) outlive it in Robolectric's
     * class loader: dropped here as a new process would start without them, and the Application's model made anew. In a
     * process they live until it ends, so the dropped ones are kept. JobIntentService's work enqueuers (holding an earlier
     * test's job scheduler) are dropped too, and any work an earlier test left running is stopped (stopWork). The comms
     * module is left empty rather than null, as its realtime link's retry threads read it.
     */
    public static void freshProcess() throws Exception {
        stopWork();
        String[][] singletons = {{"com.brilazo.app.model.Active911Singleton", "_instance"},
                {"com.brilazo.app.api.Active911Api", "_instance"}, {"com.brilazo.app.api.XmppSingleton", "_instance"},
                {"com.brilazo.app.mvvm.model.access.remote.HttpQueue", "INSTANCE"},
                {"com.brilazo.app.mvvm.model.access.remote.HttpAccess", "INSTANCE"},
                {"com.brilazo.app.mvvm.model.DeviceModel", "_INSTANCE"},
                {"com.brilazo.app.mvvm.model.SubscriptionModel", "_INSTANCE"},
                {"com.pelvivio.nyota.persistence.LocalPersistenceService", "instance"}};
        for (String[] s : singletons) setStatic(Class.forName(s[0]), s[1], null);
        setStatic(ActiveCommsModule.class, "instance", new ActiveCommsModule());
        setStatic(Active911Application.class, "mModel", Active911Singleton.getInstance());
        ((Map<?, ?>) field(JobIntentService.class, "sClassWorkEnqueuer").get(null)).clear();
    }

    /**
     * The app's work ends with the test, as with its process: its API calls are waited out first (an answer coming later
     * would reach the next test, even its set-up before freshProcess), then the rest is stopped.
     */
    public static void endProcess() throws Exception {
        awaitCallsDone();
        stopWork();
    }

    /**
     * Stops the app's work as its process's end would: the API calls' pool is dropped and waited out (not interrupted:
     * Robolectric's SQLite turns an interrupt into a RuntimeException, on which Mixpanel's crash handler ends the process),
     * Volley's requests are cancelled, the chat ping timer, chat link and chat timeout stop, and the comms realtime link.
     * The app's other timer tasks are cancelled too: BackgroundLocationService stops itself 2 s after an activity resumes,
     * and run after the test, that task would reach a host that is gone and its exception would end the test JVM.
     */
    private static void stopWork() throws Exception {
        ThreadPoolExecutor calls = (ThreadPoolExecutor) field(Active911ApiService.class, "mApiCallThreadPool").get(null);
        field(Active911ApiService.class, "mApiCallThreadPool").set(null, null);
        if (calls != null) {
            calls.shutdown();
            calls.awaitTermination(60, TimeUnit.SECONDS);
        }
        if (field(HttpQueue.class, "INSTANCE").get(null) instanceof HttpQueue queue) {
            queue.getRequestQueue().cancelAll(r -> true);
            queue.getRequestQueue().stop();
        }
        if (field(Active911Application.class, "mChatPingTimer").get(null) instanceof Timer ping) ping.cancel();
        field(Active911Application.class, "mChatPingTimer").set(null, null);
        if (field(XmppSingleton.class, "_instance").get(null) instanceof XmppSingleton chat) {
            for (String end : new String[]{"cancelTimer", "closeChat"}) {
                Method m = XmppSingleton.class.getDeclaredMethod(end);
                m.setAccessible(true);
                m.invoke(chat);
            }
        }
        if (ActiveCommsModule.instance != null && ActiveCommsModule.instance.xmppClient != null) {
            ActiveCommsModule.instance.xmppToken = null;
            ActiveCommsModule.instance.xmppClient.disconnectXMPP();
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!t.getClass().getName().equals("java.util.TimerThread")) continue;
            Object queue = field(t.getClass(), "queue").get(t);
            synchronized (queue) {
                for (Object task : (Object[]) field(queue.getClass(), "queue").get(queue)) {
                    if (task != null && task.getClass().getName().matches("com\\.(brilazo|pelvivio)\\..*")) ((TimerTask) task).cancel();
                }
            }
        }
    }

    private static Field field(Class<?> c, String name) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void setStatic(Class<?> c, String field, Object value) throws ReflectiveOperationException {
        Field f = field(c, field);
        if (f.get(null) != null) dropped.add(f.get(null));
        f.set(null, value);
    }

    protected static SharedPreferences prefs() { return PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance()); }

    /** FCM hands the app a new registration token. */
    protected static void newToken(String token) {
        Robolectric.buildService(A911FirebaseMessagingService.class).create().get().onNewToken(token);
    }

    /**
     * Runs the main thread's work until the value is non-null (at most 60 s; the app's requests run on its own threads).
     * The value is read after the main thread has handled what was posted to it, so the screen has caught up with it.
     */
    public static <T> T await(Supplier<T> value) { return await(value, 60000); }

    /** As await, for at most the given time. */
    public static <T> T await(Supplier<T> value, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null) return v;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Runs the main thread's work until the condition holds, as await. */
    public static void awaitTrue(Supplier<Boolean> condition) { await(() -> condition.get() ? true : null); }

    /**
     * Waits until the app's API calls are all done and the main thread's work has started no new one: the work it enqueued
     * (handed on by the job-scheduler stand-in's worker) and the calls that run side by side on Active911ApiService's
     * thread pool, with none done since the check before.
     */
    public static void awaitCallsDone() throws Exception {
        ThreadPoolExecutor jobs = (ThreadPoolExecutor) field(JobSchedulerStandIn.class, "worker")
                .get(Shadow.extract(Active911Application.getInstance().getSystemService(JobScheduler.class)));
        Field pool = field(Active911ApiService.class, "mApiCallThreadPool");
        long[] before = {-1};
        awaitTrue(() -> {
            ThreadPoolExecutor calls;
            try { calls = (ThreadPoolExecutor) pool.get(null); } catch (IllegalAccessException e) { throw new AssertionError(e); }
            long done = jobs.getCompletedTaskCount() + (calls == null ? 0 : calls.getCompletedTaskCount());
            boolean idle = done == jobs.getTaskCount() + (calls == null ? 0 : calls.getTaskCount()) && done == before[0];
            before[0] = done;
            return idle;
        });
    }

    static String pref(String key) { return prefs().getString(key, null); }

    /** All texts in a view tree, one a line. */
    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** Waits until the dialog shown last shows the text. */
    static Dialog awaitDialog(String text) {
        return await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text) ? d : null;
        });
    }

    /** Waits until the activity's screen shows the text. */
    static void awaitScreen(Activity a, String text) {
        awaitTrue(() -> texts(a.getWindow().getDecorView()).contains(text));
    }

    static Intent nextStarted(Activity a) { return await(() -> shadowOf(a).getNextStartedActivity()); }

    protected static <A extends Activity> A show(Class<A> activity, Intent intent) {
        A a = Robolectric.buildActivity(activity, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static void type(Activity a, int id, String text) { ((TextView) a.findViewById(id)).setText(text); }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activation screen with a device code typed in and sent. */
    static ActivityController<ActivationActivity> enterDeviceCode(String code) {
        ActivityController<ActivationActivity> a = Robolectric.buildActivity(ActivationActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        type(a.get(), R.id.registration_device_code_input, code);
        click(a.get(), R.id.registration_device_code_enter_button);
        return a;
    }

    /** The screen the activation screen opens next; as on Android, the activation screen pauses as that one opens. */
    static Intent leave(ActivityController<ActivationActivity> a) {
        Intent next = nextStarted(a.get());
        a.pause();
        return next;
    }

    /** Activates device 1001 with a push token, as a user would on the activation screen, until it is connected; the screen it opens next. */
    protected static Intent activate() {
        newToken("fcm-token-1");
        return leave(enterDeviceCode("1001-ABCD"));
    }

    /** The activation screen's login with e-mail and password (opened by tapping its banner), filled in and sent. */
    static ActivationActivity logIn(String email, String password) {
        ActivationActivity a = show(ActivationActivity.class, null);
        ((ViewGroup) a.findViewById(R.id.feedbackBanner)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (email != null) {
            type(a, R.id.edit_email, email);
            type(a, R.id.edit_password, password);
            click(a, R.id.login_button);
        }
        return a;
    }
}
