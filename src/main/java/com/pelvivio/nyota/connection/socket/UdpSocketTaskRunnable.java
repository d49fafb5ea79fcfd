/*
 * Dispatches on classId. With 0, first and second are cast to a UDPSocket and its reservation and
 * the send loop runs. Any other value casts them to a JobInfoSchedulerService and its
 * JobParameters instead. The send loop creates the DatagramSocket that the receive loop waits for
 * and tells the listener it is connected. It then polls flag_message_to_send every millisecond,
 * taking one queued packet at a time under the queue's lock and sending it to the reservation's
 * address and port. Failures that escape the loop end in a disconnect.
 */
package com.pelvivio.nyota.connection.socket;

import android.app.job.JobParameters;
import android.util.Log;

import com.pelvivio.nyota.api.responses.ResCommsReservation;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.LinkedList;

// Case 0 runs the infinite loop of Tx work; any other classId finishes a scheduled job
public final class UdpSocketTaskRunnable implements Runnable {

    /**
     * Selects how first and second are interpreted, so callers must pass objects of the matching
     * types or the casts in run throw ClassCastException.
     */
    public final int classId;
    public final Object first;
    public final Object second;

    public UdpSocketTaskRunnable(int classId, Object first, Object second) {
        this.classId = classId;
        this.first = first;
        this.second = second;
    }

    @Override public void run() {
        switch (classId) {
            case 0: runFirstTask();
                break;
            default:
                JobInfoSchedulerService job = (JobInfoSchedulerService) first;
                JobParameters params = (JobParameters) second;
                // Passing false tells JobScheduler that the job does not need to be rescheduled.
                job.jobFinished(params, false);
                break;
        }
    }
    private void runFirstTask() {
        UDPSocket socket = (UDPSocket) this.first;
        ResCommsReservation reservation = (ResCommsReservation) this.second;

        Exception t = null;
        String logTag = socket.TAG;
        try {
            // Assigning sock is what releases the receive loop, which skips its iterations while
            // sock is null or closed.
            socket.sock = new DatagramSocket(/*port*/0); // auto-select host port
            InetAddress serverAddr = InetAddress.getByName(reservation.address);
            socket.sock.getLocalPort();
            socket.sock.isClosed();

            socket.listener.onConnected();

            while (socket.continueRun) {
                if (!socket.flag_message_to_send) {
                    Thread.sleep(1);
                    continue; // no pending message to be sent
                }

                LinkedList<byte[]> toSendQueue = socket.toSendQueue;
                byte[] data = null;
                // Taking the packet and updating the flag under the queue's lock keeps them atomic
                // for other code that synchronises on the queue. The flag is recomputed, so with
                // two packets queued it stays true after the first removal and is cleared after
                // the second.
                synchronized (toSendQueue) {
                    if (!toSendQueue.isEmpty()) {
                        data = toSendQueue.remove();
                        socket.flag_message_to_send = !toSendQueue.isEmpty();
                    }
                }
                // The flag can be seen as set while the queue is already empty; the loop then just
                // waits again.
                if (data == null) {
                    Thread.sleep(1);
                    continue;
                }

                DatagramPacket pack = new DatagramPacket(data, data.length, serverAddr, reservation.port);
                try {
                    if (socket.sock == null || socket.sock.isClosed()) {
                        Log.w(logTag, "Socket disconnected, not sending");
                    } else { socket.sock.send(pack); }

                    // onAllPacketsSent fires each time the queue drains, even when the last packet
                    // was skipped because the socket was closed.
                    if (!socket.flag_message_to_send) {
                        socket.listener.onAllPacketsSent();
                    }
                } catch (IOException e) {
                    Log.e(logTag, "Failed to send due to IOException ", e);
                    // Only an unreachable-network error ends the connection: the flag is cleared
                    // and disconnect stops this loop. Any other IOException is just logged, and
                    // the loop moves on to the next packet.
                    if (e.getMessage() != null && e.getMessage().contains("ENETUNREACH")) {
                        synchronized (toSendQueue) {
                            toSendQueue.remove();
                            socket.flag_message_to_send = false;
                        }

                        socket.disconnect();
                    }
                }
            }
            // A normal exit after continueRun is cleared skips the disconnect below.
            return;

        } catch (Exception e) {
            t = e;
        }
        // Exceptions that follow a disconnect already in progress, such as a failure on the closed
        // socket, are expected and ignored.
        if (!socket.flag_disconnecting) {
            Log.w(logTag, "TX thread Exception: ", t);
            socket.disconnect();
        }
    }
}
