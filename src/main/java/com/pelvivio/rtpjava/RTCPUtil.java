/*
 * Static helpers backed by the rtpjava native library. rtcpType reads the type code from a raw
 * RTCP packet. rtcpInterval derives the time between RTCP reports from member and sender counts,
 * RTCP bandwidth, average packet size, and whether this side has sent or is on its first interval.
 * PacketTypes holds codes 200 through 204 to compare against rtcpType's result.
 */
package com.pelvivio.rtpjava;

public class RTCPUtil {
    static {
        System.loadLibrary("rtpjava");
    }

    public static int rtcpType(byte [] packet) {
        return nativeRtcpType(packet, packet.length);
    }
    private static native int nativeRtcpType(byte [] packet, int len);

    public static double rtcpInterval(int members,
                                      int senders,
                                      double rtcpBw,
                                      Boolean weSent,
                                      double avgRtcpSize,
                                      Boolean initial) {
        return nativeRtcpInterval(members, senders, rtcpBw, weSent, avgRtcpSize, initial);
    }
    private static native double nativeRtcpInterval(int members,
                                                    int senders,
                                                    double rtcpBw,
                                                    Boolean weSent,
                                                    double avgRtcpSize,
                                                    Boolean initial);

    /**
     * These types are used when differentiating RTCP packets
     */
     public static class PacketTypes {
        public static int RTCP_SR  = 200;
        public static int RTCP_RR  = 201;
        public static int RTCP_SDES  = 202;
        public static int RTCP_BYE  = 203;
        public static int RTCP_APP = 204;
    }
}
