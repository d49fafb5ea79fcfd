/*
 * Wraps one incident hub from a ResIncidentHub response, parsing its ISO-8601 timestamp strings
 * into Instant values, and converts back with toResIncidentHub. Cloning reuses that round trip, so
 * a clone is a fresh object built from the converted fields.
 */
package com.pelvivio.nyota.dataObjects;

import com.pelvivio.nyota.api.responses.ResIncidentHub;

import java.time.Instant;

public final class IncidentHub implements Cloneable {
    public final String id;
    public final String chatRoomId;
    public final String agencyId;
    public final int alertNumericId;
    public final Instant created;
    public Instant lastMessageSent;
    public Instant lastMessageRead;

    public IncidentHub(final ResIncidentHub incidentHubRaw) {
        this.id = incidentHubRaw.id;
        this.chatRoomId = incidentHubRaw.chatRoomId;
        this.alertNumericId = incidentHubRaw.alertNumericId;
        this.created = Instant.parse(incidentHubRaw.created);
        this.lastMessageSent = Instant.parse(incidentHubRaw.lastMessageSent);
        // A missing lastMessageRead becomes Instant.EPOCH, earlier than any later message time;
        // created and lastMessageSent are parsed directly and must be present.
        this.lastMessageRead = (incidentHubRaw.lastMessageRead != null) ? Instant.parse(incidentHubRaw.lastMessageRead) : Instant.EPOCH;
        this.agencyId = incidentHubRaw.agencyId;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof IncidentHub) && (((IncidentHub) obj).id.equals(this.id));
    }

    public ResIncidentHub toResIncidentHub() {
        final ResIncidentHub incidentHubRaw = new ResIncidentHub();
        incidentHubRaw.id = this.id;
        incidentHubRaw.chatRoomId = this.chatRoomId;
        incidentHubRaw.agencyId = this.agencyId;
        incidentHubRaw.alertNumericId = this.alertNumericId;
        incidentHubRaw.created = this.created.toString();
        // Instant.toString gives ISO-8601 text that Instant.parse accepts, so the result can be
        // fed back to the constructor; an EPOCH lastMessageRead is written as a timestamp, not
        // null.
        incidentHubRaw.lastMessageSent = this.lastMessageSent.toString();
        incidentHubRaw.lastMessageRead = this.lastMessageRead.toString();
        return incidentHubRaw;
    }

    @Override
    public IncidentHub clone() {
        try {
            super.clone();
        } catch (CloneNotSupportedException e) {
            // cannot happen; object implements Cloneable
        }
        // The copy is rebuilt from toResIncidentHub, so reassigning lastMessageSent or
        // lastMessageRead on either object does not affect the other.
        return new IncidentHub(this.toResIncidentHub());
    }

}
