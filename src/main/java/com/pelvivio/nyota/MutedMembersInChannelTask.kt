/*
 * Runs one muted-members lookup for a channel through the core's repository and hands the callback
 * a fresh ArrayList copy of the result.
 */
package com.pelvivio.nyota

import com.pelvivio.nyota.api.ActiveCommsRepo
import com.pelvivio.nyota.dataObjects.CommsMember

import java.util.ArrayList

class MutedMembersInChannelTask(
    private val core : ActiveCommsSettingsCore,
    private val channelId : String,
    private val callback: (members: ArrayList<CommsMember>) -> Unit
) : () -> Unit {
    override operator fun invoke() {
        try {
            callback(ArrayList(core.repo.getMutedMembersInChannel(channelId)))
        } catch(e: ActiveCommsRepo.ActiveCommsApiException) {
            // An API failure is reported as an empty list, so callers cannot tell it apart from a
            // channel with no muted members.
            callback(ArrayList())
        }
    }
}
