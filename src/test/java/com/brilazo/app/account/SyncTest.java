/*
 * Checks that after activation the call-home sync writes alerts, agencies, devices and memberships
 * into the SQLite cache, and that the licence request still leaves comms disabled.
 */
package com.brilazo.app.account;

import static com.brilazo.app.account.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brilazo.app.model.Active911Cache;
import com.brilazo.app.model.type.DbDevice;
import com.brilazo.app.shared.Active911Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Background sync (job 7): after activation, call home fills the SQLite cache; licences stay refused. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest extends Host {

    @Test
    public void callHomeFillsTheCacheAndLicencesStayRefused() throws Exception {
        // Seconds since the epoch, the unit the alert's timestamp field uses.
        long now = System.currentTimeMillis() / 1000;
        // The alert is added before activation, so the first call home already returns it.
        api.add("alerts", "{\"id\": 9100, \"agency_id\": 501, \"description\": \"Brush fire\", \"details\": \"\", \"timestamp\": " + now
                + ", \"address\": \"5 Oak Rd\", \"city\": \"Riverside\", \"state\": \"OR\", \"country\": \"US\", \"lat\": 45.5, \"lon\": -122.6,"
                + " \"pagegroup_ids\": [601], \"non_emergency\": 1, \"responses\": []}");
        activate();
        // A cache opened afresh reads what call home stored in the database.
        Active911Cache cache = await(() -> {
            // A new cache is built on each poll so it reads the database rather than memory; the
            // poll ends once alert 9100 is there.
            Active911Cache c = new Active911Cache(Active911Application.getInstance());
            return c.retrieveAlert(9100) != null ? c : null;
        });
        assertEquals("Brush fire", cache.retrieveAlert(9100).title);
        // The JSON value 1 for non_emergency must arrive as true.
        assertTrue(cache.retrieveAlert(9100).non_emergency);
        assertEquals("Riverside Fire District", cache.retrieveAgency(501).title);
        assertEquals("Hillcrest Rescue", cache.retrieveAgency(502).title);
        DbDevice engine = cache.retrieveDevice(1002);
        assertEquals("Engine 1", engine.name);
        assertTrue(engine.getMemberships().stream().anyMatch(m -> m.agency_id == 501 && "m-501-1002".equals(m.member_uuid)));
        // Waits for the licence request itself, so the check below runs only after that request
        // was made.
        awaitTrue(() -> !api.requests("get_licenses").isEmpty());
        assertFalse(prefs().getBoolean("can_use_comms", false));
    }
}
