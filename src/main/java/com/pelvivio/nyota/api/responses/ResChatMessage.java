/*
 * One chat message from the server with optional media metadata and a paging id; created stays raw
 * text.
 */
package com.pelvivio.nyota.api.responses;

public final class ResChatMessage {
    public String id;
    public String created;
    public String chatRoomId;
    public String senderId;
    public String text;
    public ResMediaMetadata mediaMetadata;
    public int paginationId;
}
