/*
 * Maps one element by the mode in classId: 0 returns a clone of an AvailableChatMessage, and any
 * other value returns the full name of a Jackson AnnotatedMethod.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.AvailableChatMessage
import com.fasterxml.jackson.databind.introspect.AnnotatedMethod

import java.util.function.Function

class ActiveCommsRepoCloneOrNameFunction(val classId: Int) : Function<Any?, Any?> {
    override fun apply(copy: Any?): Any? {
        when (classId) {
            0 -> return (copy as AvailableChatMessage).clone()
            else -> return (copy as AnnotatedMethod).getFullName()
        }
    }
}
