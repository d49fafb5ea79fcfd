package com.brilazo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.brilazo.app.account.Host;
import com.brilazo.app.fcm.A911FirebaseMessagingService;
import com.brilazo.app.mvvm.ui.activation.ActivationActivity;
import com.brilazo.app.shared.Active911Application;
import com.pelvivio.nyota.ActiveCommsForegroundService;

import java.security.Provider;
import java.security.Security;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Start;

/** A new install signs in with e-mail and password on the activation screen, as a user does. */
final class UserLogin {
    private UserLogin() {}

    /**
     * The host's part, as Android does it: the device has an ANDROID_ID, Firebase hands the app a push token, and binding
     * a service hands over its binder (Robolectric does so only when told it). Returns the comms service. The JDK's
     * TLS (the stand-ins' server side) fails on Conscrypt's EC parameters, so a Conscrypt provider that an earlier
     * sandbox installed JVM-wide is taken out. The app starts as in a new process (Host.freshProcess).
     */
    static ActiveCommsForegroundService device() throws Exception {
        Host.freshProcess();
        for (Provider p : Security.getProviders()) if (p.getClass().getName().startsWith("org.conscrypt.")) Security.removeProvider(p.getName());
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d0c0ffee15");
        Robolectric.buildService(A911FirebaseMessagingService.class).create().get().onNewToken("fcm-5e1f00d0c0ffee15");
        return (ActiveCommsForegroundService) Start.bindableServices(app).stream().filter(ActiveCommsForegroundService.class::isInstance).findFirst().orElseThrow();
    }

    /** On the activation screen of a new install: switches to the e-mail login and signs in. */
    static void login(ActivationActivity activation, String email, String password) {
        ((EditText) activation.findViewById(R.id.registration_device_code_input)).setText("nomoredc");
        activation.findViewById(R.id.registration_device_code_enter_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        ((EditText) activation.findViewById(R.id.edit_email)).setText(email);
        ((EditText) activation.findViewById(R.id.edit_password)).setText(password);
        activation.findViewById(R.id.login_button).performClick();
        Host.awaitTrue(Active911Application::loggedInAsUser);
    }
}
