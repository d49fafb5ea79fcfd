/*
 * Runs the chat tab against an ApiStandIn and an XmppStandIn, with a second XMPP member (engine)
 * in the agency's room that sends and reads room messages. Each test signs in and waits until the
 * app's own occupant is in that room. It then drives the screens by clicks and checks both the
 * API's stored rows and the room's message bodies. openRoom walks from the tab through the agency
 * list to a room. screen() renders every adapter row as "name: text" lines, and row() lays the
 * list out so that real child views can be long-clicked.
 */
package com.brilazo.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.account.Host;
import com.brilazo.app.map.Session;
import com.brilazo.app.model.type.Active911Chatroom;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiStandIn;
import standin.XmppStandIn;

/** Agency chat (job 21): the chat tab's screens over the API stand-in and the agency's XMPP room. */
@RunWith(RobolectricTestRunner.class)
public class AgencyChatTest {
    private ApiStandIn api;
    private XmppStandIn xmpp;
    private XmppStandIn.Member engine;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        Host.freshProcess();
        api = ApiStandIn.start();
        xmpp = XmppStandIn.start();
        // Only agency 501 gets the chat capability, which is why openRoom expects exactly one
        // agency in the chat list.
        api.find("agencies", "id", 501).getAsJsonArray("capabilities").add("chat");
    }

    /** Signs in (showing the alert when alertId > 0); another device joins the agency's room under the nick, once the app (through its ping) has too. */
    private void signIn(int alertId, int agencyId, String nick) throws Exception {
        main = Session.signIn(api, alertId);
        engine = xmpp.join(XmppStandIn.room(agencyId), nick);
        // Waiting for the app's occupant (nick starting with 1001-) means every message engine
        // says afterwards is said while the app is in the room.
        Host.awaitTrue(() -> engine.occupants().stream().anyMatch(n -> n.startsWith("1001-")));
    }

    @After
    public void stop() throws Exception {
        // Ends the app's process before stopping the servers it talks to.
        Host.endProcess();
        xmpp.stop();
        api.stop();
    }

    @Test
    public void aMessageTypedOnTheChatScreenGoesToTheServerAndTheRoom() throws Exception {
        signIn(0, 501, "1002-7");
        openRoom(0);
        ((TextView) main.findViewById(R.id.chat_input)).setText("Ladder to the north side");
        main.findViewById(R.id.chat_send_button).performClick();
        Host.awaitTrue(() -> engine.messages().stream().anyMatch(b -> b.startsWith("chat2:")));
        String body = engine.messages().stream().filter(b -> b.startsWith("chat2:")).findFirst().get();
        // The server assigns the message id, so the test finds the stored row by its text to build
        // the expected room body.
        String id = api.find("chat", "message", "Ladder to the north side").get("id").getAsString();
        // The room body holds the sender device, room kind, agency, the text percent-encoded
        // (spaces as %20) and the server id, separated by colons.
        assertEquals("chat2:1001:agency:501:Ladder%20to%20the%20north%20side:" + id + ":via Android (direct)", body);
        Host.awaitTrue(() -> screen().contains("Ladder to the north side"));
    }

    @Test
    public void aMessageFromAnotherMemberShowsInTheBadgeAndOnTheChatScreen() throws Exception {
        signIn(0, 501, "1002-7");
        engine.say("chat2:1002:agency:501:Hydrant%2012%20is%20dry:m-77:via Android (direct)");
        TextView badge = main.findViewById(R.id.chat_badge);
        // One message from another member shows the badge with count 1 before the room is opened.
        Host.awaitTrue(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("1"));
        openRoom(0);
        Host.awaitTrue(() -> screen().contains("Hydrant 12 is dry"));
        // Device 1002's messages show under the name Engine 1.
        assertTrue(screen().contains("Engine 1"));
        // After the room is viewed, the badge must hide again.
        Host.awaitTrue(() -> badge.getVisibility() != View.VISIBLE);
    }

    @Test
    public void onlyOnesOwnMessagesCanBeDeletedWithoutTheEditChatCapability() throws Exception {
        // Seeds a message from device 1002 next to the signed-in device's own seeded message c-1.
        api.add("chat", "{id: 'c-3', agency_id: 501, subcollection: 'groupchat', device_id: 1002, stamp: 1700000250, message: 'Engine 1 in quarters'}");
        signIn(0, 501, "1002-7");
        openRoom(0);
        Host.awaitTrue(() -> screen().equals("Pat Rivera: Engine 1 staffed\nEngine 1: Engine 1 in quarters\n"));
        ListView list = main.findViewById(R.id.chat_conversation);
        // Row 1 is device 1002's message: its long click is refused and a permission toast shows.
        assertFalse(row(list, 1).performLongClick());
        assertEquals(main.getString(R.string.error_chat_delete_permission_denied), ShadowToast.getTextOfLatestToast());
        // Row 0 is the device's own message c-1, which it may delete: long click, the action
        // view's save button, then confirm.
        assertTrue(row(list, 0).performLongClick());
        main.findViewById(R.id.chat_message_actionview_save).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.awaitTrue(() -> screen().equals("Engine 1: Engine 1 in quarters\n"));
        // Deleting removes the row on the server as well as on screen.
        assertNull(api.find("chat", "id", "c-1"));
    }

    @Test
    public void favouritingAGroupChatListsItUnderFavourites() throws Exception {
        signIn(0, 501, "1002-7");
        // Room 2 of the agency's room list is the Officers group chat, stored in the favourite as
        // subtype 602.
        openRoom(2);
        assertEquals("Officers", ((TextView) main.findViewById(R.id.chat_title)).getText().toString());
        main.findViewById(R.id.favorite_indicator).performClick();
        TextView label = main.findViewById(R.id.favorite_indicator_text);
        Host.awaitTrue(() -> label.getText().toString().equals(main.getString(R.string.favorite)));
        assertEquals(1, api.all("chat_favorites").size());
        assertEquals("602", api.all("chat_favorites").get(0).get("subtype_id").getAsString());
        main.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView rooms = main.findViewById(R.id.group_chat_list_view);
        // After going back, the favourite room is the first child of group 0 in the room list.
        assertEquals("Officers", ((Active911Chatroom) rooms.getExpandableListAdapter().getChild(0, 0)).name);
    }

    @Test
    public void leavingTheRoomBeforeTheFavouriteIsStoredKeepsTheAppRunningAndTheFavourite() throws Exception {
        signIn(0, 501, "1002-7");
        openRoom(2);
        main.findViewById(R.id.favorite_indicator).performClick();
        main.getOnBackPressedDispatcher().onBackPressed();
        // Waits for the app's API calls to finish after the room has been left, so the favourite
        // must be stored even though its screen is gone.
        Host.awaitCallsDone();
        assertEquals(1, api.all("chat_favorites").size());
        ExpandableListView rooms = main.findViewById(R.id.group_chat_list_view);
        // Reopens the same room through group 2, child 2 of the room list; the favourite label
        // must still show it as favourite.
        rooms.performItemClick(null, rooms.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 2)), 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.favorite), ((TextView) main.findViewById(R.id.favorite_indicator_text)).getText().toString());
    }

    @Test
    public void responsesAndPopupsFromTheRoomReachTheAlertAndTheScreen() throws Exception {
        signIn(9002, 502, "1003-7");
        TextView responders = main.findViewById(R.id.alert_responders_value);
        // The responders line starts with the count, which goes from 0 to 1 once engine posts a
        // response for alert 9002 in agency 502's room.
        assertTrue(responders.getText().toString().startsWith("0 "));
        engine.say("response:1003:Responding:9002:502:78");
        Host.awaitTrue(() -> responders.getText().toString().startsWith("1 "));
        // The popup addressed to device 1002 must not show on this device, which signs in as 1001;
        // the one addressed to 0 must.
        engine.say("popup:1002:Not for this device");
        engine.say("popup:0:Hydrant 12 out of service");
        Host.awaitTrue(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Hydrant 12 out of service".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Every shown dialog is checked, since the latest one only proves that the second popup
        // arrived.
        for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs())
            assertFalse(d instanceof AlertDialog && "Not for this device".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())));
    }

    @Test
    public void aDeviceOfAnotherCountryJoinsItsAgencyRoomOnItsStacksServer() throws Exception {
        // Signs in another country's device, 1003, then checks that its XMPP session opens on that
        // country's server and that its occupant joins agency 502's room there.
        Session.signIn(api, "1003-QRSTMX", 9002);
        Host.awaitTrue(() -> xmpp.sessions("spanish-push.alertservice.example", "device1003") > 0);
        engine = xmpp.join("502@conference.spanish-push.alertservice.example", "1001-7");
        Host.awaitTrue(() -> engine.occupants().stream().anyMatch(n -> n.startsWith("1003-")));
    }

    /** The row the list shows for a position (laid out as the screen shows it). */
    private static View row(ListView list, int position) {
        // Measuring and laying out at a fixed 1080 by 1920 makes the ListView create child views
        // for its visible rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Child views exist only for visible positions, so the index is shifted by the first
        // visible position.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The chat tab, the agency 501, then its room at the position in the list of all its rooms. */
    private void openRoom(int room) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.chat_view);
        shadowOf(Looper.getMainLooper()).idle();
        ListView agencies = main.findViewById(R.id.agency_chat_list_view);
        assertEquals(1, agencies.getAdapter().getCount());
        agencies.performItemClick(null, 0, 501);
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView rooms = main.findViewById(R.id.group_chat_list_view);
        // Group 2 of the room list holds all of the agency's rooms; room picks a child within it.
        int flat = rooms.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, room));
        rooms.performItemClick(null, flat, room);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.findViewById(R.id.chat_conversation));
    }

    private String screen() {
        StringBuilder s = new StringBuilder();
        ListView list = main.findViewById(R.id.chat_conversation);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no recycled view renders every adapter position, whether or not the
            // list has laid it out.
            View row = list.getAdapter().getView(i, null, list);
            s.append(((TextView) row.findViewById(R.id.list_agency_chat_username)).getText()).append(": ")
                    .append(((TextView) row.findViewById(R.id.list_agency_chat_message)).getText()).append('\n');
        }
        return s.toString();
    }
}
