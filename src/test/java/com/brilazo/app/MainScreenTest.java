package com.brilazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavDestination;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.brilazo.app.account.Host;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.mvvm.model.access.remote.HttpQueue;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The main screen (jobs 1, 27-31) on a connected device 1001-ABCD, with the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainScreenTest.PostingWebView.class)
public class MainScreenTest extends Host {

    /** Robolectric's WebView keeps no posted page; this one remembers the last address posted to and the data sent. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Last address given to postUrl; stays null until a post happens, and the web-app test
         * reads it through Shadow.extract.
         */
        String postedUrl;
        byte[] postedData;

        /**
         * Replaces WebView.postUrl for every WebView in these tests; it only records its
         * arguments, so no page is loaded.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    private Application app;

    /** The device is activated and connected, with its push token (Host: a new process, the API stand-in, the device's host part). */
    @Before
    public void connectedDevice() {
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the activity built afterwards already reads the
        // connected state and device id 1001-ABCD; the about test expects that id masked as
        // "1001-****".
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("active911_connected", app.getString(R.string.pref_val_connected_true))
                .putString("active911_device_id", "1001-ABCD").commit();
        newToken("fcm-token-1");
    }

    private static MainActivity mainScreen() { return show(MainActivity.class, null); }

    /**
     * Returns the id of the current destination's parent graph, not of the destination itself, so
     * a tab counts as reached whichever screen inside its nested graph is showing; the tests
     * therefore compare against graph ids such as R.id.chat_view.
     */
    private static int graph(MainActivity main) {
        NavDestination d = main.getNavController().getCurrentDestination();
        return d.getParent().getId();
    }

    private static void chooseFromMenu(Activity a, int id) {
        // performIdentifierAction acts as if the user had picked the item from the options menu;
        // the idle then runs the navigation it queues on the main looper, so graph sees the new
        // destination.
        Menu menu = shadowOf(a).getOptionsMenu();
        menu.performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Casts without a check, so the id must name a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aConnectedDeviceStartsOnTheAlertsTabAndTheMenusNavigate() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The intent the splash screen started is passed to MainActivity, so the main screen
        // starts as it would from launch.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation);
        // The alerts tab is both the selected tab and the current graph.
        assertEquals(R.id.agency_alerts_view, tabs.getSelectedItemId());
        assertEquals(R.id.agency_alerts_view, graph(main));

        tabs.setSelectedItemId(R.id.chat_view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.chat_view, graph(main));

        chooseFromMenu(main, R.id.settings_view);
        assertEquals(R.id.settings_view, graph(main));
        chooseFromMenu(main, R.id.about_view);
        assertEquals(R.id.about_view, graph(main));
    }

    @Test
    public void aboutShowsVersionDeviceAndTheTermsInTheDeviceLanguage() throws Exception {
        Locale before = Locale.getDefault();
        // The default locale is JVM-wide, so it is restored in finally to keep later tests in
        // English.
        Locale.setDefault(new Locale("es"));
        try {
            MainActivity main = mainScreen();
            chooseFromMenu(main, R.id.about_view);
            awaitTrue(() -> text(main, R.id.active911_legal_notice).startsWith("Condiciones"));
            assertEquals("Condiciones del servicio: use este servicio solo para coordinar la respuesta a emergencias.",
                    text(main, R.id.active911_legal_notice));
            String about = text(main, R.id.about_app);
            // The device id 1001-ABCD must appear with its part after the dash masked, as
            // 1001-****.
            assertTrue(about, about.contains(" v1.15.0.606") && about.contains("1001-****"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void withTheStandInDownAboutShowsTheTermsItLastFetched() throws Exception {
        MainActivity main = mainScreen();
        chooseFromMenu(main, R.id.about_view);
        awaitTrue(() -> text(main, R.id.active911_legal_notice).startsWith("Terms of service"));
        api.stop();

        MainActivity again = mainScreen();
        chooseFromMenu(again, R.id.about_view);
        awaitCallsDone();
        assertEquals("Terms of service: use this service only for emergency response coordination.",
                text(again, R.id.active911_legal_notice).trim());
    }

    @Test
    public void privacyOpensThePolicyAndFeedbackWritesAMail() {
        // Adds a mail app whose filter accepts ACTION_SENDTO with a mailto address, so the package
        // manager has an activity that resolves the feedback intent.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("org.example.mail", "org.example.mail.Compose"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("org.example.mail", "org.example.mail.Compose"),
                new android.content.IntentFilter(Intent.ACTION_SENDTO) {{ addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("mailto"); }});
        MainActivity main = mainScreen();

        chooseFromMenu(main, R.id.action_privacy);
        // The next started intent is the one the privacy menu item sent: a view of the policy
        // address, which must use https.
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse(app.getString(R.string.active911_privacy_policy_url)), privacy.getData());
        assertEquals("https", privacy.getData().getScheme());

        chooseFromMenu(main, R.id.action_email_feedback);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("beta-feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void anExpiringSubscriptionShowsBannerAndIndicatorAndBuyNowRenews() throws Exception {
        api.setSubscriptionState(1001, 1, 1, 5);
        MainActivity main = mainScreen();
        // The indicator is an icon on the settings menu item, set once the subscription answer is
        // taken in.
        awaitTrue(() -> shadowOf(main).getOptionsMenu().findItem(R.id.settings_view).getIcon() != null);
        assertNotNull(shadowOf(main).getOptionsMenu().findItem(R.id.settings_view).getIcon());

        chooseFromMenu(main, R.id.settings_view);
        awaitTrue(() -> main.findViewById(R.id.buy_now_button) != null && main.findViewById(R.id.buy_now_button).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.banner_expiring_text).getVisibility());
        main.findViewById(R.id.buy_now_button).performClick();
        Intent buy = shadowOf(main).getNextStartedActivity();
        Uri url = buy.getData();
        assertEquals("interface.alertservice.example", url.getHost());
        // Only the hash parameter's length of 64 characters is checked, not its value.
        assertEquals(64, url.getQueryParameter("hash").length());
        assertEquals("true", url.getQueryParameter("renewal"));
    }

    @Test
    public void withNothingToBuyNeitherBannerNorIndicatorShows() throws Exception {
        AtomicInteger answered = new AtomicInteger();
        // Counts every Volley request the app's queue finishes; the listener is added before the
        // activity starts so no answer is missed, and any extra requests only push the count
        // higher.
        HttpQueue.getInstance(app).getRequestQueue().addRequestFinishedListener(r -> answered.incrementAndGet());
        MainActivity main = mainScreen();
        chooseFromMenu(main, R.id.settings_view);
        // The subscription state, answered for the activity and for the settings screen's banner, is taken in.
        awaitTrue(() -> answered.get() >= 2);
        // These checks run only after both answers are in; before that, a missing icon and hidden
        // views would prove nothing.
        assertNull(shadowOf(main).getOptionsMenu().findItem(R.id.settings_view).getIcon());
        assertEquals(View.GONE, main.findViewById(R.id.buy_now_button).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.banner_expiring_text).getVisibility());
    }

    /** Signs in at the stand-in as the seeded user and returns the token it issues. */
    private static String signIn() throws Exception {
        // Posts the sign-in form with the email's @ encoded as %40, and reads the token from the
        // reply's message.authToken.
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://access.alertservice.example/android_api.php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("api_key=YOUR_API_KEY&operation=authenticate&email=pat.rivera%40example.org&password=hose-reel-42"
                .getBytes(StandardCharsets.UTF_8));
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new JSONObject(reply).getJSONObject("message").getString("authToken");
    }

    @Test
    public void aLoginExpiringWithinAWeekShowsTheRenewBannerThatOpensTheLoginDialog() throws Exception {
        // Three days plus one hour is 262800 seconds, under a week; the extra hour keeps the time
        // left above three whole days while the test runs, so the banner still reports 3.
        api.tokenLifetimeSeconds = 3 * 24 * 3600 + 3600;
        // The issued token, user uuid and email are stored as the signed-in user before the
        // activity is built, so it reads them on start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("auth_token", signIn())
                .putString("logged_in_user_uuid", "5b7e0a1c-7001-4c2d-8e3f-000000007001")
                .putString("user_email", "pat.rivera@example.org").commit();
        MainActivity main = mainScreen();
        // The banner is the first child of the error banner container; tapping it must open the
        // login dialog with the email filled in.
        View banner = ((android.view.ViewGroup) main.findViewById(R.id.error_banner)).getChildAt(0);
        assertTrue(text(main, R.id.feedback_banner_message), text(main, R.id.feedback_banner_message).contains("3"));

        banner.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("pat.rivera@example.org", ((TextView) dialog.findViewById(R.id.login_banner_email)).getText().toString());
    }

    @Test
    public void theMigrationBannerShowsWhenTheCacheSaysSo() {
        // The flag is set in the singleton before the activity starts, so the warning banner is
        // shown on creation.
        Active911Singleton.getInstance().setShowMigrationBanner(true);
        MainActivity main = mainScreen();
        assertEquals(app.getString(R.string.migration_banner_message), text(main, R.id.feedback_banner_message));
        assertNotNull(((android.view.ViewGroup) main.findViewById(R.id.warning_banner)).getChildAt(0));
    }

    @Test
    public void theWebAppPostsTheDeviceCodeToItsAddress() {
        // The web-app activity gets its address from WEBAPP_URL_EXTRA and is expected to post
        // deviceCode=1001-ABCD to it; its WebView is the first child of the content view.
        Intent intent = new Intent(app, WebappActivity.class).putExtra(WebappActivity.WEBAPP_URL_EXTRA, "https://interface.alertservice.example/webapp");
        WebappActivity web = Robolectric.buildActivity(WebappActivity.class, intent).setup().get();
        WebView view = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        PostingWebView shadow = Shadow.extract(view);
        assertEquals("https://interface.alertservice.example/webapp", shadow.postedUrl);
        assertEquals("deviceCode=1001-ABCD", new String(shadow.postedData, StandardCharsets.UTF_8));
    }
}
