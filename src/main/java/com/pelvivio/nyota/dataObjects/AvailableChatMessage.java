/*
 * Chat message built from a server ResChatMessage. The constructor copies the id, room, sender and
 * text, converts the media metadata field by field when present, and parses the creation time.
 * senderName and thumbnailFile keep their defaults. timestamp returns that creation time, which
 * ChatMessage.compareTo uses for ordering. clone builds a fresh instance by hand: it uses
 * MediaMetadata.clone for the metadata and shares the strings, the creation instant and the
 * thumbnail file.
 */
package com.pelvivio.nyota.dataObjects;

import androidx.annotation.NonNull;

import com.pelvivio.nyota.api.responses.ResChatMessage;
import com.pelvivio.nyota.api.responses.ResMediaMetadata;

import java.io.File;
import java.time.Instant;

public final class AvailableChatMessage extends ChatMessage implements Cloneable {

    public Instant created;

    public AvailableChatMessage(@NonNull ResChatMessage res) {

        this.id = res.id;
        this.chatRoomId = res.chatRoomId;
        this.senderId = res.senderId;
        this.text = res.text;

        // Stays null when the response has no metadata, which makes isRichMediaMessage return
        // false and getFileType return NONE.
        MediaMetadata data = null;
        ResMediaMetadata resMetadata = res.mediaMetadata;
        if (resMetadata != null) {
            data = new MediaMetadata();
            data.fileName = resMetadata.fileName;
            data.fileType = resMetadata.fileType;
            data.fileSize = resMetadata.fileSize;
            data.assetUrl = resMetadata.assetUrl;
            data.thumbnailUrl = resMetadata.thumbnailUrl;
            data.thumbnailAspectRatio = resMetadata.thumbnailAspectRatio;
        }
        this.mediaMetadata = data;

        // Instant.parse accepts only ISO-8601 instants; a string in any other format throws
        // DateTimeParseException and construction fails.
        this.created = Instant.parse(res.created);
    }

    /**
     * Used by clone, which then fills in every field itself.
     */
    public AvailableChatMessage() {}

    @NonNull @Override public Instant timestamp() { return this.created; }

    @NonNull @Override public AvailableChatMessage clone() {
        try { super.clone(); } catch (CloneNotSupportedException ignore) {}

        String nId = this.id;
        String nChatRoomId = this.chatRoomId;
        String nSenderId = this.senderId;
        String nSenderName = this.senderName;
        String nText = this.text;
        MediaMetadata nMediaMetadata = (this.mediaMetadata != null ? this.mediaMetadata.clone() : null);
        File nThumbnailFile = this.thumbnailFile;

        final AvailableChatMessage out = new AvailableChatMessage();

        out.id = nId;
        out.chatRoomId = nChatRoomId;
        out.senderId = nSenderId;
        out.senderName = nSenderName;
        out.text = nText;
        out.mediaMetadata = nMediaMetadata;
        // Instant is immutable, so sharing the reference is as good as copying it.
        out.created = created;
        out.thumbnailFile = nThumbnailFile;

        return out;
    }
}
