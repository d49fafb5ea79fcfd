/*
 * Supplies a new NoSuchElementException on each call; it is returned, not thrown.
 */
package com.pelvivio.nyota.api

import java.util.NoSuchElementException
import java.util.function.Supplier

class NoSuchElementSupplier() : Supplier<Any?> {
    override fun get(): Any {
        return NoSuchElementException()
    }
}
