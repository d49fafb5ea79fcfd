/*
 * Serialises a packet as one type byte followed by the payload string's bytes. Type keeps only the
 * low six bits of its id, so ids 1 and 65 produce the same byte (65 & 0x3F = 1).
 */
package com.pelvivio.nyota.connection.session;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class JSPPacket {
    public int type;
    public String payloadString;

    public static byte[] fromPayload(Type type, String payload) {
        // String.getBytes without a charset uses the platform default, so the encoding of
        // non-ASCII payloads depends on the device.
        byte[] bytes = payload.getBytes();
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            stream.write(type.hex);
            stream.write(bytes);
        } catch (IOException e) { Log.e("JSPPacket", "Error constructing packet", e); }
        return stream.toByteArray();
    }

    public static final class Type {
        public final byte[] hex;

        public Type(int id) {
            hex = new byte[]{(byte) (id & 0x3F)};
        }
    }
}
