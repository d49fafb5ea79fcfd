/*
 * Joins ClientChannel instances of room 1001 to a RadioRelayStandIn and checks audio and channel
 * health. Setup clears the ActiveCommsModule singleton, starts the relay with a room check that
 * returns the test token only for room 1001, and builds a RadioCore on a Robolectric activity and
 * shared preferences. A listener on ShadowAudioTrack collects every PCM byte written to each
 * track. join hands a reservation to ConnectionAttemptCallback and waits for the connection, and
 * talk feeds a sine tone through the microphone streamer until the relay counts enough RTP
 * packets.
 */
package com.pelvivio.nyota.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.brilazo.app.account.Host;
import com.pelvivio.nyota.ActiveCommsModule;
import com.pelvivio.nyota.MicrophoneStreamer;
import com.pelvivio.nyota.MixpanelAnalyticsListener;
import com.pelvivio.nyota.api.ActiveCommsRepo;
import com.pelvivio.nyota.api.responses.ResCommsMember;
import com.pelvivio.nyota.api.responses.ResCommsReservation;
import com.pelvivio.nyota.dataObjects.CommsChannel;
import com.pelvivio.nyota.dataObjects.CommsMember;
import com.pelvivio.nyota.overlay.AndroidRadioCorePlatform;
import com.pelvivio.nyota.overlay.ChannelStatus;
import com.pelvivio.nyota.overlay.RadioCore;
import com.pelvivio.nyota.overlay.RadioOverlayViewModel;
import com.pelvivio.nyota.overlay.RadioOverlayViewModelFactory;

import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import standin.RadioRelayStandIn;

/**
 * Radio channels (test-given: no comms licence is granted, so nothing reserves them) joined through the relay stand-in
 * with a reservation, as RadioConnectTask hands it to ConnectionAttemptCallback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClientChannelRadioTest {
    /**
     * The relay's room check returns this token for room 1001, and join puts the same token in
     * every reservation, so the two sides match.
     */
    private final String token = UUID.randomUUID().toString();
    /**
     * Every joined channel is recorded so teardown can disconnect it even when an assertion has
     * failed.
     */
    private final List<ClientChannel> channels = new ArrayList<>();
    /**
     * Bytes written to each AudioTrack, filled in by the listener below and read by the tests.
     */
    private final Map<AudioTrack, ByteArrayOutputStream> played = new ConcurrentHashMap<>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener speakers =
            (track, pcm, format) -> played.computeIfAbsent(track, t -> new ByteArrayOutputStream()).writeBytes(pcm);
    private RadioRelayStandIn relay;
    private RadioCore core;

    @Before
    public void setUp() throws Exception {
        // A new process starts without the module another test class left behind in this JVM.
        java.lang.reflect.Field module = ActiveCommsModule.class.getDeclaredField("instance");
        // setAccessible lets the private static field be written; the null target is used because
        // the field is static.
        module.setAccessible(true);
        module.set(null, null);
        // Other rooms get null from the check. The port actually in use is read back with
        // relay.port() in join.
        relay = RadioRelayStandIn.start(0, (room, accessor) -> room == 1001 ? token : null);
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a7e1b3d4c60");
        SharedPreferences preferences = context.getSharedPreferences("radio", Context.MODE_PRIVATE);
        ActiveCommsRepo repo = new ActiveCommsRepo(preferences, context);
        // The activity is only built, not set up, and serves as the platform's host.
        core = new RadioCore(new AndroidRadioCorePlatform(Robolectric.buildActivity(AppCompatActivity.class).get()),
                new MixpanelAnalyticsListener(repo), repo, preferences);
        // The listener is static on ShadowAudioTrack, so it is added here and removed again in
        // teardown.
        ShadowAudioTrack.addAudioDataListener(speakers);
    }

    @After
    public void tearDown() {
        // Disconnecting before the relay stops lets each channel leave while the relay can still
        // receive it.
        channels.forEach(ClientChannel::disconnect);
        ShadowAudioTrack.removeAudioDataListener(speakers);
        ActiveCommsModule.instance = null;
        relay.stop();
    }

    @Test
    public void talkingSendsOpusInRtpThatTheOtherMemberHearsUnlessMuted() throws Exception {
        // The two members use different speakers and accessor ids 11 and 12, so their audio is
        // collected apart.
        ClientChannel talker = join(core.topSpeaker, 11), listener = join(core.bottomSpeaker, 12);
        talk(talker, 25);
        // The relay keys sessions by SSRC, and 96 must be the only payload type seen from the
        // talker.
        assertEquals(Set.of(96), relay.session(talker.getSsrc()).payloadTypes);
        // The listener has the whole transmission once quick playback holds it.
        Host.awaitTrue(() -> listener.getQpb().getLatestTransmissionTimestamp() != null);
        byte[] heard = played.get(listener.getSpeaker()).toByteArray();
        // At 48 kHz and 16 bits, 1920 bytes is 960 samples or 20 ms, so at least 20 frames must
        // have played. An RMS above 2000 shows a tone rather than silence; a sine of amplitude
        // 8000 has an RMS of about 5657.
        assertTrue(heard.length >= 20 * 1920 && rms(heard) > 2000);

        listener.toggleMute(ClientChannel.ClientChannelListener.MuteTrigger.Manual);
        // The timestamp of the first transmission is kept so the wait can see the second one
        // arrive.
        Instant first = listener.getQpb().getLatestTransmissionTimestamp();
        talk(talker, 25);
        Host.awaitTrue(() -> !first.equals(listener.getQpb().getLatestTransmissionTimestamp()));
        // The second transmission reached quick playback, yet the byte count is unchanged, so
        // nothing more was played while muted.
        assertEquals(heard.length, played.get(listener.getSpeaker()).size());
        // The relay's KEV answers to the talker's probes are read back.
        assertTrue(talker.getChannelConnection().getRtcpHandler().getProbeHandler().getLastProbeSeen() > 0);
        // Leaving the channel says BYE: the relay lets the session go.
        talker.disconnect();
        // The wait holds until the relay has no session left for the talker's SSRC.
        Host.awaitTrue(() -> relay.session(talker.getSsrc()) == null);
    }

    @Test
    public void aRelayThatStopsAnsweringShowsTheChannelUnhealthy() throws Exception {
        ClientChannel channel = join(core.topSpeaker, 11);
        // The overlay view model is created only after the channel and the core are in place, so
        // it reads this channel.
        core.topChannel = channel;
        ActiveCommsModule.getInstance().radioCore = core;
        RadioOverlayViewModel overlay = new RadioOverlayViewModelFactory().create(RadioOverlayViewModel.class);
        // The change is reported so the overlay sees the channel, and Healthy is awaited first so
        // that Unhealthy afterwards is a real change.
        core.reportTopChannelChanged();
        Host.awaitTrue(() -> overlay.getTopChannelHealth().getValue() == ChannelStatus.Healthy);

        // The flag makes the relay stop answering this session.
        relay.lost = true;
        Host.awaitTrue(() -> overlay.getTopChannelHealth().getValue() == ChannelStatus.Unhealthy);
        // The dead session's socket is let go.
        assertTrue(channel.getChannelConnection().getSession().getSocket().sock.isClosed());
    }

    /** A channel of room 1001 joined to the relay as the member with this accessor id. */
    private ClientChannel join(AudioTrackSpeaker speaker, int accessorId) {
        CommsChannel channel = new CommsChannel("ch-501-dispatch", "Fire Dispatch");
        channel.roomId = 1001;
        channel.agencyName = "Riverside Fire District";
        ResCommsMember member = new ResCommsMember();
        member.id = "cm-" + accessorId;
        member.name = "Member " + accessorId;
        member.userId = "u-" + accessorId;
        member.accessorId = accessorId;
        // Each client is recorded before connecting, so teardown covers one whose connection never
        // completes.
        ClientChannel client = new ClientChannel(channel, new CommsMember(member), core, speaker, null, "test", null);
        channels.add(client);
        ResCommsReservation reservation = new ResCommsReservation();
        reservation.address = standin.ApiStandIn.ADDRESS;
        // The relay is reached at the API address and the port the relay reports.
        reservation.port = relay.port();
        reservation.mux = new ResCommsReservation.ResCommsMux();
        reservation.mux.token = token;
        // The reservation goes through the same callback the connect task uses, and connected is
        // polled because the callback does not wait for the connection itself.
        new ConnectionAttemptCallback(client).accept(reservation);
        Host.awaitTrue(client::connected);
        return client;
    }

    /** The microphone hears a 440 Hz tone (16-bit, 48 kHz), delivered in real time. */
    public static void toneMicrophone() {
        // A one-element array lets the anonymous source advance the counter between reads, so the
        // sine phase carries on from one read to the next.
        long[] sample = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override public int readInByteArray(byte[] b, int offset, int size, boolean blocking) {
                // The condition stops before a trailing odd byte, and each sample is written low
                // byte first.
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    // At 48000 samples per second, a 440 Hz period is about 109 samples, with a
                    // peak of 8000.
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample[0]++ / 48000.0));
                    b[i] = (byte) s;
                    b[i + 1] = (byte) (s >> 8);
                }
                // 48 kHz 16-bit mono is 96 bytes per millisecond, so a 1920-byte read sleeps 20
                // ms, as a real microphone would; an interrupt returns 0 bytes.
                try { Thread.sleep(size / 96); } catch (InterruptedException e) { return 0; }
                return size;
            }
        });
    }

    /** Push-to-talk as the overlay does it: a 440 Hz tone from the microphone until the relay has the frames. */
    private void talk(ClientChannel channel, int frames) {
        toneMicrophone();
        // The count is taken first, so only packets from this transmission count toward frames.
        int before = sent(channel);
        MicrophoneStreamer mic = channel.getMicStreamer();
        mic.microphone = new AudioRecord(1, 48000, 16, 2, MicrophoneStreamer.BUFFER_SIZE);
        mic.isTransmitting = true;
        // Streaming runs on a new thread so the test thread can poll the relay's packet count
        // meanwhile.
        new Thread(mic::streamMicrophone).start();
        Host.awaitTrue(() -> sent(channel) >= before + frames);
        // The stop callback is set before transmitting is switched off, so the channel is told
        // when the microphone stops.
        mic.onStopCallback = channel::onMicrophoneStopped;
        mic.isTransmitting = false;
    }

    private int sent(ClientChannel channel) {
        RadioRelayStandIn.Session session = relay.session(channel.getSsrc());
        // Before the relay has a session for that SSRC, the count is 0.
        return session == null ? 0 : session.rtpPackets.get();
    }

    private static double rms(byte[] pcm) {
        double sum = 0;
        // Reads 16-bit little-endian samples: the low byte is masked to unsigned and the shifted
        // high byte keeps the sign; a trailing odd byte is ignored.
        for (int i = 0; i + 1 < pcm.length; i += 2) sum += Math.pow((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)), 2);
        // The sum is divided by the sample count, so an empty array gives 0.0 / 0, which is NaN.
        return Math.sqrt(sum / (pcm.length / 2));
    }
}
