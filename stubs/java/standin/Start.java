// The program's start on this machine: does the host's part the way Android would, with Robolectric as the host.
// Run on demand: mvn -B -o test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
// Robolectric creates the manifest's Application and runs its onCreate; this then starts the manifest's launcher
// activity, then the activity that one starts, prints which screen shows and saves a picture of it under target/.
// The stand-ins of stubs/ (the app's HTTP API, the comms REST API and the XMPP servers) run meanwhile.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ApiStandIn api = ApiStandIn.start();
        CommsStandIn comms = CommsStandIn.start(api);
        XmppStandIn xmpp = XmppStandIn.start();
        comms.xmpp = xmpp;
        api.xmpp = xmpp;
        try {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + app.getClass().getName());
            // A device has an ANDROID_ID (a random 64-bit number per app signing key and user); Robolectric's has none.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                    String.format("%016x", new SecureRandom().nextLong()));
            // A device reports the OpenGL ES version it draws with (3.0 here, as maps need); Robolectric's reports none.
            ConfigurationInfo gl = new ConfigurationInfo();
            gl.reqGlEsVersion = 0x30000;
            shadowOf(app.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gl);

            bindableServices(app);
            // FCM hands a new install its push token, which registration needs; there is no FCM server here.
            Robolectric.buildService(com.brilazo.app.fcm.A911FirebaseMessagingService.class).create().get()
                    .onNewToken(String.format("fcm-%016x", new SecureRandom().nextLong()));

            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity first = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
            System.out.println("Launcher activity: " + first.getClass().getName());

            Activity screen = first;
            Intent next = shadowOf(first).getNextStartedActivity();
            if (next != null) {
                screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            }
            // -Dstart.deviceCode=<code>: the user types a device code on the activation screen and sends it.
            String code = System.getProperty("start.deviceCode");
            if (code != null && screen.findViewById(com.brilazo.app.R.id.registration_device_code_input) != null) {
                ((android.widget.TextView) screen.findViewById(com.brilazo.app.R.id.registration_device_code_input)).setText(code);
                screen.findViewById(com.brilazo.app.R.id.registration_device_code_enter_button).performClick();
                for (long end = System.currentTimeMillis() + 30000; (next = shadowOf(screen).getNextStartedActivity()) == null
                        && System.currentTimeMillis() < end; Thread.sleep(20)) {
                    shadowOf(Looper.getMainLooper()).idle();
                }
                if (next != null) screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            }
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Screen shown: " + describe(screen));

            // Robolectric draws only with native graphics (-Drobolectric.graphicsMode=NATIVE), which it has for x86-64 Linux.
            if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
                File picture = new File("target", "start-" + screen.getClass().getSimpleName() + ".png");
                save(screen.getWindow().getDecorView(), picture);
                System.out.println("Picture: " + picture.getAbsolutePath());
            }
        } finally {
            xmpp.stop();
            api.stop();
        }
    }

    /**
     * Android creates a service when it is bound and hands its binder to the caller; Robolectric hands over null
     * unless told the binder. Each manifest service is created here and the binder of each that gives one registered.
     * Returns the services created (the tests' device set-ups call this too).
     */
    public static List<Service> bindableServices(Application app) throws Exception {
        List<Service> created = new ArrayList<>();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        for (ServiceInfo service : info.services) {
            Class<? extends Service> cls = Class.forName(service.name).asSubclass(Service.class);
            Intent intent = new Intent(app, cls);
            Service s = Robolectric.buildService(cls, intent).create().get();
            created.add(s);
            IBinder binder = s.onBind(intent);
            if (binder != null) {
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), binder);
            }
        }
        return created;
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    /** The activity, its title and the fragments it shows. */
    private static String describe(Activity activity) {
        StringBuilder s = new StringBuilder(activity.getClass().getName());
        if (activity.getTitle() != null) {
            s.append(" \"").append(activity.getTitle()).append('"');
        }
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                s.append(" | ").append(f.getClass().getName());
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    s.append(" > ").append(child.getClass().getName());
                }
            }
        }
        return s.toString();
    }

    private static void save(View decor, File file) throws Exception {
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            int w = View.MeasureSpec.makeMeasureSpec(decor.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY);
            int h = View.MeasureSpec.makeMeasureSpec(decor.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.EXACTLY);
            decor.measure(w, h);
            decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
