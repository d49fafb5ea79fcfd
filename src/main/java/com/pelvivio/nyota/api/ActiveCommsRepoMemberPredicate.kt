/*
 * Filters records in one of two modes chosen by classId, with valueCtx holding a different type in
 * each mode.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.dataObjects.CommsChannel
import com.pelvivio.nyota.dataObjects.CommsMember
import com.pelvivio.nyota.ui.settingsPages.SpeakingPermissionsMemberPage

import java.util.function.Predicate

class ActiveCommsRepoMemberPredicate(val valueCtx: Any?, val classId: Int) : Predicate<Any?> {
    override fun test(record: Any?): Boolean {
        when (classId) {
            // Mode 0: valueCtx is a channel id string, and a CommsChannel matches when its id
            // equals it.
            0 -> return (record as CommsChannel).id.equals(valueCtx as String?)
            else -> {
                val member = record as CommsMember
                // Any other mode keeps only members absent from the page's mutedMembers, so muted
                // members are dropped.
                return !(valueCtx as SpeakingPermissionsMemberPage).mutedMembers.contains(member)
            }
        }
    }
}
