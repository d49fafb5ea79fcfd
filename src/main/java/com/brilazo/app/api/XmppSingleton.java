/*
 * Keeps one process-wide XMPP connection for this device and uses it for live agency updates.
 * connect logs in with credentials built from the device id and key, then joins one multi-user
 * chat room per agency and stores it in mRooms. Each room's listener splits colon-delimited
 * message bodies and routes assignment, response, position, popup, location and chat updates into
 * the Active911Singleton model, and may play a bell for incoming chat. ping is the entry point: it
 * reconnects when the connection is down, at most once per minute, and it restarts a 30-second
 * timer that closes the connection if no further ping arrives. While connected, the object listens
 * for agency publishes so it can join rooms for new agencies. sendChatMessage writes outgoing chat
 * into the stored rooms.
 */
package com.brilazo.app.api;

import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import androidx.collection.SparseArrayCompat;

import com.brilazo.app.R;
import com.brilazo.app.model.Active911PubSub;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.model.type.Active911ChatMessage;
import com.brilazo.app.model.type.Active911Chatroom;
import com.brilazo.app.model.type.Active911Location;
import com.brilazo.app.model.type.DbAgency;
import com.brilazo.app.model.type.DbResponse;
import com.brilazo.app.mvvm.helper.UrlHelper;
import com.brilazo.app.shared.Active911Application;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.sasl.provided.SASLPlainMechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatException;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

public class XmppSingleton implements Active911PubSub.Listener {
    private static final String TAG = "XmppSingleton";

    private static XmppSingleton _instance;
    private XMPPTCPConnection mConnection;

    /**
     * These two constants are not read anywhere in this class, because getDomain gets the domain
     * from UrlHelper.
     */
    private static final String XMPP_DOMAIN = "push";
    private static final String SPANISH_XMPP_DOMAIN = "spanish-push";
    /**
     * Prepended to the device key to form the XMPP login password in connect.
     */
    private static final String PASSWORD_PREFIX = "YOUR_XMPP_PASSWORD_PREFIX";

    /**
     * Maps an agency id to its joined room. It is refilled on every connect, and sendChatMessage
     * reads it to find the room for a message.
     */
    private SparseArrayCompat<MultiUserChat> mRooms;
    /**
     * One minute in milliseconds, the shortest gap ping allows between two reconnect attempts.
     */
    private static final long MIN_CALL_HOME_INTERVAL = 60000L;

    /**
     * Time of the last reconnect attempt made by ping, whether or not that attempt succeeded.
     */
    private Date mLastCallHome;

    /**
     * Thirty seconds in milliseconds. If no new ping arrives within that time, the timer closes
     * the connection.
     */
    private static final long CHAT_TIMEOUT = 30000L;
    private Timer mTimer;

    /**
     * When true, incoming chat messages are still stored, but no bell is played.
     */
    public boolean blockNotifications;

    /**
     * Creates the instance lazily on first call and returns the same object afterwards.
     */
    public static XmppSingleton getInstance() {
        if (_instance == null) {
            _instance = new XmppSingleton();
        }

        return _instance;
    }

    /**
     * Throws when the application has no region code, so connect and addRoomListener fail before
     * any network work starts.
     */
    private String getDomain() throws Exception {
        String regionCode = Active911Application.getRegionCode();

        if (regionCode == null) {
            throw new Exception("Invalid region code: Could not parse from device key.");
        }

        return UrlHelper.getXmppDomain(regionCode);
    }

    /**
     * Replaces any live connection with a new one, logs in, and joins the agency rooms. Returns
     * whether the connection is up afterwards, and ping registers the agency listener based on
     * that result.
     */
    public synchronized boolean connect() {
        try {
            //clean up
            if (mConnection != null && mConnection.isConnected()) {
                closeChat();
            }

            // Starts a fresh room map, so rooms from the previous connection are no longer found
            // by sendChatMessage.
            mRooms = new SparseArrayCompat<>();

            Log.i(TAG, "Opening Connection");
            SASLAuthentication.registerSASLMechanism(new SASLPlainMechanism());

            // For example, device id 42 logs in as "device42".
            String username = "device" + Active911Application.getMyDeviceId();
            String password = PASSWORD_PREFIX + Active911Application.getMyDeviceKey();

            String domain = getDomain();

            DomainBareJid jid = JidCreate.domainBareFrom(domain);
            // Resolves the domain through DNS, which blocks. An unknown host lands in the generic
            // catch below and makes connect return false.
            InetAddress inetAddress = InetAddress.getByName(domain);

            XMPPTCPConnectionConfiguration config =
                    XMPPTCPConnectionConfiguration.builder()
                            .setUsernameAndPassword(username, password)
                            .setXmppDomain(jid)
                            .setHostAddress(inetAddress)
                            .setCompressionEnabled(false)
                            .build();

            mConnection = new XMPPTCPConnection(config);
            mConnection.connect();
            Roster roster = Roster.getInstanceFor(mConnection);
            // Must be set before login, since it controls whether the roster is fetched during
            // login.
            roster.setRosterLoadedAtLogin(false);
            mConnection.login();
            // Rooms are joined only after a successful login. A failure here or earlier skips them
            // all.
            joinChatrooms();
        }
        catch (XmppStringprepException e) {
            Log.e(TAG, "Error setting up connection", e);
        }
        catch (Exception e) {
            //clean up
            if (mConnection != null && mConnection.isConnected()) {
                closeChat();
            }

            Log.e(TAG, "Could not connect to XMPP");
            e.printStackTrace();
        }

        return (mConnection != null && mConnection.isConnected());
    }

    /**
     * Joins a room for every agency the model knows. addRoomListener returns early for rooms
     * already joined, so repeat calls only add rooms for new agencies.
     */
    private synchronized void joinChatrooms() {
        if (mConnection != null && mConnection.isConnected()) {
            SparseArrayCompat<DbAgency> agencies = Active911Application.getModel().getAgencies();

            for (int i = 0; i < agencies.size(); i++) {
                addRoomListener(agencies.valueAt(i).id);
            }
        }
    }

    @Override
    public void onPublish(List agencyEvents) {
        joinChatrooms();
    }

    private void addRoomListener(int room) {
        String domain;
        try {
            domain = "conference." + getDomain();
        }
        catch (Exception e) {
            Log.e(TAG, "Could not get XMPP Domain: " + e);
            return;
        }
        try {
            MultiUserChat muc = MultiUserChatManager.getInstanceFor(mConnection).getMultiUserChat(JidCreate.entityBareFrom(room + "@" + domain));

            // An already joined room keeps its existing listener, so no second listener is added.
            if (muc.isJoined()) {
                return;
            }

            // The nickname is the device id plus a random suffix from 0 to 9998, for example
            // "42-381".
            Resourcepart nickname = Resourcepart.from(Active911Application.getMyDeviceId() + "-" + (new Random().nextInt(9999)));
            muc.join(nickname);

            // Each body is colon-delimited, and its first field selects the kind of update.
            // Unknown kinds are ignored. Each branch catches its own parse errors, so one
            // malformed message does not affect later ones.
            muc.addMessageListener(new MessageListener() {
                @Override
                public void processMessage(Message message) {
                    String body = message.getBody();
                    if (body == null)
                        return;
                    // The agency id this room was joined for. Every branch uses it as the agency
                    // of the update.
                    int roomId = room;
                    String member = message.getFrom().toString();

                    Active911Singleton model = Active911Application.getModel();

                    Log.i(TAG, member + ": " + body);
                    String[] parts = body.split(":");
                    // Format assignment:<deviceId>:<assignmentId>:<flag>, where any flag above
                    // zero means assigned. For example, "assignment:7:abc:1" sets device 7 as
                    // assigned to "abc".
                    if (parts[0].equals("assignment")) {
                        try {
                            int deviceId = Integer.parseInt(parts[1]);
                            String assignmentId = parts[2];
                            boolean status = Integer.parseInt(parts[3]) > 0;

                            // An unknown assignment queues a background fetch for it through
                            // Active911ApiService, and the device update below still runs without
                            // waiting for that fetch.
                            if (!model.isKnownAssignment(assignmentId, roomId)) {
                                // unknown assignment, so fetch it
                                Active911Application app = Active911Application.getInstance();
                                Intent intent = new Intent(app, Active911ApiService.class);
                                intent.putExtra("Active911ApiServiceAction", "Update Assignments");
                                intent.putExtra("Agency ID", roomId);
                                intent.putExtra("Active911Assignment ID", assignmentId);
                                Active911ApiService.enqueueWork(intent);
                            }

                            model.putDevice(model.getDevice(deviceId).updateAssignment(roomId, assignmentId, status), true);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            e.printStackTrace();
                        }
                    } else if (parts[0].equals("response")) {
                        try {
                            int deviceId = Integer.parseInt(parts[1]);

                            // Updates from devices the model does not hold are dropped here.
                            if (model.getDevice(deviceId) == null) {
                                Log.e(TAG, "We got an update from a device we don't know about.  ID: " + deviceId);
                                return;
                            }
                            if(parts[2].equals("position")) {
                                String point = parts[3];
                                long timeRemaining = 0;
                                try {
                                    timeRemaining = Long.parseLong(parts[4]);
                                } catch(NumberFormatException e) {
                                    // Used when the time field is not a number. It is the current
                                    // epoch second plus 300, five minutes from now. A missing time
                                    // field throws out of bounds instead, and the outer catch
                                    // drops the whole message.
                                    timeRemaining = (new Date().getTime() / 1000 + 300);
                                }
                                // Converts seconds to milliseconds, so a field of 1000 becomes
                                // 1000000.
                                timeRemaining *= 1000;

                                String[] coords = point.split(",");
                                // Only a point with exactly three parts is used.
                                if(coords.length == 3) {
                                    float latitude = Float.parseFloat(coords[0]);
                                    float longitude = Float.parseFloat(coords[1]);
                                    double accuracy = Double.parseDouble(coords[2]);

                                    // Keeps only fixes with a nonzero accuracy below 100. For
                                    // example, "45.1,-122.3,12" is applied, while an accuracy of 0
                                    // or 150 is ignored.
                                    if (accuracy != 0 && accuracy < 100) {
                                        model.putDevice(model.getDevice(deviceId).updatePosition(latitude, longitude, new Date().getTime(), timeRemaining), true);
                                    }
                                }
                            }
                            else {
                                String statusStr = parts[2];
                                int status = Integer.parseInt(parts[3]);
                                // Both ids stay at -1 when their fields are missing or not
                                // numbers. If only the last field fails, assignmentId keeps its
                                // parsed value.
                                int assignmentResponseId = -1, assignmentId = -1;
                                try {
                                    assignmentId = Integer.parseInt(parts[4]);
                                    assignmentResponseId = Integer.parseInt(parts[5]);
                                }
                                catch (Exception e) {
                                    Log.e(TAG, e.toString());
                                    e.printStackTrace();
                                }
                                // The response is stamped with the receive time in epoch seconds,
                                // not a time sent by the other device.
                                Long timestamp = new Date().getTime() / 1000;

                                DbResponse response = new DbResponse(assignmentResponseId, statusStr, timestamp, status, deviceId);

                                model.putResponse(response, assignmentId);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            e.printStackTrace();
                        }
                    } else if (parts[0].equals("popup")) {
                        try {
                            int deviceId = Integer.parseInt(parts[1]);
                            if (deviceId == 0 || deviceId == Active911Application.getMyDeviceId()) {
                                //used to send popups to devices.  'room ID' provides wherefrom
                                DbAgency agency = model.getAgency(roomId);
                                Active911Application.popup(agency.title, parts[2]);
                            }
                        }
                        catch (Exception e) {
                            Log.w(TAG, "Error trying to parse popup");
                            e.printStackTrace();
                        }
                    } else if (parts[0].equals("location")) {
                        try {
                            int deviceId = Integer.parseInt(parts[1]);
                            // only the id is taken from the message; the rest is left empty
                            Active911Location loc = new Active911Location(deviceId, 0, "", "", 0f, 0f, "", "", null, null);
                            model.putLocation(loc, true);
                        }
                        catch (Exception e) {
                            Log.w(TAG, "Error trying to parse location update");
                            e.printStackTrace();
                        }
                    } else if (parts[0].equals("chat") || parts[0].equals("chat2")) {
                        try {
                            int deviceId = Integer.parseInt(parts[1]);
                            String type = parts[2];
                            String id = parts[3];
                            String message_str = parts[4];
                            // Reverses the sender's URL encoding. Because colons in the text
                            // arrive as %3A, they did not split the body above.
                            message_str = URLDecoder.decode(message_str, "utf-8");

                            String message_id = parts[5];

                            // A subtype name that matches no known subtype is treated as an agency
                            // chat.
                            Active911Chatroom.ChatSubtype subtype = Active911Chatroom.ChatSubtype.AGENCY;
                            for (Active911Chatroom.ChatSubtype s : Active911Chatroom.ChatSubtype.values()) {
                                if (type.equals(s.getName())) {
                                    subtype = s;
                                    break;
                                }
                            }

                            Active911ChatMessage chatMessage = new Active911ChatMessage(
                                    message_id,
                                    roomId,
                                    deviceId,
                                    new Date(),
                                    subtype,
                                    id,
                                    message_str
                            );
                            ArrayList<Active911ChatMessage> messages = new ArrayList<Active911ChatMessage>(Arrays.asList(chatMessage));
                            // When the chatroom is not in the model, the message is neither stored
                            // nor announced by a sound.
                            Active911Chatroom chatroom = model.getChatroom(roomId, subtype, id);
                            if (chatroom != null) {
                                model.putChatMessages(chatroom.getId(), messages, true);

                                HashMap<String, String> data = new HashMap<String, String>();
                                data.put("agency", String.valueOf(roomId));
                                Active911Singleton.getInstance().sendCustomMixpanelEvent("Alert/Chat/GeneralChat/MessageReceived", data);

                                DbAgency agency = Active911Singleton.getInstance().getAgency(roomId);
                                String sound = agency.chat_notification_sound;

                                // The bell plays only when notifications are not blocked, the
                                // sender is another device, and the agency's chat sound is "bell"
                                // or "alertbell".
                                if(!XmppSingleton.this.blockNotifications && deviceId != Active911Application.getMyDeviceId() && ("bell".equals(sound) || "alertbell".equals(sound))) {
                                    boolean allow = true; // pagegroup chats only play a sound if favorited or the current user is a member

                                    if(subtype.getName().equals("pagegroup")) {
                                        allow = model.isChatroomFavorite(chatroom);

                                        if(!allow) {
                                            // check if the current user is a member of this chatroom
                                            int pagegroupId = Integer.parseInt(id);
                                            allow = model.getPagegroup(pagegroupId).member;
                                        }
                                    }

                                    if(allow) {
                                        Resources resources = Active911Application.getInstance().getResources();
                                        Uri file = new Uri.Builder()
                                                .scheme("android.resource")
                                                .authority(resources.getResourcePackageName(R.raw.bell))
                                                .appendPath(resources.getResourceTypeName(R.raw.bell))
                                                .appendPath(resources.getResourceEntryName(R.raw.bell))
                                                .build();

                                        // Each sound uses its own player. It is prepared
                                        // synchronously, and the completion listener releases it
                                        // after playback.
                                        MediaPlayer mp = new MediaPlayer();
                                        mp.setDataSource(Active911Application.getInstance(), file);
                                        mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer player) {
                                                player.release();
                                            }
                                        });
                                        mp.prepare();
                                        mp.start();
                                    }
                                }
                            }
                        }
                        catch (Exception e) {
                            Log.w(TAG, "Error trying to parse chat message");
                            e.printStackTrace();
                        }
                    }
                }
            });
            // The room is stored only after a successful join, so sendChatMessage never finds a
            // room that failed to join.
            mRooms.put(room, muc);
            Log.i(TAG, "Connected to Room " + room + "@" + domain);
        }
        catch(XMPPException | XmppStringprepException | SmackException.NotConnectedException | SmackException.NoResponseException | InterruptedException | MultiUserChatException.NotAMucServiceException e) {
            Log.e(TAG, "Could not connect to Room " + room + "@" + domain);
            e.printStackTrace();
        }
    }

    /**
     * Keeps the connection alive on demand. Each call may reconnect and always pushes the
     * automatic close 30 seconds further into the future.
     */
    public void ping() {
        boolean connectCalled = false;

        synchronized(this) {
            // Reconnects only when the connection is down and the device has a device code.
            if ((mConnection == null || !mConnection.isConnected()) && !Active911Application.getMyDeviceCode().equals("")) {
                Date now = new Date();
                // Throttles reconnects. With a last attempt at time T, a ping at T+30 s skips
                // reconnecting, while one at T+61 s tries again.
                if (mLastCallHome == null || mLastCallHome.getTime() < now.getTime() - MIN_CALL_HOME_INTERVAL) {
                    mLastCallHome = now;
                    // Calls home before each reconnect attempt.
                    Active911Application.callHome();
                    connectCalled = connect();
                }
            }

            // Cancels the previous close timer, so only the most recent ping's deadline counts.
            if (mTimer != null) {
                cancelTimer();
            }

            // Each ping creates a new Timer, and with it a new timer thread.
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Unsubscribed before taking this lock, as a publish holds the agency channel's
                    // lock while it waits for this one in joinChatrooms.
                    Active911Singleton.getInstance().getPubSubModel().removeAgenciesListener(XmppSingleton.this);
                    synchronized (XmppSingleton.this) {
                        if (mConnection != null) {
                            closeChat();
                        }
                    }
                }
            }, CHAT_TIMEOUT);
        }

        // Registers for agency publishes outside the lock, and only when this call's connect
        // succeeded.
        if (connectCalled) {
            Active911Singleton.getInstance().getPubSubModel().registerAgencyListener(this);
        }
    }

    /**
     * Sends one chat message into the agency's room. It throws NotConnectedException when the room
     * was never joined or is no longer joined, and returns true once the send calls finish.
     */
    public boolean sendChatMessage(Active911ChatMessage message) throws SmackException.NotConnectedException, UnsupportedEncodingException, InterruptedException {
        MultiUserChat muc = mRooms.get(message.agency_id);

        if(muc == null) {
            throw new SmackException.NotConnectedException();
        }

        if (!muc.isJoined()) {
            throw new SmackException.NotConnectedException();
        }

        // encode spaces as %20 rather than +
        String messageText = URLEncoder.encode(message.message, "utf-8");
        // URLEncoder writes a space as "+" and a literal plus as %2B, so this replace changes only
        // spaces.
        messageText = messageText.replace("+", "%20");

        String messageType = "chat";

        // For example, device 5 sending "hi there" with id m1 produces
        // "chat2:5:<subtype>:<subtypeId>:hi%20there:m1:via Android (direct)". Receivers read only
        // the first six fields.
        muc.sendMessage(messageType + "2:" + Active911Application.getMyDeviceId() + ":" + message.subtype.getName() + ":" + message.subtype_id + ":" + messageText + ":" + message.id + ":via Android (direct)");

        // agency chats are also sent in the older "chat" format
        if(message.subtype == Active911Chatroom.ChatSubtype.AGENCY) {
            muc.sendMessage(messageType + ":" + Active911Application.getMyDeviceId() + ":" + message.subtype.getName() + ":" + message.subtype_id + ":" + messageText + ":" + message.id + ":via Android (direct)");
        }

        return true;
    }

    /**
     * Stops listening for agency publishes and drops the connection. mConnection is set to null
     * even if disconnect throws, so the next ping sees it as down.
     */
    private void closeChat() {
        Log.i(TAG, "Closing Chat");

        Active911Singleton.getInstance().getPubSubModel().removeAgenciesListener(this);

        if (mConnection != null) {
            try {
                mConnection.disconnect();
            }
            catch (Exception e) {
                Log.i(TAG, " Could not disconnect the connection");
            }
            finally {
                mConnection = null;
            }
        }
    }

    /**
     * Cancels the timer and its pending close task, and clears the field so ping can create a new
     * timer.
     */
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }
}
