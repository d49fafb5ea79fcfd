// Stands in for the radio media server (host H6): the UDP endpoint that a comms channel reservation names
// (reservation.address:reservation.port; here 127.0.0.1 and a port of its own). It answers the JSP handshake the app's
// SocketSession/JspHandler speak, keeps the sessions of each room (channel), relays each session's RTP to the other
// sessions of its room, and answers RTCP as the app's parsers read it: "NYOT" APP probes (KEV echo), time sync
// (response stamped with its own clock), transmission control (acknowledged and passed on to the room), SDES passed
// on, BYE ends the session. It reads RTP and RTCP itself (no JNI). Tests can stop it or make it "lost" (it stops answering).
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;

public final class RadioRelayStandIn {
    // JSP packet types: the first byte (top two bits clear), then a text payload.
    static final int CHALLENGE = 0, REFUSED = 3, CONNECTED = 2, PONG = 4, PING = 10, JOIN = 20, SIGNATURE = 21;
    // RTCP packet types and the "NYOT" APP subtypes the app sends and reads.
    static final int SDES = 202, BYE = 203, APP = 204, PROBE = 1, TIME_SYNC = 2, CONTROL = 3;

    /** One client session: where it sends from, the room and accessor it joined with, and what it has sent. */
    public static final class Session {
        public final SocketAddress address;
        public final int roomId, accessorId;
        final String challenge;
        volatile boolean joined;
        /** SSRC of its RTP/RTCP (-1 until it sends some) and the SDES name it gave. */
        public volatile long ssrc = -1;
        public volatile String name;
        public final AtomicInteger rtpPackets = new AtomicInteger(), probes = new AtomicInteger(),
                timeSyncs = new AtomicInteger(), pings = new AtomicInteger();
        public final Set<Integer> payloadTypes = ConcurrentHashMap.newKeySet();
        /** Transmission control types it sent (KEY_IN 1, KEY_IN_RCV 2, KEY_OUT 4, KEY_OUT_RCV 5), in order. */
        public final List<Integer> controlTypes = Collections.synchronizedList(new ArrayList<>());

        Session(SocketAddress address, int roomId, int accessorId, String challenge) {
            this.address = address; this.roomId = roomId; this.accessorId = accessorId; this.challenge = challenge;
        }
    }

    private final DatagramSocket socket;
    private final BiFunction<Integer, Integer, String> tokens;
    private final Map<SocketAddress, Session> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final long ssrc = random.nextInt() & 0xffffffffL;
    /** While set, every packet is dropped unanswered, as from a server that has gone away. */
    public volatile boolean lost;

    /**
     * Listens on ApiStandIn.ADDRESS (port 0: any free port). tokens gives the mux token of the reservation for a room id and
     * accessor id (null: none), against which the handshake signature is checked; e.g. CommsStandIn's muxToken.
     */
    public static RadioRelayStandIn start(int port, BiFunction<Integer, Integer, String> tokens) throws IOException {
        RadioRelayStandIn r = new RadioRelayStandIn(new DatagramSocket(new InetSocketAddress(ApiStandIn.ADDRESS, port)), tokens);
        Thread t = new Thread(r::receive, "radio-relay-stand-in");
        t.setDaemon(true);
        t.start();
        return r;
    }

    private RadioRelayStandIn(DatagramSocket socket, BiFunction<Integer, Integer, String> tokens) {
        this.socket = socket;
        this.tokens = tokens;
    }

    public int port() { return socket.getLocalPort(); }

    public void stop() { socket.close(); }

    /** The joined sessions. */
    public List<Session> sessions() {
        List<Session> out = new ArrayList<>();
        for (Session s : sessions.values()) if (s.joined) out.add(s);
        return out;
    }

    /** The joined session whose RTP/RTCP carries this SSRC; null if none. */
    public Session session(long ssrc) {
        for (Session s : sessions()) if (s.ssrc == ssrc) return s;
        return null;
    }

    private void receive() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
            } catch (IOException e) {
                return;
            }
            byte[] d = java.util.Arrays.copyOf(p.getData(), p.getLength());
            if (!lost && d.length > 0) handle(d, p.getSocketAddress());
        }
    }

    private void handle(byte[] d, SocketAddress from) {
        Session s = sessions.get(from);
        int b0 = d[0] & 0xff;
        if (b0 >> 6 == 0) {
            jsp(s, b0, new String(d, 1, d.length - 1, StandardCharsets.UTF_8), from);
        } else if (b0 >> 6 == 2 && s != null && s.joined && d.length >= 8) {
            // RTCP is read at its own length (a BYE with one SSRC is 8 bytes); RTP needs its 12-byte header.
            int pt = d[1] & 0xff;
            if (pt >= 192 && pt <= 223) rtcp(s, d, pt);
            else if (d.length >= 12) rtp(s, d, b0);
        }
    }

    private void jsp(Session s, int type, String payload, SocketAddress from) {
        if (type == JOIN) {
            // "<roomId>:mux/udp:<accessorId>"; a new join from the same address replaces the old session.
            String[] p = payload.split(":");
            if (p.length != 3 || !p[1].equals("mux/udp")) return;
            Session n;
            try {
                n = new Session(from, Integer.parseInt(p[0]), Integer.parseInt(p[2]), challenge());
            } catch (NumberFormatException e) {
                return;
            }
            sessions.put(from, n);
            send(jspPacket(CHALLENGE, n.challenge), from);
        } else if (type == SIGNATURE && s != null && !s.joined) {
            // Hex SHA-256 of the reservation's mux token followed by the challenge.
            String token = tokens.apply(s.roomId, s.accessorId);
            if (token != null && sha256Hex(token + s.challenge).equals(payload)) {
                s.joined = true;
                send(jspPacket(CONNECTED, ""), from);
            } else {
                sessions.remove(from);
                send(jspPacket(REFUSED, ""), from);
            }
        } else if (type == PING && s != null && s.joined) {
            s.pings.incrementAndGet();
            send(jspPacket(PONG, ""), from);
        }
    }

    private void rtp(Session s, byte[] d, int b0) {
        int header = 12 + 4 * (b0 & 0x0f);
        if ((b0 & 0x10) != 0 && d.length >= header + 4) header += 4 + 4 * (ByteBuffer.wrap(d, header + 2, 2).getShort() & 0xffff);
        if (d.length <= header) return;
        s.ssrc = ByteBuffer.wrap(d, 8, 4).getInt() & 0xffffffffL;
        s.payloadTypes.add(d[1] & 0x7f);
        s.rtpPackets.incrementAndGet();
        relay(s, d);
    }

    private void rtcp(Session s, byte[] d, int pt) {
        int length = Math.min(d.length, ((ByteBuffer.wrap(d, 2, 2).getShort() & 0xffff) + 1) * 4);
        long from = ByteBuffer.wrap(d, 4, 4).getInt() & 0xffffffffL;
        if (pt == SDES) {
            s.ssrc = from;
            // First chunk's items: type, length, text; type 2 is NAME.
            for (int i = 8; i + 2 <= length && d[i] != 0 && i + 2 + (d[i + 1] & 0xff) <= length; i += 2 + (d[i + 1] & 0xff)) {
                if (d[i] == 2) s.name = new String(d, i + 2, d[i + 1] & 0xff, StandardCharsets.UTF_8);
            }
            relay(s, d);
        } else if (pt == BYE) {
            sessions.remove(s.address);
            relay(s, d);
        } else if (pt == APP && length >= 12 && new String(d, 8, 4, StandardCharsets.US_ASCII).equals("NYOT")) {
            ByteBuffer in = ByteBuffer.wrap(d, 12, length - 12);
            int subtype = d[0] & 0x1f;
            if (subtype == PROBE && in.remaining() >= 12 && in.get() == 2 && in.get() == 0) {
                // PROBE (version 2, type 0, sequence, last seen, loss): answered with a KEV that echoes the sequence.
                int sequence = in.getInt();
                s.probes.incrementAndGet();
                send(app(PROBE, ByteBuffer.allocate(12).put((byte) 2).put((byte) 1).putInt(sequence).putInt(sequence).putShort((short) 0).array()), s.address);
            } else if (subtype == TIME_SYNC && in.remaining() >= 26 && in.get() == 1 && in.get() == 0) {
                // REQUEST (version 1, type 0, originate): RESPONSE with originate, receive and transmit times (µs).
                long originate = in.getLong(), received = System.nanoTime() / 1000;
                s.timeSyncs.incrementAndGet();
                send(app(TIME_SYNC, ByteBuffer.allocate(26).put((byte) 1).put((byte) 1).putLong(originate).putLong(received)
                        .putLong(System.nanoTime() / 1000).array()), s.address);
            } else if (subtype == CONTROL && in.remaining() >= 15 && in.get() == 2) {
                // Version 2, type, status, sender id, transmission id. KEY_IN/KEY_OUT are acknowledged (type + 1)
                // and passed on to the room, whose sessions acknowledge them in turn.
                int type = in.get(), status = in.get(), sender = in.getInt();
                long transmission = in.getLong();
                s.controlTypes.add(type);
                if (status == 0 && (type == 1 || type == 4)) {
                    send(app(CONTROL, ByteBuffer.allocate(15).put((byte) 2).put((byte) (type + 1)).put((byte) 0).putInt(sender)
                            .putLong(transmission).array()), s.address);
                    relay(s, d);
                }
            }
        }
    }

    private void relay(Session from, byte[] d) {
        for (Session o : sessions.values()) if (o != from && o.joined && o.roomId == from.roomId) send(d, o.address);
    }

    /** An RTCP APP packet named "NYOT" from this server's SSRC; the payload is padded with zeros to 32 bits. */
    private byte[] app(int subtype, byte[] payload) {
        int n = 12 + (payload.length + 3 & ~3);
        return ByteBuffer.allocate(n).put((byte) (0x80 | subtype)).put((byte) APP).putShort((short) (n / 4 - 1)).putInt((int) ssrc)
                .put("NYOT".getBytes(StandardCharsets.US_ASCII)).put(payload).array();
    }

    private String challenge() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static byte[] jspPacket(int type, String payload) {
        byte[] p = payload.getBytes(StandardCharsets.UTF_8), d = new byte[p.length + 1];
        d[0] = (byte) type;
        System.arraycopy(p, 0, d, 1, p.length);
        return d;
    }

    private static String sha256Hex(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void send(byte[] d, SocketAddress to) {
        try {
            socket.send(new DatagramPacket(d, d.length, to));
        } catch (IOException e) {
            // The client's socket is gone; its session ends with a BYE or is replaced by its next join.
        }
    }
}
