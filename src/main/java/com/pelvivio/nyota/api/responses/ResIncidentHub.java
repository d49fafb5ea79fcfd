/*
 * An incident hub tied to a chat room, agency and numeric alert id, with last read and last sent
 * message markers.
 */
package com.pelvivio.nyota.api.responses;

public final class ResIncidentHub {
    public String id;
    public String created;
    public String chatRoomId;
    public String agencyId;
    public String lastMessageRead;
    public String lastMessageSent;
    public int alertNumericId;
}
