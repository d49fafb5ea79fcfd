/*
 * Checks the alert list on the main screen: groups under agency headers with the newest alert
 * first, deleting through the action mode, and dragging agencies into a new order that survives a
 * restart. The rows helper renders each adapter row so the expected lists include headers and
 * alert titles in display order.
 */
package com.brilazo.app.alerts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.shared.Active911Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.ApiStandIn;

/** Alert list (job 10). */
@RunWith(RobolectricTestRunner.class)
public class AlertListTest {
    private ApiStandIn api;

    @Before public void start() throws Exception { api = AlertsTestSupport.startWithRecentAlerts(); }
    @After public void stop() { api.stop(); }

    @Test
    public void listGroupsByAgencyNewestFirstDeletesAndKeepsTheAgencyOrder() {
        // Car fire is one minute old, so newest-first puts it above Structure fire within
        // Riverside.
        api.add("alerts", "{\"id\":9003,\"agency_id\":501,\"description\":\"Car fire\",\"details\":\"\",\"timestamp\":"
                + (System.currentTimeMillis() / 1000 - 60) + ",\"address\":\"5 Elm St\",\"lat\":45.52,\"lon\":-122.67,\"pagegroup_ids\":[601]}");
        // Waits until call home has stored 9003, so the list built next already includes it.
        AlertsTestSupport.sync(() -> Active911Application.getModel().getAlert(9003) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView list = main.findViewById(R.id.alerts_list_view);
        // Headers and alerts interleave: each agency header is followed by its alerts.
        assertEquals(List.of("Riverside Fire District", "Car fire", "Structure fire", "Hillcrest Rescue", "Lift assist"), rows(list));

        // Delete "Structure fire" in the action mode.
        list.getChildAt(2).performLongClick();
        // Child 2 is Structure fire; the action item opens a dialog whose positive button confirms
        // the delete.
        AlertsTestSupport.clickActionItem(main, R.id.alert_actionview_save);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Riverside Fire District", "Car fire", "Hillcrest Rescue", "Lift assist"), rows(list));
        // The delete removes alert 9001 from the model, not only from the list.
        assertNull(Active911Application.getModel().getAlert(9001));

        // Long-press an agency header, drag Hillcrest above Riverside, save.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idle();
        ListView agencies = main.findViewById(R.id.agency_list_alerts);
        // Row 1 of the agency list is Hillcrest; its long click starts the drag.
        View hillcrest = agencies.getChildAt(1);
        agencies.getOnItemLongClickListener().onItemLongClick(agencies, hillcrest, 1, 1);
        long t = SystemClock.uptimeMillis();
        // The move and the release land two pixels below the top of row 0, which drops Hillcrest
        // above Riverside.
        agencies.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, agencies.getChildAt(0).getTop() + 2, 0));
        agencies.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, agencies.getChildAt(0).getTop() + 2, 0));
        AlertsTestSupport.clickActionItem(main, R.id.alert_actionview_save);
        shadowOf(Looper.getMainLooper()).idle();

        // A restarted main screen shows the saved agency order: Hillcrest's group now comes first
        // with its alert.
        main.finish();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(List.of("Hillcrest Rescue", "Lift assist", "Riverside Fire District", "Car fire"),
                rows(restarted.findViewById(R.id.alerts_list_view)));
    }

    /**
     * Idles first so pending list updates apply, then renders every adapter row with no view to
     * reuse.
     */
    private static List<String> rows(ExpandableListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView title = v.findViewById(R.id.expandable_list_alert_title);
            // Alert rows have a title view; headers do not, so their header view's text is used.
            out.add(String.valueOf((title != null ? title : (TextView) v.findViewById(R.id.expandable_list_header_view)).getText()));
        }
        return out;
    }
}
