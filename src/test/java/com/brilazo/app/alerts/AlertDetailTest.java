package com.brilazo.app.alerts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.account.Host;
import com.brilazo.app.shared.Active911Application;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.ApiStandIn;
import standin.XmppStandIn;

/** Alert detail (job 11) and responding (job 12). */
@RunWith(RobolectricTestRunner.class)
public class AlertDetailTest {
    private ApiStandIn api;
    private XmppStandIn xmpp;

    @Before public void start() throws Exception {
        api = AlertsTestSupport.startWithRecentAlerts();
        api.xmpp = xmpp = XmppStandIn.start();
    }
    @After public void stop() throws Exception {
        Host.endProcess();
        xmpp.stop();
        api.stop();
    }

    /**
     * listRow counts list children including agency headers: with the recent alerts, row 1 is
     * "Structure fire" (9001) under Riverside and row 3 is "Lift assist" (9002) under Hillcrest.
     */
    private MainActivity openAlert(int listRow) {
        // Waiting for 9002 means call home has stored the alerts before the list is built.
        AlertsTestSupport.sync(() -> Active911Application.getModel().getAlert(9002) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ExpandableListView) main.findViewById(R.id.alerts_list_view)).getChildAt(listRow).performClick();
        return main;
    }

    @Test
    public void detailShowsTheAlertAndOpensRespondersReportAndExternalData() {
        api.find("alerts", "id", 9001).add("building_data", JsonParser.parseString(
                "{\"source\":\"clss\",\"created\":1700000100000,\"buildings\":[{\"exactMatch\":true,\"latitude\":\"45.5203\","
                + "\"longitude\":\"-122.6702\",\"city\":\"Riverside\",\"street\":\"1200 Alder St\",\"name\":\"Alder Court\","
                + "\"contactNumber\":\"555-0100\",\"events\":[]}]}"));
        MainActivity main = openAlert(1);
        shows(main, "Structure fire", "Smoke showing from a two-storey house", "1200 Alder St");
        // Waits for a text starting with the count 2.
        Host.awaitTrue(() -> AlertsTestSupport.texts(main).stream().anyMatch(t -> t.startsWith("2 ")));

        main.findViewById(R.id.alert_responders_content).performClick();
        shows(main, "Pat Rivera", "Responding", "Engine 1", "Arrived");
        // Going back and idling the main looper restores the detail screen before the next header
        // is clicked.
        main.getNavController().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.alert_report_content).performClick();
        shows(main, "Responding", "Arrived", "read", "Pat Rivera", "Engine 1");
        // The report screen must have asked the server for the report, not only shown local data.
        assertFalse(api.requests("alert_report").isEmpty());
        main.getNavController().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.alert_nearby_buildings_header).performClick();
        ViewGroup buildings = main.findViewById(R.id.nearby_buildings_table_layout);
        // Building rows are added asynchronously, so the first one is clicked only after it
        // exists.
        Host.awaitTrue(() -> buildings.getChildCount() > 0);
        buildings.getChildAt(0).performClick();
        shows(main, "Alder Court", "1200 Alder St", "555-0100");
    }

    @Test
    public void responseButtonResponds() {
        MainActivity main = openAlert(3);
        Host.awaitTrue(() -> main.findViewById(R.id.alert_fragment_response_buttons_row_1) != null);
        View button = ((ViewGroup) main.findViewById(R.id.alert_fragment_response_buttons_row_1)).getChildAt(0);
        // A down and an up at the same time and point make a tap on the first response button.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        Host.awaitTrue(() -> "Responding".equals(lastResponseOfThisDevice(9002)));
        // The server posts the response to the agency's room, from which the screen takes it.
        shows(main, "1 responding (0 watching)");
    }

    /**
     * Passes only once every given text is on screen together, in any order, as collected by
     * AlertsTestSupport.texts.
     */
    private static void shows(MainActivity main, String... texts) {
        Host.awaitTrue(() -> AlertsTestSupport.texts(main).containsAll(List.of(texts)));
    }

    /**
     * Walks the alert's responses in order and keeps overwriting, so the last entry from device
     * 1001 wins; it returns null if that device has none.
     */
    private String lastResponseOfThisDevice(int alertId) {
        String action = null;
        for (JsonElement e : api.find("alerts", "id", alertId).getAsJsonArray("responses")) {
            if (e.getAsJsonObject().get("device_id").getAsInt() == 1001) action = e.getAsJsonObject().get("action").getAsString();
        }
        return action;
    }
}
