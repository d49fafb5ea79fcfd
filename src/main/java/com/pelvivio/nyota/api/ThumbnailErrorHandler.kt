/*
 * Consumes an Exception for the message given at construction: sets its thumbnailFile to null,
 * then caches the message in the repo again with true as the second flag.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.AvailableChatMessage
import java.util.function.Consumer

class ThumbnailErrorHandler(private val repo: ActiveCommsRepo, private val message: AvailableChatMessage) : Consumer<Any?> {
    override fun accept(error: Any?) {
        val e = (error as Exception)
        message.thumbnailFile = null
        repo.cacheAvailableChatMessage(message,true)
    }
}
