/*
 * Sends control packets through a SocketSession. sendReceivedPacket copies the transmission id and
 * status code out of an incoming payload into a new payload of the given type, tagged with this
 * instance's accessorId. It then wraps that payload as an app packet for the stored ssrc,
 * serialises it and writes the bytes to the session.
 */
package com.pelvivio.nyota.connection.telemetry;

import com.pelvivio.nyota.connection.session.SocketSession;

public final class TransmissionControl {
    public final SocketSession session;
    public final long ssrc;
    public final int accessorId;

    public TransmissionControl(SocketSession session, long ssrc, int accessorId) {
        this.session = session;
        this.ssrc = ssrc;
        this.accessorId = accessorId;
    }

    public void sendReceivedPacket(TransmissionControlPacketType type, TransmissionControlPacketPayload payload) {
        byte[] packet = new TransmissionControlPacketPayload(type, accessorId, payload.getTransmissionId(),
                payload.getStatusCode()).toAppPacket(ssrc)
                .serialize();

        session.write(packet);
    }
}
