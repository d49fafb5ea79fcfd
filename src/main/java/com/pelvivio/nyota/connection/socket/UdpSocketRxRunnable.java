/*
 * Receive loop for a UDPSocket. It resolves the reservation's address once and then, while
 * continueRun holds, waits until the send side has created an open socket. It reads datagrams into
 * a 1024-byte buffer, so longer ones are truncated, and hands each length-trimmed copy to the
 * socket's listener. When the loop ends it closes the socket, and any exception is logged and
 * starts a disconnect unless one is already under way.
 */
package com.pelvivio.nyota.connection.socket;

import android.util.Log;

import com.pelvivio.nyota.api.responses.ResCommsReservation;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

// Infinite loop of Rx work
public final class UdpSocketRxRunnable implements Runnable {

    public final UDPSocket socket;
    public final ResCommsReservation reservation;
    public UdpSocketRxRunnable(UDPSocket socket, ResCommsReservation reservation) {
        this.socket = socket;
        this.reservation = reservation;
    }

    @Override public void run() {
        UDPSocket socket = this.socket;
        ResCommsReservation reservation = this.reservation;

        try {
            InetAddress serverAddr = InetAddress.getByName(reservation.address);

            while (socket.continueRun) {

                if (socket.sock == null || socket.sock.isClosed()) { continue; } // socket not ready yet
                byte[] recvBuf = new byte[1024];
                DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length, serverAddr, reservation.port);
                // block here until a packet is received
                socket.sock.receive(packet);
                // truncate the byte array to prevent garbage data
                socket.listener.onDataReceived(Arrays.copyOf(packet.getData(), packet.getLength()));
            }
            DatagramSocket sock = socket.sock;
            if (sock != null && !sock.isClosed()) { socket.sock.close(); }

        } catch (Exception e) {
            // disconnect sets flag_disconnecting before closing the socket, so the exception that
            // close makes receive throw is expected here. This check keeps it from being logged or
            // starting a second disconnect.
            if (!socket.flag_disconnecting) {
                Log.w(socket.TAG, "Rx thread Exception: ", e);
                socket.disconnect();
            }
        }
    }
}
