/*
 * Reservation details for a channel: address, port, RTP and RTCP tokens, mute state and a mux
 * description. Besides coming from the server, one can be built locally by initForAudioDebugMode.
 */
package com.pelvivio.nyota.api.responses;

import com.google.gson.annotations.SerializedName;

public final class ResCommsReservation {
    public String id;
    public String channelId;
    public String deviceIdentifier;
    public int port;
    public String address;
    public Boolean muted;
    public String rtpToken;
    public String rtcpToken;
    public ResCommsMux mux;

    /**
     * Builds a local reservation for the given channel and address with port 10001, placeholder
     * tokens, muted false and a "mux/udp" mux. id and deviceIdentifier stay null.
     */
    public static ResCommsReservation initForAudioDebugMode(String channelId, String address) {
        var resCommsReservation = new ResCommsReservation();
        resCommsReservation.channelId = channelId;
        resCommsReservation.address = address;
        resCommsReservation.rtpToken = "token";
        resCommsReservation.rtcpToken = "token";
        var mux = new ResCommsMux();
        mux.channelType = "mux/udp";
        mux.token = "token";
        resCommsReservation.mux = mux;
        resCommsReservation.port = 10001;
        resCommsReservation.muted = false;
        return resCommsReservation;
    }

    /**
     * Mux settings read from the channel_type and token keys.
     */
    public static final class ResCommsMux {
        @SerializedName("channel_type")
        public String channelType;
        @SerializedName("token")
        public String token;
    }
}
