package com.brilazo.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brilazo.app.account.Host;
import com.brilazo.app.mvvm.ui.activation.ActivationActivity;
import com.brilazo.app.shared.Active911Application;
import com.google.gson.JsonObject;
import com.pelvivio.nyota.ActiveCommsModule;
import com.pelvivio.nyota.ui.incidentHub.IncidentHubFragment;
import com.pelvivio.nyota.ui.incidentHub.RichMediaViewerFragment;
import com.pelvivio.nyota.ui.incidentHub.viewHolders.AvailableRichMediaViewHolder;
import com.pelvivio.nyota.ui.incidentHub.viewHolders.FailedRichMediaViewHolder;
import com.pelvivio.nyota.ui.incidentHub.viewHolders.PendingRichMediaViewHolder;
import com.pelvivio.nyota.ui.incidentHub.viewHolders.ThumbnailRichMediaViewHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiStandIn;
import standin.CommsStandIn;
import standin.XmppStandIn;

/**
 * Incident hub chat (job 37): a signed-in user opens the hub of an alert from the main screen, and its messages, text
 * and files go through the comms stand-in; other members' messages arrive by the comms XMPP notice.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class IncidentHubTest {
    static final String SAM = "5b7e0a1c-7002-4c2d-8e3f-000000007002";
    ApiStandIn api;
    CommsStandIn comms;
    XmppStandIn xmpp;
    MainActivity main;
    IncidentHubFragment hub;

    @Before
    public void standIns() throws Exception {
        Host.freshProcess();
        // As in a new process, FileProvider knows no roots yet (it keeps each authority's, holding a former test's folders).
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        api = ApiStandIn.start();
        comms = CommsStandIn.start(api);
        xmpp = XmppStandIn.start();
        comms.xmpp = xmpp;
    }

    @After
    public void stop() throws Exception {
        // The process ends: its work stops, and its comms XMPP link goes and does not come back.
        Host.endProcess();
        xmpp.stop();
        api.stop();
    }

    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** Pat signs in, the main screen opens with alert 9001 received, and the alert's hub is opened. */
    void openHub() throws Exception {
        api.find("alerts", "id", 9001).addProperty("timestamp", System.currentTimeMillis() / 1000 - 600);
        UserLogin.device();
        ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        UserLogin.login(activation, "pat.rivera@example.org", "hose-reel-42");
        // The main screen opens once the sign-in's comms agencies and alerts are in: its resume registers the alerts' hubs.
        Host.awaitTrue(() -> ActiveCommsModule.getInstance().activeCommsRepo.agencies().size() == 2
                && Active911Application.getModel().getAlert(9001) != null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.awaitTrue(() -> !ActiveCommsModule.getInstance().activeCommsRepo.incidentHubs().isEmpty());
        main.navigateToIncidentHub(9001, "Structure fire");
        shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        hub = (IncidentHubFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        // Realtime notices reach the app once its comms XMPP link is up.
        Host.awaitTrue(() -> hub.binding.xmppReconnectingText.getVisibility() == View.GONE);
    }

    boolean shows(String text) { return texts(hub.binding.chatListView).contains(text); }

    /** The holders of the rows shown. */
    List<RecyclerView.ViewHolder> rows() {
        RecyclerView list = hub.binding.chatListView;
        List<RecyclerView.ViewHolder> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildViewHolder(list.getChildAt(i)));
        return out;
    }

    <T> T row(Class<T> type) { return rows().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null); }

    /** The hub's messages on the server with this text (null: files). */
    List<JsonObject> onServer(String text) {
        return comms.messages("ih-9001").stream().filter(m -> text == null ? !m.get("mediaMetadata").isJsonNull()
                : !m.get("text").isJsonNull() && text.equals(m.get("text").getAsString())).toList();
    }

    static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A PNG picture of noise in the app's pictures folder, shared as the provider's content URI, as a picker returns it. */
    static Uri picture(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(7);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, random.nextInt());
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        ImageIO.write(image, "png", file);
        return FileProvider.getUriForFile(app, app.getPackageName() + ".provider", file);
    }

    /** The activity the app started for a result with this action (e.g. a picker), once it is started. */
    ShadowActivity.IntentForResult started(String action) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        Host.awaitTrue(() -> {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(main).getNextStartedActivityForResult()) != null) if (action.equals(next.intent.getAction())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    /** Attaches a file as the user does: the + button, "Choose a file", the picker's pick, then "Send". */
    void attach(Uri picked) {
        hub.binding.addMediaIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("MediaActionSheetFragment");
        ArrayList<View> choose = new ArrayList<>();
        sheet.requireView().findViewsWithText(choose, main.getString(R.string.comms_choose_file), View.FIND_VIEWS_WITH_TEXT);
        choose.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = started(Intent.ACTION_GET_CONTENT);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
        clickPositive();
    }

    @Test
    public void theHubListsItsMessagesTextGoesBothWaysAndAReceivedFileIsSaved() throws Exception {
        openHub();
        // Only the alert of the agency with incident hubs is registered.
        assertEquals(Set.of("{\"alert_numeric_ids\":[9001]}"), comms.requests().stream()
                .filter(r -> r.path().equals("/v1/incident-hubs/register")).map(CommsStandIn.Request::body).collect(Collectors.toSet()));
        Host.awaitTrue(() -> shows("Hydrant at Alder and 12th is out of service") && shows("Sam Okafor"));

        hub.binding.editTextTextMultiLine.setText("Engine 4 on scene");
        hub.binding.sendIcon.performClick();
        Host.awaitTrue(() -> onServer("Engine 4 on scene").size() == 1 && shows("Engine 4 on scene")
                && hub.binding.editTextTextMultiLine.getText().length() == 0);

        comms.addMessage("ih-9001", SAM, "Water supply established");
        Host.awaitTrue(() -> shows("Water supply established"));

        // Another member's file: tapping its row downloads it, and it is saved where the user picks.
        byte[] report = "%PDF-1.4 pump test: 1500 gpm at 150 psi".getBytes(StandardCharsets.US_ASCII);
        comms.addMedia("ih-9001", SAM, "pump-test.pdf", "application/pdf", report);
        Host.awaitTrue(() -> row(AvailableRichMediaViewHolder.class) != null);
        row(AvailableRichMediaViewHolder.class).itemView.performClick();
        ShadowActivity.IntentForResult save = started(Intent.ACTION_CREATE_DOCUMENT);
        assertEquals("pump-test.pdf", save.intent.getStringExtra(Intent.EXTRA_TITLE));
        File picked = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "pump-test.pdf");
        shadowOf(main).receiveResult(save.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Host.awaitTrue(() -> picked.length() == report.length);
        assertArrayEquals(report, Files.readAllBytes(picked.toPath()));
    }

    @Test
    public void aPickedPictureUploadsWithProgressAndShowsAsAThumbnail() throws Exception {
        openHub();
        Uri picked = picture("hydrant.png");
        // The stand-in answers the upload only once the test lets go of it, so the pending row can be seen.
        synchronized (comms) {
            attach(picked);
            Host.awaitTrue(() -> comms.requests().stream().anyMatch(r -> r.path().endsWith("/media")));
            Host.awaitTrue(() -> row(PendingRichMediaViewHolder.class) != null
                    && row(PendingRichMediaViewHolder.class).progressBar.getProgress() > 0);
        }
        Host.awaitTrue(() -> onServer(null).size() == 1);
        JsonObject sent = onServer(null).get(0);
        assertEquals("hydrant.png", sent.getAsJsonObject("mediaMetadata").get("fileName").getAsString());
        assertEquals("image/png", sent.getAsJsonObject("mediaMetadata").get("fileType").getAsString());
        byte[] bytes = Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "hydrant.png").toPath());
        assertArrayEquals(bytes, comms.mediaBytes(sent.get("id").getAsString()));
        // The sent picture's row shows the thumbnail the server made.
        Host.awaitTrue(() -> row(PendingRichMediaViewHolder.class) == null && row(ThumbnailRichMediaViewHolder.class) != null
                && row(ThumbnailRichMediaViewHolder.class).mItem.thumbnailFile != null);
        // Tapping it opens the picture in the viewer, and Back returns to the hub.
        row(ThumbnailRichMediaViewHolder.class).binding.thumbnail.performClick();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        Host.awaitTrue(() -> host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof RichMediaViewerFragment);
        ImageView image = host.getChildFragmentManager().getPrimaryNavigationFragment().requireView().findViewById(R.id.image);
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        main.getOnBackPressedDispatcher().onBackPressed();
        Host.awaitTrue(() -> host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof IncidentHubFragment);
    }

    @Test
    public void aFailedUploadShowsTheFailedRowAndResendSendsIt() throws Exception {
        openHub();
        // Pat is taken out of the hub's agency, so the server refuses the upload.
        JsonObject pat = comms.member("cm-501-pat");
        synchronized (comms) { comms.agency("ca-501").getAsJsonArray("members").remove(pat); }
        attach(picture("valve.png"));
        Host.awaitTrue(() -> row(FailedRichMediaViewHolder.class) != null);
        assertTrue(onServer(null).isEmpty());

        synchronized (comms) { comms.agency("ca-501").getAsJsonArray("members").add(pat); }
        row(FailedRichMediaViewHolder.class).statusRow.performClick();
        Host.awaitTrue(() -> onServer(null).size() == 1 && row(FailedRichMediaViewHolder.class) == null
                && row(ThumbnailRichMediaViewHolder.class) != null);
        assertEquals("valve.png", onServer(null).get(0).getAsJsonObject("mediaMetadata").get("fileName").getAsString());
    }
}
