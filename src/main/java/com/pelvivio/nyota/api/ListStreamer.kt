/*
 * Maps a List to a sequential Stream over its elements.
 */
package com.pelvivio.nyota.api

import java.util.function.Function

class ListStreamer() : Function<Any?,Any?> {
    override fun apply(list: Any?): Any {
        return (list as List<*>).stream()
    }
}
