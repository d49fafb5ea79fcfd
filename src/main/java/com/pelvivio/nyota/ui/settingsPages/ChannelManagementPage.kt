/*
 * Shows the members that already hold a role in one channel as a searchable list page in the
 * settings dialog. The channel overload of prepareForDisplay stores the model and channel, builds
 * the sorted list with getMembersWithRole and gives a new FilterableChannelMemberListAdapter to
 * the dialog. refresh later refills that same adapter. The adapter calls back into this page for
 * role changes and for empty or non-empty results, and those callbacks swap the empty-state view
 * and the list on the UI thread.
 */
package com.pelvivio.nyota.ui.settingsPages

import android.content.Context
import android.util.Log
import android.view.MenuInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.pelvivio.nyota.dataObjects.CommsAgency
import com.pelvivio.nyota.dataObjects.CommsChannel
import com.pelvivio.nyota.dataObjects.CommsMember
import com.pelvivio.nyota.databinding.SettingsDialogFragmentBinding
import com.brilazo.app.R
import com.google.android.material.button.MaterialButton
import java.util.Comparator
import java.util.stream.Collectors

class ChannelManagementPage(binding: SettingsDialogFragmentBinding,
                            private val activityListener: SettingsDialogFragment,
                            private val navigator: SettingsDialogFragment,
                            private var model: SettingsViewModel?) : SettingsChannelPage, RoleChangeListener,
                                                                     FilterableChannelMemberListAdapter.FilterContentsListener {

    private var searchView: SearchView
    private var listHost: RecyclerView
    private var emptyStateView: ConstraintLayout
    private var emptyStateBodyView: TextView
    private var emptyStateTitleView: TextView

    private var adapter: FilterableChannelMemberListAdapter? = null
    /**
     * Only the channel overload of prepareForDisplay sets this. getTitle, the menu handler and
     * getMembersWithRole (when a model is set) throw UninitializedPropertyAccessException if they
     * run before that.
     */
    private lateinit var channel: CommsChannel


    init {
        searchView = binding.channelManagementContainer.settingsSearchBar
        listHost = binding.channelManagementContainer.filterableRecyclerView
        // The list starts visible; only the adapter's empty callbacks hide it.
        listHost.visibility = View.VISIBLE
        emptyStateView = binding.channelManagementContainer.emptyStateConstraintView
        emptyStateBodyView = binding.channelManagementContainer.emptyStateBody
        emptyStateTitleView = binding.channelManagementContainer.emptyStateTitle
    }

    /**
     * Returns an empty list when no model is set. Otherwise it finds the channel's agency by id
     * and takes that agency's members with any role in the channel; the result is empty if the
     * agency is not found. It sorts them by name, ignoring case, so "alice", "Bob", "carol" keep
     * that order.
     */
    fun getMembersWithRole(): ArrayList<CommsMember> {
        if (model == null) {
            return ArrayList()
        }

        val channel = channel
        val agencyId = channel.agencyId

        val agency: CommsAgency? = model?.getAgencyById(agencyId)

        val roles: ArrayList<CommsMember> = agency?.validMembersWithAnyRoleInChannel(channel) ?: ArrayList()

        return roles.stream().sorted(Comparator.comparing({ member: CommsMember -> member.name },
            String.CASE_INSENSITIVE_ORDER)).collect(Collectors.toCollection { ArrayList<CommsMember>() })
    }

    override fun getId(): PageId
        = PageId.ChannelManagementMembers
    override fun getTitle(): String
        = channel.name

    override fun getPopupMenu(v: MaterialButton): PopupMenu {
        val popUp = PopupMenu(v.context, v)
        val inflater: MenuInflater = popUp.menuInflater
        inflater.inflate(R.menu.channel_management_popup_menu, popUp.menu)
        popUp.setOnMenuItemClickListener { item ->
            return@setOnMenuItemClickListener if (item.itemId == R.id.add_members) {
                navigator.navigateToChannel(PageId.ChannelPermissionMembers, channel)
                true
            } else {
                Log.e("COMMS_CHANNEL_MANAGEMENT_PAGE",
                    "Unknown menu itme " + item.title + " (id :" + item.itemId + ")")
                false
            }
        }
        return popUp
    }

    /**
     * Uses neither the agencies nor the model argument, so channel and this.model must already
     * have been set by the channel overload.
     */
    override fun prepareForDisplay(agencies: ArrayList<CommsAgency>, context: Context, model: SettingsViewModel) {
        adapter = FilterableChannelMemberListAdapter(context, getMembersWithRole(),
            channel, searchView, this, this)

        activityListener.setAdapter(adapter, true)
    }

    override fun prepareForDisplay(channel: CommsChannel, context: Context, model: SettingsViewModel) {
        this.model = model
        this.channel = channel
        adapter = FilterableChannelMemberListAdapter(context, getMembersWithRole(),
            channel, searchView, this, this)

        activityListener.setAdapter(adapter, true)
    }

    override fun getIsFilterable(): Boolean {
        return true
    }

    /**
     * The permission-change event is reported only for a non-null role, but setChannelRole also
     * receives a null role. On failure the message is shown in a dialog, and a missing or
     * unlicensed member triggers refreshData. The catch covers exceptions thrown while making
     * these calls, such as model!! on a null model, but not failures delivered to the callback.
     */
    override fun onRoleSelected(member: CommsMember, role: String?) {
        try {
            if (role != null)
                model!!.channelManagementMemberPermissionChanged(channel, role)

            model!!.setChannelRole(channel, member, role) { failure ->
                Log.e("COMMS_CHANNEL_MANAGEMENT_PAGE", failure.errorMessage)
                activityListener.createInfoDialog("Error", failure.errorMessage, "Okay")
                when (failure.code) {
                    "MEMBER_NOT_FOUND", "MEMBER_NOT_LICENSED" -> {
                        model!!.refreshData()
                    }
                    else -> {
                        Log.e("COMMS_CHANNEL_MANAGEMENT_PAGE", "Unrecognized Error Code: " + failure.code)
                    }
                }
            }
        } catch (ex: Exception) {
            Log.e("COMMS_CHANNEL_MANAGEMENT_PAGE", "Error setting role: " + ex.message)
        }
    }

    /**
     * Returns null when no adapter exists yet and Unit otherwise. The adapter's own allMembers
     * list is cleared and refilled rather than replaced, and then filter() runs over the new
     * contents.
     */
    override fun refresh(): Unit? {
        val adapter = adapter ?: return null

        val updatedMembers = getMembersWithRole()
        adapter.allMembers.clear()
        adapter.allMembers.addAll(updatedMembers)

        adapter.filter()
        return Unit
    }

    /**
     * Leaves the empty-state body text as it was last set, unlike onUnfilteredEmpty.
     */
    override fun onEverythingFiltered() {
        activityListener.runOnUIThread {
            emptyStateView.visibility = View.VISIBLE
            listHost.visibility = View.GONE
        }
    }

    override fun onNonEmpty() {
        activityListener.runOnUIThread {
            emptyStateView.visibility = View.GONE
            listHost.visibility = View.VISIBLE
        }
    }

    override fun onUnfilteredEmpty() {
        activityListener.runOnUIThread {
            emptyStateBodyView.text = "There are no members with roles in this channel so far"
            emptyStateView.visibility = View.VISIBLE
            listHost.visibility = View.GONE
        }
    }

    override fun updateBinding(binding: SettingsDialogFragmentBinding) {
        // The adapter is pointed at the new search bar before the field is replaced. The new views
        // keep whatever visibility they already have.
        adapter?.rebindSearch(binding.channelManagementContainer.settingsSearchBar)
        searchView = binding.channelManagementContainer.settingsSearchBar
        listHost = binding.channelManagementContainer.filterableRecyclerView
        emptyStateView = binding.channelManagementContainer.emptyStateConstraintView
        emptyStateBodyView = binding.channelManagementContainer.emptyStateBody
        emptyStateTitleView = binding.channelManagementContainer.emptyStateTitle
    }
}
