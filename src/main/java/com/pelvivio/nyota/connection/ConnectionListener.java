/*
 * Callback contract for the events of one channel connection. It covers authentication outcomes,
 * connection quality and disconnection, received RTP payloads paired with their headers,
 * permission resets and errors, detected tones, and updates to the list of RTCP senders.
 */
package com.pelvivio.nyota.connection;

import android.util.Pair;

import com.pelvivio.rtpjava.RTCPMember;
import com.pelvivio.rtpjava.RTPHeader;

import java.util.ArrayList;

/**
 * Events of a channel connection, implemented by ClientChannel.
 */
public interface ConnectionListener {
    void onActiveBridgeEvent(boolean abConnected);

    void onAuthenticated();

    void onAuthenticationFailed();

    void onConnectionStatus(boolean good);

    void onDataReceived(Pair<byte[], RTPHeader> data);

    void onDisconnection(boolean isFinalized);

    void onPermissionResetReceived(int accessorId);

    void onToneDetected(String toneId);

    void permissionError();

    void sendersUpdated(ArrayList<RTCPMember> speakers);
}
