/*
 * Lets the user give channel roles to licensed members who have none yet, then applies every
 * choice at once through the done button. prepareForDisplay loads those members into
 * currentMembersState, which goes to the adapter, and keeps copies in initialMembersState as a
 * baseline. Each onRoleSelected compares the current members against that baseline to enable the
 * done button, and it reports added, removed or changed roles to the model. onDoneButtonClick
 * groups member ids by role, sends them in one call on an IO coroutine and goes back. refresh
 * rebuilds both lists from the model.
 */
package com.pelvivio.nyota.ui.settingsPages

import android.content.Context
import android.util.Log
import android.view.View
import androidx.lifecycle.viewModelScope
import com.pelvivio.nyota.api.responses.ResFailure
import com.pelvivio.nyota.dataObjects.ChannelRole
import com.pelvivio.nyota.dataObjects.CommsChannel
import com.pelvivio.nyota.dataObjects.CommsMember
import com.pelvivio.nyota.databinding.SettingsDialogFragmentBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChannelPermissionsMemberPage(private var model: SettingsViewModel?,
                                   private val activityListener: SettingsDialogFragment,
                                   private var binding: SettingsDialogFragmentBinding) :
    SettingsChannelPage, RoleChangeListener, FilterableChannelMemberListAdapter.FilterContentsListener {

    private var adapter: FilterableChannelMemberListAdapter? = null
    private var channel: CommsChannel? = null
    /**
     * This is the list the adapter receives at prepare time, and onDoneButtonClick reads roles
     * from its members.
     */
    private var currentMembersState: ArrayList<CommsMember> = ArrayList()
    /**
     * Holds copies made with the CommsMember copy constructor, one for each entry of
     * currentMembersState. onRoleSelected matches them to the current members by id.
     */
    private val initialMembersState: ArrayList<CommsMember> = ArrayList()

    override fun getId(): PageId
        = PageId.ChannelPermissionMembers
    override fun getTitle(): String
        = "Add Members"

    override fun prepareForDisplay(channel: CommsChannel, context: Context, model: SettingsViewModel) {
        this.model = model
        this.channel = channel
        // Each prepare disables the done button, and only onRoleSelected enables it again.
        binding.doneButton.isEnabled = false
        currentMembersState = model.getLicensedMembersWithoutRolesInChannel(channel)
        initialMembersState.clear()
        for (member: CommsMember in currentMembersState) {
            initialMembersState.add(CommsMember(member))
        }
        adapter = FilterableChannelMemberListAdapter(context, currentMembersState, channel,
            binding.channelManagementContainer.settingsSearchBar, this, this)

        binding.channelManagementContainer.filterableRecyclerView.visibility = View.VISIBLE
        activityListener.setAdapter(adapter, true)
    }

    override fun getIsFilterable(): Boolean {
        return true
    }

    override fun onRoleSelected(member: CommsMember?, roleName: String?) {
        // Enabled as soon as any member's role differs from its initial state
        binding.doneButton.isEnabled = initialMembersState.any { original ->
            val newMember = currentMembersState.find { it.id == original.id } ?: return@any false
            val originalRole = original.channelRoleForChannel(channel?.id)
            val newRole = newMember.channelRoleForChannel(channel?.id)
            // A role counts as changed when it appears or disappears; for example, no role at
            // first and "listen_only" now gives true.
            if (newRole == null && originalRole != null || newRole != null && originalRole == null) {
                return@any true
            }

            // When both roles exist they are compared with equals, so "listen_only" becoming
            // "speak_and_listen" also enables the button.
            if (newRole != null) {
                return@any !newRole.equals(original.channelRoleForChannel(channel?.id))
            }

            return@any false
        }

        // The done button above is still updated when these early returns skip the event
        // reporting.
        val channel = channel ?: return
        if (member == null) {
            return
        }
        val model = model ?: return

        // Finds the member's baseline copy by id and compares its role with roleName. Going from
        // no role to a role reports "Added", from a role to none reports "Removed", and from one
        // role to another reports a permission change. No role before and after reports nothing.
        for (memberAt: CommsMember in initialMembersState) {
            if (member.id != memberAt.id) {
                continue
            }

            val previousRole: ChannelRole? = memberAt.channelRoleForChannel(channel.id)
            if (previousRole != null && roleName == null) {
                model.channelManagementMemberAdded(channel, "Removed")
            } else if (previousRole == null && roleName != null) {
                model.channelManagementMemberAdded(channel, "Added")
            } else if (previousRole != null && roleName != null) {
                model.channelManagementMemberPermissionChanged(channel, roleName)
            }
            break
        }
    }

    override fun refresh() {
        val model = model ?: return
        val channel = channel ?: return

        // Reloading rebuilds the baseline from fresh data, so earlier differences stop counting.
        // The done button is forced off only when no members remain; otherwise it keeps its state.
        currentMembersState = model.getLicensedMembersWithoutRolesInChannel(channel)
        initialMembersState.clear()
        for (member: CommsMember in currentMembersState) {
            initialMembersState.add(CommsMember(member))
        }
        if (currentMembersState.isEmpty()) {
            binding.doneButton.isEnabled = false
        }

        val adapter = adapter ?: return
        val updatedMembers: ArrayList<CommsMember> = currentMembersState
        // The adapter's allMembers list is refilled in place with the same member objects that
        // currentMembersState holds.
        adapter.allMembers.clear()
        adapter.allMembers.addAll(updatedMembers)

        adapter.filter()
    }

    override fun updateBinding(binding: SettingsDialogFragmentBinding?) {
        // A null binding is ignored, and the previous binding is kept.
        if (binding != null) {
            this.binding = binding
            adapter?.rebindSearch(binding.channelManagementContainer.settingsSearchBar)
        }
    }

    /**
     * Uses the same text as onUnfilteredEmpty, so a search that matches nobody also shows the
     * no-members message.
     */
    override fun onEverythingFiltered() {
        activityListener.runOnUIThread {
            binding.channelManagementContainer.emptyStateBody.text = "There are no remaining active members that can be added to this channel. " +
                    "agency owners, admins, and others with pre-set Speak & Listen roles in the channel are automatically shown " +
                    "throughout this app."
            binding.channelManagementContainer.emptyStateConstraintView.visibility = View.VISIBLE
            binding.channelManagementContainer.filterableRecyclerView.visibility = View.GONE
        }
    }

    override fun onNonEmpty() {
        activityListener.runOnUIThread {
            binding.channelManagementContainer.emptyStateConstraintView.visibility = View.GONE
            binding.channelManagementContainer.filterableRecyclerView.visibility = View.VISIBLE
        }
    }

    override fun onUnfilteredEmpty() {
        activityListener.runOnUIThread {
            binding.channelManagementContainer.emptyStateBody.text = "There are no remaining active members that can be added to this channel. " +
                    "agency owners, admins, and others with pre-set Speak & Listen roles in the channel are automatically shown " +
                    "throughout this app."
            binding.channelManagementContainer.emptyStateConstraintView.visibility = View.VISIBLE
            binding.channelManagementContainer.filterableRecyclerView.visibility = View.GONE
        }
    }

    override fun shouldShowDoneButton(): Boolean {
        return true
    }

    /**
     * Sends the roles of every member in currentMembersState, changed or not, in one
     * setChannelRoles call.
     */
    override fun onDoneButtonClick() {
        val model = model ?: return
        val channel = channel ?: return

        val members: ArrayList<CommsMember> = currentMembersState
        // Reads this.model again when the failure arrives. Missing or unlicensed members trigger
        // refreshData, and other codes are only logged.
        val onError = { error: ResFailure ->
            Log.e("ChannelPermissionsMemberPage", error.errorMessage)
            activityListener.createInfoDialog("Error", error.errorMessage, "Okay")

            val model = this.model
            if (model != null) {
                when (error.code) {
                    "MEMBER_NOT_LICENSED", "MEMBER_NOT_FOUND" -> {
                        model.refreshData()
                    }
                    else -> {
                        Log.e("ChannelPermissionsMemberPage", "Unrecognized Error Code: " + error.code)
                    }
                }
            }
        }

        val speakingUserIds: ArrayList<String> = ArrayList()
        val listeningUserIds: ArrayList<String> = ArrayList()
        val noAccessUserIds: ArrayList<String> = ArrayList()
        members.forEach { newAgencyMember ->
            val role: ChannelRole? = newAgencyMember.channelRoleForChannel(channel.id)
            val newRole: String? = role?.role
            val userId = newAgencyMember.id

            // Ids are grouped by role string: no role goes to noAccess, "speak_and_listen" to
            // speaking and "listen_only" to listening. Any other role string is left out of all
            // three lists. For example, members A (no role) and B ("listen_only") give noAccess
            // [A] and listening [B].
            when (newRole) {
                null -> {
                    noAccessUserIds.add(userId)
                }
                "speak_and_listen" -> {
                    speakingUserIds.add(userId)
                }
                "listen_only" -> {
                    listeningUserIds.add(userId)
                }
            }
        }
        // The call runs on an IO coroutine in the view model's scope. onBackButton runs right away
        // without waiting for the result, so errors surface only through onError.
        model.viewModelScope.launch(Dispatchers.IO) {
            model.setChannelRoles(channel, speakingUserIds, listeningUserIds, noAccessUserIds, onError)
        }
        activityListener.onBackButton()
    }

}
