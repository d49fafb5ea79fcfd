/*
 * Drives the create-alert flow under Robolectric against an ApiStandIn seeded with two recent
 * alerts and a signed-in device. syncedMain edits the seeded agencies' capabilities, calls home
 * until the app's model matches, then builds a fresh MainActivity, so the options menu reflects
 * the new capabilities. The test calls it twice, first with no capability and then with both
 * agencies capable. After the form is sent, a second sync pulls the created alert into the model
 * before a reopened activity is checked.
 */
package com.brilazo.app.alerts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.account.Host;
import com.brilazo.app.shared.Active911Application;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ApiStandIn;

/** Create alert (job 14). */
@RunWith(RobolectricTestRunner.class)
public class CreateAlertTest {
    private ApiStandIn api;

    @Before public void start() throws Exception { api = AlertsTestSupport.startWithRecentAlerts(); }
    @After public void stop() { api.stop(); }

    private MainActivity syncedMain(String capabilities501, String capabilities502, int capable) {
        api.find("agencies", "id", 501).add("capabilities", JsonParser.parseString(capabilities501));
        api.find("agencies", "id", 502).add("capabilities", JsonParser.parseString(capabilities502));
        // The wait checks the capable count as well as the agency count, so a model left by an
        // earlier sync can't pass; the second call waits for 2 where the first saw 0.
        AlertsTestSupport.sync(() -> Active911Application.getModel().getAgencies().size() == 2
                && Active911Application.getModel().getCapableAgencies("create_alert").size() == capable);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void createAlertMenuFollowsTheCapabilityAndTheFormSendsTheAlert() {
        assertFalse(shadowOf(syncedMain("[]", "[]", 0)).getOptionsMenu().findItem(R.id.create_alert_view).isVisible());

        MainActivity main = syncedMain("[\"create_alert\"]", "[\"create_alert\"]", 2);
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.create_alert_view).isVisible());
        shadowOf(main).clickMenuItem(R.id.create_alert_view);
        shadowOf(Looper.getMainLooper()).idle();

        // Two capable agencies: none is chosen for the user, and the form refuses to send without one.
        main.findViewById(R.id.create_alert_submit_button).performClick();
        // With no agency picked, submitting shows this message in a dialog and sends no send_alert
        // request to the API.
        assertEquals(main.getString(R.string.please_select_an_agency),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(api.requests("send_alert").isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        main.findViewById(R.id.create_alert_agency).performClick();
        // Picks the first entry of the agency picker dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((EditText) main.findViewById(R.id.create_alert_title)).setText("Gas leak");
        ((EditText) main.findViewById(R.id.create_alert_address)).setText("14 Oak St");
        main.findViewById(R.id.create_alert_submit_button).performClick();
        // The alerts list view reappearing means the form closed after sending.
        Host.awaitTrue(() -> main.findViewById(R.id.alerts_list_view) != null);
        assertEquals("Gas leak", api.requests("send_alert").get(0).get("description"));

        // The created alert is expected back from the API as 9003, after the seeded 9001 and 9002.
        AlertsTestSupport.sync(() -> Active911Application.getModel().getAlert(9003) != null);
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Gas leak", ((TextView) ((ExpandableListView) reopened.findViewById(R.id.alerts_list_view)).getChildAt(1)
                .findViewById(R.id.expandable_list_alert_title)).getText().toString());
    }
}
