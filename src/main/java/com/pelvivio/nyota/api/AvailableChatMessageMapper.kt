/*
 * Converts each ResChatMessage response into an AvailableChatMessage by passing it to that class's
 * constructor, so each call builds a new object.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.api.responses.ResChatMessage
import com.pelvivio.nyota.dataObjects.AvailableChatMessage
import java.util.function.Function

class AvailableChatMessageMapper() : Function<Any?,Any?> {
    override fun apply(resMessage: Any?): Any {
        return AvailableChatMessage(resMessage as ResChatMessage)
    }
}
