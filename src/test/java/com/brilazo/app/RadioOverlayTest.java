package com.brilazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilazo.app.account.Host;
import com.brilazo.app.mvvm.ui.activation.ActivationActivity;
import com.pelvivio.nyota.ActiveCommsModule;
import com.pelvivio.nyota.connection.ClientChannel;
import com.pelvivio.nyota.overlay.MaximalOverlayFragment;
import com.pelvivio.nyota.overlay.MinimalOverlayFragment;
import com.pelvivio.nyota.overlay.RadioCore;
import com.pelvivio.nyota.ui.ChannelSelectListAdapter;
import com.pelvivio.nyota.ui.settingsPages.ChannelSelectDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import standin.ApiStandIn;
import standin.CommsStandIn;
import standin.RadioRelayStandIn;

/**
 * The radio overlay on the main screen (job 34) and its channel dialog (job 35), behind the licence check: the test's own
 * setCanJoinChannels lets the signed-in user's member join channels.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RadioOverlayTest {
    private ApiStandIn api;
    private RadioRelayStandIn relay;

    @After
    public void stop() {
        RadioCore core = ActiveCommsModule.getInstance().radioCore;
        if (core != null) core.resetChannelsAndTurnOff();
        ActiveCommsModule.instance = null;
        relay.stop();
        api.stop();
    }

    /** The row of the dialog's list that shows this channel. */
    private static ChannelSelectListAdapter.ViewHolder row(RecyclerView list, String channelId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ChannelSelectListAdapter.ViewHolder h = (ChannelSelectListAdapter.ViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (h.channel != null && h.channel.id.equals(channelId)) return h;
        }
        return null;
    }

    /** The list of the channel dialog shown, once it shows the agency's channels. */
    private static RecyclerView channelList(FragmentManager fm) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ((ChannelSelectDialogFragment) fm.findFragmentByTag("ChannelSelectFragment")).getBinding().channelListRecylerView;
        Host.awaitTrue(() -> row(list, "ch-501-dispatch") != null && row(list, "ch-501-tac") != null);
        return list;
    }

    @Test
    public void theOverlaysChannelDialogPinsAndJoinsAChannelWhoseTalkButtonSendsToTheRelay() throws Exception {
        api = ApiStandIn.start();
        CommsStandIn comms = CommsStandIn.start(api);
        relay = RadioRelayStandIn.start(0, comms::muxToken);
        comms.relayPort = relay.port();
        comms.setCanJoinChannels("cm-501-pat", true);
        UserLogin.device();
        Application app = RuntimeEnvironment.getApplication();
        ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        UserLogin.login(activation, "pat.rivera@example.org", "hose-reel-42");
        RadioCore core = ActiveCommsModule.getInstance().radioCore;
        Host.awaitTrue(() -> core.repo.hasACommsLicense() && core.on);
        // Android reports the validated default network to the app's network callbacks.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        for (ConnectivityManager.NetworkCallback c : shadowOf(cm).getNetworkCallbacks()) c.onCapabilitiesChanged(cm.getActiveNetwork(), validated);

        // After the login the main screen shows the minimal overlay; with no channel yet it opens the channel dialog.
        Intent next = shadowOf(activation).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.comms_radio).getVisibility());
        FragmentManager fm = main.getSupportFragmentManager();
        View add = ((MinimalOverlayFragment) fm.findFragmentById(R.id.comms_radio)).requireView().findViewById(R.id.addChannelOrExpandButton);
        // It first explains its use of the microphone; after Cancel the next tap explains again, and OK makes the system request.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            add.performClick();
            AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.need_coms_name), shadowOf(explanation).getMessage().toString());
            explanation.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // "NONE" with no channel joined closes the dialog, joining none.
        row(channelList(fm), "").itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag("ChannelSelectFragment"));
        assertNull(core.topChannel);
        add.performClick();
        RecyclerView list = channelList(fm);

        // Pinning a channel keeps it in the local store; picking one joins it in the top slot through the relay.
        row(list, "ch-501-tac").pinButton.performClick();
        Host.awaitTrue(() -> CommsBootstrapTest.pinnedInRoom().contains("ch-501-tac"));
        row(list, "ch-501-dispatch").itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag("ChannelSelectFragment"));
        ClientChannel top = core.topChannel;
        assertEquals("ch-501-dispatch", top.getChannel().id);
        Host.awaitTrue(() -> top.connected() && relay.session(top.getSsrc()) != null);

        // The dialog closes to the expanded overlay, whose talk button streams the microphone to the relay while held.
        MaximalOverlayFragment maximal = (MaximalOverlayFragment) fm.findFragmentByTag("MaximalOverlayFragment");
        com.pelvivio.nyota.connection.ClientChannelRadioTest.toneMicrophone();
        View ptt = maximal.getBinding().topChannel.pttButton;
        ptt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Host.awaitTrue(() -> relay.session(top.getSsrc()).rtpPackets.get() >= 10);
        ptt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Host.awaitTrue(() -> !top.getMicStreamer().isTransmitting && !top.getTransmitting());
    }
}
