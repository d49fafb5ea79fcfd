/*
 * Saves an agency graph built by agency() through the shared service, polls it back with loadUntil
 * and compares nested fields. It then saves the same ids with new names and expects a single
 * channel carrying the new name. Every read is matched on the member name, so the second check
 * cannot pass on rows left from the first save.
 */
package com.pelvivio.nyota.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;


import com.brilazo.app.account.Host;
import com.pelvivio.nyota.api.responses.ResChannelRole;
import com.pelvivio.nyota.api.responses.ResChannelSubscription;
import com.pelvivio.nyota.api.responses.ResCommsAgency;
import com.pelvivio.nyota.api.responses.ResCommsChannel;
import com.pelvivio.nyota.api.responses.ResCommsMember;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The comms cache the repository loads at start and saves after each agency fetch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalPersistenceServiceTest {

    /**
     * Every call gives the same ids (agency a-1, channel c-1, member m-1, account ids, room 7), so
     * two calls differ only in the channel and member names passed in; the test's second save
     * collides with the first because of this.
     */
    static ResCommsAgency agency(String channelName, String memberName) {
        ResChannelSubscription sub = new ResChannelSubscription();
        sub.memberId = "m-1";
        sub.type = "activity";
        ResCommsChannel channel = new ResCommsChannel();
        channel.id = "c-1";
        channel.name = channelName;
        channel.scope = "agency";
        // A fixed millisecond instant lets the read-back compare getTime() exactly.
        channel.created = new Date(1_700_000_000_000L);
        channel.roomId = 7;
        channel.channelSubscriptions = new ArrayList<>(List.of(sub));
        ResChannelRole role = new ResChannelRole();
        role.channelId = "c-1";
        role.role = "speaker";
        ResCommsMember member = new ResCommsMember();
        member.id = "m-1";
        member.name = memberName;
        member.accountMemberId = "am-1";
        member.accessorId = 12;
        member.canJoinChannels = true;
        member.channelRoles = new ArrayList<>(List.of(role));
        ResCommsAgency a = new ResCommsAgency();
        a.id = "a-1";
        a.name = "County Fire";
        a.accountAgencyId = "acc-1";
        a.clusterUrl = "https://cluster.example/";
        a.organizationId = 3;
        a.channels = new ArrayList<>(List.of(channel));
        a.members = new ArrayList<>(List.of(member));
        a.tones = new ArrayList<>();
        a.radioBridgeConfigurations = new ArrayList<>();
        a.radioBridgeEventSubscribers = new ArrayList<>();
        a.featureFlags = new ArrayList<>();
        return a;
    }

    /** Reads the stored agencies until the expected member shows (saves run in the background, members last). */
    static ResCommsAgency loadUntil(LocalPersistenceService lps, String memberName) {
        // The outer lambda yields null while the stored data does not yet match, and the matching
        // agency once it does; each try issues a fresh getAgencies read.
        return Host.await(() -> {
            AtomicReference<List<ResCommsAgency>> result = new AtomicReference<>();
            // getAgencies hands its list to a callback, so the list is parked in an
            // AtomicReference for the inner await to read back.
            lps.getAgencies(agencies -> { result.set(agencies); return Unit.INSTANCE; });
            List<ResCommsAgency> agencies = Host.await(result::get);
            // Requiring exactly one agency with exactly one member of the given name rejects both
            // an empty store and, during the second save, the first save's Dispatch member.
            return agencies.size() == 1 && agencies.get(0).members.size() == 1
                    && memberName.equals(agencies.get(0).members.get(0).name) ? agencies.get(0) : null;
        });
    }

    @Test
    public void opensAtVersion11AndReadsBackSavedAgencyWithItsChannels() throws Exception {
        LocalPersistenceService lps = LocalPersistenceService.getInstance(RuntimeEnvironment.getApplication());
        // The schema version is read from the database as opened through the service's open
        // helper.
        assertEquals(11, lps.getDb().getOpenHelper().getWritableDatabase().getVersion());

        lps.saveAgencies(List.of(agency("Fireground", "Dispatch")));
        ResCommsAgency stored = loadUntil(lps, "Dispatch");
        assertNotNull(stored);
        assertEquals("Fireground", stored.channels.get(0).name);
        assertEquals("County Fire", stored.name);
        assertEquals(3, stored.organizationId);
        ResCommsChannel channel = stored.channels.get(0);
        assertEquals(7, channel.roomId);
        assertEquals(1_700_000_000_000L, channel.created.getTime());
        assertEquals("m-1", channel.channelSubscriptions.get(0).memberId);
        assertEquals("speaker", stored.members.get(0).channelRoles.get(0).role);

        // A later fetch saves the same keys again: the rows are replaced, not refused.
        lps.saveAgencies(List.of(agency("Command", "Dispatch 2")));
        stored = loadUntil(lps, "Dispatch 2");
        assertNotNull(stored);
        // The first save's channel had the same id c-1, so a count of 1 rules out the new row
        // sitting beside the old one.
        assertEquals(1, stored.channels.size());
        assertEquals("Command", stored.channels.get(0).name);
    }
}
