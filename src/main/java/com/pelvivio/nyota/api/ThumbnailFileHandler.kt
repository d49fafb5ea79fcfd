/*
 * Consumes a downloaded File for the message given at construction: stores it as the message's
 * thumbnailFile and caches the message in the repo again with true as the second flag.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.AvailableChatMessage
import java.io.File
import java.util.function.Consumer

class ThumbnailFileHandler(private val repo: ActiveCommsRepo, private val message: AvailableChatMessage) : Consumer<Any?> {
    override fun accept(downloaded: Any?) {
        val file = (downloaded as File)
        val id = message.id
        // The file is set before caching, so the cached message already carries it.
        message.thumbnailFile = file
        repo.cacheAvailableChatMessage(message,true)
    }
}
