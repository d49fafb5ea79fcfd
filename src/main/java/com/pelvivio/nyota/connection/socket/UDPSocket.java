package com.pelvivio.nyota.connection.socket;

import android.util.Log;

import com.pelvivio.nyota.connection.session.SocketSession;

import java.net.DatagramSocket;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Owns the datagram socket shared by the tx and rx runnables, which loop until disconnect() clears
 * continueRun.
 */
public final class UDPSocket {

    public Thread txThread; // infinite loop thread that continuously send out items waiting in 'toSendQueue'
    public Thread rxThread;
    public Timer disconnectTimer; // Timer checking periodically if both txThread and rxThread has finished
    /**
     * To control the 2 while loops inside Threads 'txThread' and 'rxThread'
     */
    public volatile boolean continueRun = true; //mark as true when building the class, mark as false to stop the infinite loops
    public volatile DatagramSocket sock; // an UDP socket to handle sending & receiving messages (the rx thread spins until the tx thread sets it)
    /**
     * Callers append to this queue and the tx thread drains it from the head.
     */
    public final LinkedList<byte[]> toSendQueue;
    /**
     * Used to signals that there are messages to be sent in the queue
     */
    public boolean flag_message_to_send;

    /**
     * Used to prevent disconnect() from being called more than once by separate threads
     */
    public boolean flag_disconnecting;

    public SocketSession listener;
    public final String TAG;


    public UDPSocket(String logTag) {

        toSendQueue = new LinkedList<>();
        flag_message_to_send = false;
        flag_disconnecting = false;

        TAG = logTag;
    }

    /**
     * gracefully shutdown
     */
    public final synchronized void disconnect() {
        //prevent timer from containing more than 1 instance, not required but recommended
        if (flag_disconnecting) {return;}

        // Clearing continueRun first means both loops stop on their next pass.
        continueRun = false;
        flag_disconnecting = true;

        // Closing the socket makes a blocked receive in the rx thread throw, so that thread can
        // end.
        try {
            if (sock != null && !sock.isClosed()) {
                sock.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to set socket timeout", e);
        }
        // Any earlier timer is cancelled before a new one replaces it.
        if (disconnectTimer != null) {
            disconnectTimer.cancel();
        }

        //once the 2 threads are joined, there is nothing to do except reporting
        disconnectTimer = new Timer();
        // Checks every 100 ms, starting now, until both threads have ended, then clears the
        // session's disconnecting flag and reports the disconnection.
        disconnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if ((rxThread != null && rxThread.isAlive())
                        || (txThread != null && txThread.isAlive())) { return; }

                        // harmless even when repeated by multiple threads - as long as timer is nulled
                        if (disconnectTimer != null) { disconnectTimer.cancel(); }
                        listener.setDisconnecting(false);
                        listener.getListener().onDisconnection();
            }
        }, 0L, 100L);
    }
}
