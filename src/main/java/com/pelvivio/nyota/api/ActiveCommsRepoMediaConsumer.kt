/*
 * Receives a downloaded file and passes the callback a new map with the keys file,
 * suggestedFilename and mimeType, the last two read from the chat message's media metadata.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.ChatMessage
import com.pelvivio.nyota.dataObjects.MediaMetadata

import java.io.File
import java.util.HashMap
import java.util.function.Consumer

class ActiveCommsRepoMediaConsumer(val message: ChatMessage, val callback: Consumer<HashMap<String, Any?>>) : Consumer<Any?> {
    override fun accept(downloadedFile: Any?) {
        val result = HashMap<String, Any?>()
        result["file"] = downloadedFile as File
        val mediaMetadata: MediaMetadata? = message.mediaMetadata
        // Without metadata the suggested name is an empty string, while the MIME type below
        // becomes null.
        result["suggestedFilename"] = if (mediaMetadata == null) "" else mediaMetadata.fileName
        val typeMetadata: MediaMetadata? = message.mediaMetadata
        result["mimeType"] = if (typeMetadata == null) null else typeMetadata.fileType
        callback.accept(result)
    }
}
