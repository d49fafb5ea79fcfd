/*
 * Supplies a new, empty ArrayList on every call, never a shared one.
 */
package com.pelvivio.nyota.api

import java.util.ArrayList
import java.util.function.Supplier

class NewArrayListSupplier() : Supplier<Any?> {
    override fun get(): Any {
        return ArrayList<Any?>()
    }
}
