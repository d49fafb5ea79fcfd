/*
 * Passes an Int? that is absent from the given set; null passes unless the set contains null.
 */
package com.pelvivio.nyota.api

import java.util.function.Predicate

class NotInSetPredicate(private val set: Set<Int?>) : Predicate<Any?> {
    override fun test(p1: Any?): Boolean {
        return !set.contains(p1 as Int?)
    }
}
