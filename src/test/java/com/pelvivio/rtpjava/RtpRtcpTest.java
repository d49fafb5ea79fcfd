/*
 * Builds an RTP header through the transmit header of an RTPEncoderDecoder, and RTCP APP, SDES and
 * BYE packets. Each packet is serialized and then parsed by a fresh object, and the test checks
 * lengths, fields and padding. It also checks that RTCPUtil.rtcpType tells plain RTP apart from
 * each RTCP kind.
 */
package com.pelvivio.rtpjava;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pelvivio.nyota.connection.encoderDecoders.RTPEncoderDecoder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** RTP and RTCP packets as the radio connection builds them, parsed back the way its receive path parses them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RtpRtcpTest {

    @Test
    public void rtpPacketWithTransmissionTagRoundTrips() {
        // The 32-bit SSRC is passed as a long so 0xCAFEBABE stays positive; getSSrc must give the
        // same long back.
        RTPHeader tx = new RTPEncoderDecoder(0xCAFEBABEL).txHeader;
        // Adds a header extension carrying the two 32-bit words 42 and -7, which grows the header
        // from 12 to 24 bytes.
        tx.setExt(1, 42, -7);
        // 65535 plus 2 is 65537, which wraps in the 16-bit sequence field to 1, the value the
        // parser must read back.
        tx.incrementSequence(65535);
        tx.incrementSequence(2);
        tx.incrementTimestamp(960);
        byte[] payload = {1, 2, 3, 4, 5};
        byte[] header = tx.serialize();
        byte[] data = Arrays.copyOf(header, header.length + payload.length);
        System.arraycopy(payload, 0, data, header.length, payload.length);

        // rtcpType gives -1 for data it does not take for RTCP, and an RTP packet must land there.
        assertEquals(-1, RTCPUtil.rtcpType(data));
        RTPHeader rx = new RTPHeader();
        // parse returns the header length, 24 here, which is also the offset where the payload
        // starts.
        assertEquals(24, rx.parse(data, data.length));
        assertEquals(24, rx.size());
        assertEquals(0xCAFEBABEL, rx.getSSrc());
        assertEquals(1, rx.getSeq());
        assertArrayEquals(payload, Arrays.copyOfRange(data, rx.size(), data.length));
        // Offsets 16 to 23 hold the extension words in big-endian order; -7 is FF FF FF F9, which
        // reads as the signed bytes -1, -1, -1, -7.
        assertArrayEquals(new byte[] {0, 0, 0, 42, -1, -1, -1, -7}, Arrays.copyOfRange(data, 16, 24));

        tx.clearExt();
        // Without the extension only the fixed 12-byte header remains, and 11 bytes are too few
        // for it, so parse reports -1.
        assertEquals(12, tx.serialize().length);
        assertEquals(-1, rx.parse(data, 11));
    }

    @Test
    public void rtcpAppSdesAndByeRoundTrip() {
        RTCPApp app = new RTCPApp();
        app.init(RTCPAppPacketType.CONTROL.getValue());
        app.setSSRC(1234);
        app.setName("NYOT");
        // 15 payload bytes, which is not a multiple of 4.
        byte[] payload = {2, 1, 0, 0, 0, 0, 9, 1, 2, 3, 4, 5, 6, 7, 8};
        app.setPayloadBytes(payload);
        byte[] wire = app.serialize();
        // 28 bytes: 4 of common header, 4 of SSRC, 4 of name, and the 15-byte payload padded to 16
        // with a zero byte, which is why the parsed payload equals the input extended to 16.
        assertEquals(28, wire.length);
        assertEquals(RTCPUtil.PacketTypes.RTCP_APP, RTCPUtil.rtcpType(wire));
        RTCPApp in = new RTCPApp();
        in.parse(wire);
        assertEquals("NYOT", in.getName());
        assertEquals(RTCPAppPacketType.CONTROL, RTCPAppPacketType.fromInt(in.getSubtype()));
        assertEquals(1234, in.getSSRC());
        assertEquals(28, in.length());
        assertArrayEquals(Arrays.copyOf(payload, 16), in.getPayload());

        RTCPSourceDescriptor sdes = new RTCPSourceDescriptor();
        sdes.initalize();
        // 0x80000001 has the top bit set, so this checks that an SSRC above the signed int range
        // is kept whole in a long.
        sdes.addEntry(0x80000001L);
        // SDES item types: 2 is NAME, 1 is CNAME and 6 is TOOL; update must copy NAME into
        // member.name and CNAME into member.cname.
        sdes.setItem(0x80000001L, 2, "Pat Lee");
        sdes.setItem(0x80000001L, 1, "#bot-7@radio");
        sdes.setItem(0x80000001L, 6, "Android 1.0");
        wire = sdes.serialize();
        // SDES chunks end on 32-bit boundaries, so the packet length is a multiple of 4.
        assertEquals(0, wire.length % 4);
        assertEquals(RTCPUtil.PacketTypes.RTCP_SDES, RTCPUtil.rtcpType(wire));
        RTCPSourceDescriptor parsed = new RTCPSourceDescriptor();
        parsed.parse(wire);
        RTCPMember member = new RTCPMember(0x80000001L);
        assertEquals(1, parsed.getEntries().length);
        assertEquals(0x80000001L, parsed.getEntries()[0].id);
        member.update(parsed.getEntries()[0]);
        assertEquals("Pat Lee", member.name);
        assertEquals("#bot-7@radio", member.cname);
        assertFalse(member.activeBridge);

        RTCPBye bye = new RTCPBye();
        bye.init();
        bye.addSource(5);
        bye.addSource(0xFFFFFFFFL);
        wire = bye.serialize();
        assertEquals(RTCPUtil.PacketTypes.RTCP_BYE, RTCPUtil.rtcpType(wire));
        RTCPBye gone = new RTCPBye();
        gone.parse(wire);
        // findSource gives the index in the order sources were added: 5 is at 0 and 0xFFFFFFFF at
        // 1, while an absent SSRC gives -1.
        assertEquals(1, gone.findSource(0xFFFFFFFFL));
        assertEquals(-1, gone.findSource(6));
    }
}
