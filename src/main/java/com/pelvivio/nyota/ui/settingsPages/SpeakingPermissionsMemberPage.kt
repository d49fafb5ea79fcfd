/*
 * Shows a channel's members as a "Force Mute" settings list and lets the user mute or unmute them
 * after a confirmation. prepareForDisplay binds the page to a channel, installs a fresh adapter
 * and starts an asynchronous fetch of the muted members. That fetch stores them in mutedMembers
 * and asks the listener for a UI-thread refresh. refresh rebuilds the adapter's rows from
 * mutedMembers plus the other agency members with a role in the channel. confirmChange asks before
 * sending a mute or unmute request, and every outcome, cancel included, fetches the muted list
 * again.
 */
package com.pelvivio.nyota.ui.settingsPages

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.util.Log
import com.pelvivio.nyota.api.ActiveCommsRepo
import com.pelvivio.nyota.dataObjects.CommsChannel
import com.pelvivio.nyota.dataObjects.CommsMember
import java.util.ArrayList
import java.util.stream.Collectors

class SpeakingPermissionsMemberPage(
    var model: SettingsViewModel,
    val activityListener: SettingsDialogFragment
) : SettingsChannelPage {

    /**
     * Null until prepareForDisplay sets it; refreshMutedMembers and confirmChange force-unwrap it,
     * so that call must come first. refresh replaces it with the model's current copy.
     */
    var channel: CommsChannel? = null

    var adapter: ChannelMemberListAdapter? = null
    var unmutedMembers: ArrayList<CommsMember> = ArrayList()
    /**
     * Each muted-list fetch replaces this list rather than editing it; the adapter's predicate and
     * refresh read the field at call time, so they see the latest list.
     */
    @JvmField var mutedMembers: ArrayList<CommsMember> = ArrayList()

    override fun getTitle(): String
        = "Force Mute"
    override fun getId(): PageId
        = PageId.SpeakingPermissionMembers

    override fun prepareForDisplay(channel: CommsChannel, context: Context, model: SettingsViewModel) {
        this.model = model
        this.channel = channel

        // The predicate tells the adapter which rows are muted. It reads the field through the
        // page, so later replacements of mutedMembers are still seen. The row list stays empty
        // until refresh fills it.
        adapter = ChannelMemberListAdapter(context, ArrayList(), this.channel) { member ->
            mutedMembers.contains(member)
        }
        adapter!!.mClickListener = this
        adapter!!.mSwitchClickListener = this

        activityListener.setAdapter(adapter!!, false)
        // Cleared so members from a previously shown channel don't mark rows as muted before the
        // new fetch returns.
        mutedMembers = ArrayList()
        unmutedMembers = ArrayList()

        activityListener.refreshOnUIThread()
        // Asynchronous: until its callback runs, the page shows no muted members.
        refreshMutedMembers()
    }

    override fun refresh() {
        channel?.let { channel ->
            this@SpeakingPermissionsMemberPage.channel = model?.getJoinableChannelById(channel.id)
            // If the channel can no longer be found as joinable, the page leaves through the back
            // button and stops.
            val joinableChannel = this@SpeakingPermissionsMemberPage.channel ?: let {
                activityListener.onBackButton()
                return
            }
            val agency = model?.getAgencyById(joinableChannel.agencyId)
            // Unmuted members are agency members with a role in this channel; with no agency the
            // list is empty.
            unmutedMembers = agency?.members?.stream()
                ?.filter { member ->
                    member.channelRoleForChannel(joinableChannel.id) != null
                }
                ?.collect(Collectors.toCollection { ArrayList() }) ?: ArrayList()
            // Drops muted members so nobody appears twice, since the muted rows are added
            // separately below.
            unmutedMembers = unmutedMembers.stream().filter { member ->
                !mutedMembers.contains(member)
            }.collect(Collectors.toCollection { ArrayList() })
            unmutedMembers.sortWith { a, b -> a.name.compareTo(b.name, ignoreCase = true) }

            // Muted members come first, then the rest, each group sorted by name ignoring case;
            // e.g. muted [Zed] and role holders [bob, Amy, Zed] give [Zed, Amy, bob].
            val combinedData = ArrayList<CommsMember>().apply {
                addAll(mutedMembers)
                addAll(unmutedMembers)
            }
            adapter?.mData = combinedData
        }
    }

    fun refreshMutedMembers() {
        val model = model
        val channel = channel!!
        // Sorts the fetched list by name ignoring case, stores it, then requests a UI-thread
        // refresh; the explicit Unit matches the callback type.
        val refreshParentCallback = { currentlyMutedUsers: ArrayList<CommsMember> ->
            currentlyMutedUsers.sortWith { a, b -> a.name.compareTo(b.name, ignoreCase = true) }
            mutedMembers = currentlyMutedUsers
            activityListener.refreshOnUIThread()
            Unit
        }
        model.getCurrentlyMutedMembersInChannel(
            channel,
            refreshParentCallback
        )
    }

    fun confirmChange(member: CommsMember, shouldMute: Boolean) {
        // Used for cancel: reloading the muted list redraws the rows, so a switch the user flipped
        // returns to the stored state.
        val refreshPage = DialogInterface.OnClickListener { _: DialogInterface, _: Int ->
            refreshMutedMembers()
        }

        val title: String
        val yesBehavior: DialogInterface.OnClickListener
        val positiveButtonText: String

        if (shouldMute) {
            title = "Are you sure you want to mute ${member.name} in ${channel!!.name}?"
            yesBehavior = DialogInterface.OnClickListener { _: DialogInterface, _: Int ->
                val model = model
                val channel = channel!!
                // success defaults to false, so a missing or non-true "success" entry shows the
                // error dialog. Known codes pick a specific message, and any other failure keeps
                // the generic one.
                val onMute: (Map<String, Any?>) -> Unit = { res ->
                    var errorMessage = "Something went wrong, please try again."
                    var success = false
                    try {
                        success = res["success"] as Boolean? ?: false
                        val code = res["code"] as String?
                        if (ActiveCommsRepo.ActiveCommsApiException.CANNOT_MUTE_SELF_ERROR.equals(code)) {
                            errorMessage = "You cannot mute yourself."
                        } else if (ActiveCommsRepo.ActiveCommsApiException.UNAUTHORIZED_ERROR.equals(code)) {
                            errorMessage = "You don't have permissions to mute users."
                        }
                    } catch (e: Error) {
                        Log.e(
                            "SpeakingPermissionsMemberPage",
                            "Couldn't parse response from muteAccessorInChannel, defaulting to generic error"
                        )
                    }
                    if (!success) {
                        activityListener.createInfoDialog("Error", errorMessage, "Okay")
                    }
                    refreshMutedMembers()
                }
                model.muteMemberInChannel(channel, member, onMute)
            }
            positiveButtonText = "Mute"
        } else {
            title = "Are you sure you want to unmute ${member.name} in ${channel!!.name}?"
            yesBehavior = DialogInterface.OnClickListener { _: DialogInterface, _: Int ->
                val model = model
                val channel = channel!!
                // Same handling as the mute path, with the unauthorized and unmute-self codes
                // mapped to their own messages.
                val onUnMute: (Map<String, Any?>) -> Unit = { res ->
                    var errorMessage = "Something went wrong, please try again."
                    var success = false
                    try {
                        success = res["success"] as Boolean? ?: false
                        val code = res["code"] as String?
                        if (ActiveCommsRepo.ActiveCommsApiException.UNAUTHORIZED_ERROR.equals(code)) {
                            errorMessage = "You don't have permissions to unmute users."
                        } else if (ActiveCommsRepo.ActiveCommsApiException.CANNOT_UNMUTE_SELF_ERROR.equals(code)) {
                            errorMessage = "You cannot unmute yourself"
                        }
                    } catch (e: Error) {
                        Log.e(
                            "SpeakingPermissionsMemberPage",
                            "Couldn't parse response from muteAccessorInChannel, defaulting to generic error"
                        )
                    }
                    if (!success) {
                        activityListener.createInfoDialog("Error", errorMessage, "Okay")
                    }
                    refreshMutedMembers()
                }
                model.unmuteMemberInChannel(channel, member, onUnMute)
            }
            positiveButtonText = "Unmute"
        }

        // Shows the confirmation dialog; dismissing it refreshes the muted list to reset the switch
        activityListener.runOnUIThread {
            // requireActivity supplies the dialog's context, and the listener runs this block on
            // its UI thread.
            AlertDialog.Builder(activityListener.requireActivity())
                .setTitle(title)
                .setPositiveButton(positiveButtonText, yesBehavior)
                .setNegativeButton(android.R.string.cancel, refreshPage)
                .show()
        }
    }
}
