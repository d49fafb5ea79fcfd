package com.pelvivio.nyota;

import android.util.Log;

import com.google.gson.Gson;
import com.pelvivio.nyota.api.responses.ResChatMessage;
import com.pelvivio.nyota.dataObjects.IncidentHub;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The comms realtime link: an XMPP connection to the comms XMPP host, logged in with the comms
 * XMPP token. While it is up, the incident hub counts as realtime-connected, and the server's
 * notices of new incident hub messages (the message as JSON, in the REST shape) make the hub's
 * messages load again.
 */
public final class ActiveCommsXMPPClient {

    public interface ActiveCommsXMPPListener {
        /**
         * The connection could not be made or was lost.
         */
        void onXmppConnectionFailed();
    }

    public final ActiveCommsXMPPListener xmppListener;
    public volatile AbstractXMPPConnection xmppConnection;

    public ActiveCommsXMPPClient(ActiveCommsXMPPListener xmppListener) {
        this.xmppListener = xmppListener;
    }

    /**
     * Set-up and disconnect hold it, one at a time and in the order they were asked for, so a
     * disconnect waits for a set-up in flight and then ends it.
     */
    public final ReentrantLock lock = new ReentrantLock(true);

    /**
     * Blocking. Logs in as the token's subject with the token as password; a non-empty orgGuid
     * becomes the resource. Without a token or host nothing happens. A failed set-up clears only
     * its own connection.
     */
    public void setupXMPP(JWT token, String orgGuid, String host) {
        if (token == null || host == null || host.isEmpty()) {
            return;
        }
        lock.lock();
        XMPPTCPConnection connection = null;
        try {
            XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder()
                    .setUsernameAndPassword(token.sub, token.token)
                    .setXmppDomain(host)
                    .setHost(host);
            if (orgGuid != null && !orgGuid.isEmpty()) {
                builder.setResource(orgGuid);
            }
            connection = new XMPPTCPConnection(builder.build());
            connection.addConnectionListener(new ConnectionListener() {
                @Override
                public void authenticated(XMPPConnection c, boolean resumed) {
                    setRealtimeConnected(true);
                }

                @Override
                public void connectionClosedOnError(Exception e) {
                    Log.w("ActiveCommsXMPPClient", "Connection lost", e);
                    setRealtimeConnected(false);
                    xmppListener.onXmppConnectionFailed();
                }
            });
            connection.addAsyncStanzaListener(stanza -> onHubMessage((Message) stanza), MessageWithBodiesFilter.INSTANCE);
            xmppConnection = connection;
            connection.connect();
            connection.login();
        } catch (Exception e) {
            Log.e("ActiveCommsXMPPClient", "Failed to connect to " + host, e);
            if (xmppConnection == connection) {
                xmppConnection = null;
            }
            if (connection != null) {
                connection.disconnect();
            }
            xmppListener.onXmppConnectionFailed();
        } finally {
            lock.unlock();
        }
    }

    public void disconnectXMPP() {
        lock.lock();
        try {
            AbstractXMPPConnection connection = xmppConnection;
            xmppConnection = null;
            if (connection != null) {
                connection.disconnect();
            }
            setRealtimeConnected(false);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Loads the messages of the notice's hub, if it is one of the hubs held; other notices are
     * dropped.
     */
    static void onHubMessage(Message notice) {
        IncidentHubCore core = ActiveCommsModule.getInstance().incidentHubCore;
        if (core == null) {
            return;
        }
        try {
            ResChatMessage message = new Gson().fromJson(notice.getBody(), ResChatMessage.class);
            IncidentHub hub = message == null || message.chatRoomId == null ? null : core.activeCommsRepo.incidentHubForChatRoom(message.chatRoomId);
            if (hub != null) {
                core.activeCommsRepo.getChatMessages(hub);
            }
        } catch (Exception e) {
            Log.w("ActiveCommsXMPPClient", "Failed to handle a hub message notice", e);
        }
    }

    /**
     * Reports the link state to the incident hub, if one exists.
     */
    static void setRealtimeConnected(boolean connected) {
        IncidentHubCore core = ActiveCommsModule.getInstance().incidentHubCore;
        if (core == null) {
            return;
        }
        core.realtimeConnected = connected;
        if (core.statusListener != null) {
            if (connected) {
                core.statusListener.onRealtimeConnected();
            } else {
                core.statusListener.onRealtimeReconnecting();
            }
        }
    }
}
