/*
 * Holds a chat message kept on this device, built either from a persisted ChatMessageModel or
 * fresh from text or media. Its state is pending or failed depending on isPending, and its
 * timestamp is the time of the last send attempt.
 */
package com.pelvivio.nyota.dataObjects;

import com.pelvivio.nyota.persistence.entities.ChatMessageModel;

import java.time.Instant;
import java.util.UUID;

/**
 * A chat message created locally; new messages get a local UUID as their `id`.
 */

public final class LocalChatMessage extends ChatMessage {

    /**
     * Starts at construction time. The persisted-model constructor replaces it with the stored
     * last-sent epoch milliseconds, and timestamp() returns it.
     */
    public Instant lastSendAttempt = Instant.now();
    public int progress = 0;
    public boolean isPending = false;

    /**
     * A local message is either still being sent or failed to send.
     */
    public enum State { PENDING, FAILED }

    /**
     * Derived only from isPending, so false, which is also the default, reads as FAILED.
     */
    public State getState() {
        return isPending ? State.PENDING : State.FAILED;
    }

    @Override
    public Instant timestamp() {
        return lastSendAttempt;
    }

    public LocalChatMessage(ChatMessageModel chatMessageModel) {
        super();
        // Keeps the stored id rather than drawing a new UUID, so the restored message keeps its
        // identity.
        this.id = chatMessageModel.getId();
        this.lastSendAttempt = Instant.ofEpochMilli(chatMessageModel.getLastSent());
        this.chatRoomId = chatMessageModel.getChatRoomId();
        this.text = chatMessageModel.getText();

        // Media metadata is rebuilt only when all four file fields are present; if any one is
        // null, the message gets no media metadata.
        if (chatMessageModel.getFileName() == null
                || chatMessageModel.getFileSize() == null
                || chatMessageModel.getFileType() == null
                || chatMessageModel.getFileUri() == null) {
            this.mediaMetadata = null;
        } else {
            String fileName = chatMessageModel.getFileName();
            String fileType = chatMessageModel.getFileType();
            int fileSize = chatMessageModel.getFileSize();
            String fileUri = chatMessageModel.getFileUri();
            this.mediaMetadata = new LocalMediaMetadata(fileName, fileType, fileSize, null, fileUri);
        }
    }

    public LocalChatMessage(String senderId, LocalMediaMetadata mediaMetadata, String chatRoomId) {
        super();
        this.mediaMetadata = mediaMetadata;
        this.id = UUID.randomUUID().toString();
        this.senderId = senderId;
        this.chatRoomId = chatRoomId;
    }

    public LocalChatMessage(String senderId, String text, String chatRoomId) {
        super();
        this.text = text;
        this.id = UUID.randomUUID().toString();
        this.senderId = senderId;
        this.chatRoomId = chatRoomId;
    }
}
