/*
 * Caches every LocalChatMessage of the given list in the repo, in list order, passing false as the
 * second flag, and returns Unit; an empty list caches nothing.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.LocalChatMessage
import kotlin.jvm.functions.Function1

class CacheChatMessagesAction(private val repo: ActiveCommsRepo) : Function1<Any?,Any?> {
    override fun invoke(p1: Any?): Any {
        @Suppress("UNCHECKED_CAST")
        val localChatMessages: List<LocalChatMessage> = p1 as List<LocalChatMessage>
        for (lcm in localChatMessages)
            repo.cacheLocalChatMessage(lcm,false)

        return Unit
    }

}
