/*
 * Turns a local chat message into a flat storage row. The companion factory copies the id, room
 * and text, and spreads the optional media metadata into four nullable file fields.
 */
package com.pelvivio.nyota.persistence.entities

import com.pelvivio.nyota.dataObjects.LocalChatMessage
import java.time.Instant

data class ChatMessageModel(
    val id: String,
    val lastSent: Long,
    val chatRoomId: String,
    val text: String?,
    val fileUri: String?,
    val fileName: String?,
    val fileSize: Int?,
    val fileType: String?
) {
    companion object {
        fun fromLocalMessage(msg: LocalChatMessage): ChatMessageModel {
            // lastSent falls back to the current time in epoch milliseconds when no send attempt
            // is recorded. All four file fields are null when the message has no media metadata.
            return ChatMessageModel(
                id = msg.id,
                lastSent = msg.lastSendAttempt?.toEpochMilli() ?: Instant.now().toEpochMilli(),
                chatRoomId = msg.chatRoomId,
                text = msg.text,
                fileUri = msg.mediaMetadata?.assetUrl,
                fileName = msg.mediaMetadata?.fileName,
                fileSize = msg.mediaMetadata?.fileSize,
                fileType = msg.mediaMetadata?.fileType
            )
        }
    }
}
