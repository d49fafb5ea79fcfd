package com.pelvivio.nyota.channelSlot;

import android.media.AudioTrack;

import com.pelvivio.nyota.ActiveCommsModule;
import com.pelvivio.nyota.ConnectCallback;
import com.pelvivio.nyota.EventEmitter;
import com.pelvivio.nyota.NyotaManager;
import com.pelvivio.nyota.api.ActiveCommsRepo;
import com.pelvivio.nyota.api.responses.ResCommsReservation;
import com.pelvivio.nyota.connection.AudioTrackSpeaker;
import com.pelvivio.nyota.connection.ClientChannel;
import com.pelvivio.nyota.connection.ConnectionAttemptCallback;
import com.pelvivio.nyota.dataObjects.CommsChannel;
import com.pelvivio.nyota.dataObjects.CommsMember;

import java.util.Map;
import java.util.function.Consumer;

/**
 * A NyotaManager slot holding a channel. Its connection is the radio's ClientChannel (reservation, JSP handshake,
 * RTP/RTCP over one UDP socket), made on connect and playing into the slot's audio track. The silenced state belongs
 * to the slot and carries over to each new connection.
 */
public final class ActiveChannelSlot implements ChannelSlot {
    private final CommsChannel commsChannel;
    private final NyotaManager manager;
    private final AudioTrack audioTrack;
    private volatile EventEmitter<Map<String, Object>> emitter = new EventEmitter<>();
    private volatile ClientChannel client;
    private boolean silenced;

    public ActiveChannelSlot(CommsChannel commsChannel, NyotaManager manager, AudioTrack audioTrack) {
        this.commsChannel = commsChannel;
        this.manager = manager;
        this.audioTrack = audioTrack;
    }

    @Override
    public CommsChannel getCommsChannel() {
        return commsChannel;
    }

    @Override
    public void clearListeners() {
        emitter = new EventEmitter<>();
    }

    @Override
    public void on(String eventName, Consumer<Map<String, Object>> callback) {
        emitter.on(eventName, callback);
    }

    /**
     * Blocking: makes the reservation for this device (its API errors are thrown), then sets up the connection to the
     * reserved address. The callback is told whether a connection was set up.
     */
    @Override
    public void connect(ActiveCommsRepo activeCommsRepo, String deviceId, ConnectCallback callback) throws ActiveCommsRepo.ActiveCommsApiException {
        CommsMember member = activeCommsRepo.getMyMemberForChannel(commsChannel);
        if (member == null) {
            throw new ActiveCommsRepo.ActiveCommsApiException("No member found for my user in channel " + commsChannel.id, "LOCAL_ENTITY_NOT_FOUND_ERROR");
        }
        ResCommsReservation reservation = activeCommsRepo.makeReservation(commsChannel, deviceId);
        if (reservation == null) {
            callback.onConnectResult(false);
            return;
        }
        disconnect();
        ClientChannel channel = new ClientChannel(commsChannel, member, ActiveCommsModule.getInstance().radioCore,
                new AudioTrackSpeaker(audioTrack), null, manager.version, new ClientChannel.RtpRtcpConnectionFactory());
        channel.setMuted(silenced);
        client = channel;
        new ConnectionAttemptCallback(channel).accept(reservation);
        callback.onConnectResult(true);
    }

    @Override
    public void disconnect() {
        ClientChannel channel = client;
        client = null;
        if (channel != null) {
            channel.disconnect();
            emitter.emit(null, "disconnected");
        }
    }

    @Override
    public boolean channelMatches(CommsChannel otherCommsChannel) {
        return commsChannel.id.equals(otherCommsChannel.id);
    }

    @Override
    public boolean forceMuted() {
        return silenced;
    }

    @Override
    public boolean isSilenced() {
        return silenced;
    }

    @Override
    public void setSilenced(boolean mute) {
        silenced = mute;
        ClientChannel channel = client;
        if (channel != null) {
            channel.setMuted(mute);
        }
        emitter.emit(null, mute ? "silenced" : "unsilenced");
    }
}
