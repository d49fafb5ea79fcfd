package com.pelvivio.nyota.api

import java.util.function.Function

class ListStreamer() : Function<Any?,Any?> {
    override fun apply(p0: Any?): Any {
        // Turns each List into a Stream. Null input, or input that is not a List, throws on the
        // cast.
        return (p0 as List<*>).stream()
    }
}
