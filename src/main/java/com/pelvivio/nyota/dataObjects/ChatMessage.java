/*
 * Base type for chat messages. It holds ids, text and optional media metadata, and classifies the
 * media by its MIME string. Ordering places LocalChatMessage instances after all others and
 * otherwise sorts by timestamp(), which subclasses override; the base version returns the current
 * time. Equality depends only on runtime class and id.
 */
package com.pelvivio.nyota.dataObjects;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.time.Instant;
import java.util.Objects;

public abstract class ChatMessage implements Comparable {

    public String id;
    public String chatRoomId;
    public String senderId;
    public String senderName;

    public String text;
    public MediaMetadata mediaMetadata;

    public File thumbnailFile = null;

    public final boolean isRichMediaMessage() { return (mediaMetadata != null); }

    public final FILE_TYPE getFileType() {
        return ChatMessage.getFileTypeFromMime(mediaMetadata == null ? null : mediaMetadata.fileType);
    }

    @NonNull public static FILE_TYPE getFileTypeFromMime(@Nullable String mimeString) {
        // Matching uses contains and is checked in the order image, video, audio. "image/png"
        // gives IMAGE, an empty or null string gives NONE, and an unmatched type such as
        // "text/plain" gives APP.
        if (mimeString == null || mimeString.length() == 0) { return FILE_TYPE.NONE; }

        if (mimeString.contains("image/")) { return FILE_TYPE.IMAGE; }
        if (mimeString.contains("video/")) { return FILE_TYPE.VIDEO; }
        if (mimeString.contains("audio/")) { return FILE_TYPE.AUDIO; }
        return FILE_TYPE.APP;
    }

    @NonNull public Instant timestamp() { return Instant.now(); }

    // local messages sort after all others; otherwise messages are ordered by timestamp
    @Override public final int compareTo(@NonNull Object other) {
        ChatMessage o = (ChatMessage) other;
        // A message equal by class and id ranks 0 whatever its timestamp.
        if (this.equals(o)) { return 0; }

        // Note: equals() does not use timestamps
        final boolean ret1 = (this instanceof LocalChatMessage);
        final boolean ret2 = (o instanceof LocalChatMessage);
        if (ret1 && !ret2) { return 1; }
        else if (!ret1 && ret2) { return -1; }
        // Two local messages, or two non-local ones, reach here, so the earlier timestamp sorts
        // first.
        return this.timestamp().compareTo(o.timestamp());
    }

    // messages of the same class are equal when their ids match
    @Override public final boolean equals(Object obj) {
        if (this == obj) { return true; }
        if (obj == null) { return false; }
        if (getClass() != obj.getClass()) { return false; }
        // Objects.equals counts two null ids as equal, so two messages of the same class without
        // ids compare equal.
        return Objects.equals(id, ((ChatMessage) obj).id);
    }
}
